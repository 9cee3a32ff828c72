/*
 * Static data-access helpers that copy Banco objects to and from the bancos SQLite table created
 * by BancoSQLHelper. Each method opens its own helper and writable database, runs one insert,
 * update, query or delete, and closes the database before returning, so calls share no connection
 * or state and need no particular order. The readers share one row-to-Banco mapping and differ
 * only in their filter: all rows, situacao 70, situacao 100, or one idMovimentacao. Updates match
 * on idBanco, while the single-row read and the delete match on idMovimentacao.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.oslog.bean.Banco;

import java.util.ArrayList;
import java.util.List;

public class BancoModel {
	private static final String TABELA = "bancos";
	/**
	 * Column list passed to every query; readers look columns up by name, so order does not
	 * matter, but a name left out here makes getColumnIndex return -1 for it.
	 */
	private static final String[] COLS = new String[] { "idBanco",
			"nomeBanco", "numBanco", "idMovimentacao", "nome", "rg",
			"dtChegada", "dtSaida", "situacao", "assinatura" };

	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private BancoModel() {
	}

	/**
	 * Adds one row per call without checking for an existing idBanco, so calling it twice with the
	 * same Banco leaves two rows; the row id or -1 returned by insert is discarded.
	 */
	public static void insere(Context context, Banco banco) {
		BancoSQLHelper helper = new BancoSQLHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idBanco", banco.getIdBanco());
		values.put("nomeBanco", banco.getNomeBanco());
		values.put("numBanco", banco.getNumBanco());
		values.put("idMovimentacao", banco.getIdMovimentacao());
		values.put("nome", banco.getNome());
		values.put("rg", banco.getRg());
		values.put("dtChegada", banco.getDtChegada());
		values.put("dtSaida", banco.getDtSaida());
		values.put("situacao", banco.getSituacao());
		values.put("assinatura", banco.getAssinatura());
		db.insert(TABELA, null, values);
		db.close();
	}

	/**
	 * Rewrites every column, idBanco included, of each row whose idBanco equals the bean's id;
	 * when none matches nothing is written and no row is added.
	 */
	public static void atualizar(Context context, Banco banco) {
		BancoSQLHelper helper = new BancoSQLHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idBanco", banco.getIdBanco());
		values.put("nomeBanco", banco.getNomeBanco());
		values.put("numBanco", banco.getNumBanco());
		values.put("idMovimentacao", banco.getIdMovimentacao());
		values.put("nome", banco.getNome());
		values.put("rg", banco.getRg());
		values.put("dtChegada", banco.getDtChegada());
		values.put("dtSaida", banco.getDtSaida());
		values.put("situacao", banco.getSituacao());
		values.put("assinatura", banco.getAssinatura());
		// The id is concatenated into the WHERE text; because the helper declares idBanco as real,
		// SQLite compares numerically, so a bean id of 5 still matches a stored 5.0.
		db.update(TABELA, values, "idBanco = " + banco.getIdBanco(), null);
		db.close();
	}

	/**
	 * Returns every row as a new Banco; an empty table yields an empty list, never null.
	 */
	public static List<Banco> getBancos(Context context) {
		List<Banco> bancos = new ArrayList<Banco>();
		BancoSQLHelper helper = new BancoSQLHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(TABELA, COLS, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Banco b = new Banco();
			// idBanco is a real column, so getLong drops any fractional part when reading it back.
			b.setIdBanco(cursor.getLong(cursor.getColumnIndex("idBanco")));
			b.setNomeBanco(cursor.getString(cursor.getColumnIndex("nomeBanco")));
			b.setNumBanco(cursor.getString(cursor.getColumnIndex("numBanco")));
			b.setIdMovimentacao(cursor.getInt(cursor
					.getColumnIndex("idMovimentacao")));
			b.setNome(cursor.getString(cursor.getColumnIndex("nome")));
			b.setRg(cursor.getString(cursor.getColumnIndex("rg")));
			b.setDtChegada(cursor.getString(cursor.getColumnIndex("dtChegada")));
			b.setDtSaida(cursor.getString(cursor.getColumnIndex("dtSaida")));
			b.setSituacao(cursor.getInt(cursor.getColumnIndex("situacao")));
			b.setAssinatura(cursor.getString(cursor
					.getColumnIndex("assinatura")));
			bancos.add(b);
		}
		cursor.close();
		db.close();
		return bancos;
	}

	/**
	 * Same mapping as getBancos, limited to rows whose situacao equals 70; this literal must stay
	 * equal to the one in deletar70, which removes exactly this set.
	 */
	public static List<Banco> getBancosMovimentacao(Context context) {
		List<Banco> bancos = new ArrayList<Banco>();
		BancoSQLHelper helper = new BancoSQLHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db
				.query(TABELA, COLS, "situacao = 70", null, null, null, null);
		while (cursor.moveToNext()) {
			Banco b = new Banco();
			b.setIdBanco(cursor.getLong(cursor.getColumnIndex("idBanco")));
			b.setNomeBanco(cursor.getString(cursor.getColumnIndex("nomeBanco")));
			b.setNumBanco(cursor.getString(cursor.getColumnIndex("numBanco")));
			b.setIdMovimentacao(cursor.getInt(cursor
					.getColumnIndex("idMovimentacao")));
			b.setNome(cursor.getString(cursor.getColumnIndex("nome")));
			b.setRg(cursor.getString(cursor.getColumnIndex("rg")));
			b.setDtChegada(cursor.getString(cursor.getColumnIndex("dtChegada")));
			b.setDtSaida(cursor.getString(cursor.getColumnIndex("dtSaida")));
			b.setSituacao(cursor.getInt(cursor.getColumnIndex("situacao")));
			b.setAssinatura(cursor.getString(cursor
					.getColumnIndex("assinatura")));
			bancos.add(b);
		}
		cursor.close();
		db.close();
		return bancos;
	}

	/**
	 * Same mapping, limited to rows whose situacao equals 100.
	 */
	public static List<Banco> getBancosFinalizados(Context context) {
		List<Banco> bancos = new ArrayList<Banco>();
		BancoSQLHelper helper = new BancoSQLHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(TABELA, COLS, "situacao = 100", null, null,
				null, null);
		while (cursor.moveToNext()) {
			Banco b = new Banco();
			b.setIdBanco(cursor.getLong(cursor.getColumnIndex("idBanco")));
			b.setNomeBanco(cursor.getString(cursor.getColumnIndex("nomeBanco")));
			b.setNumBanco(cursor.getString(cursor.getColumnIndex("numBanco")));
			b.setIdMovimentacao(cursor.getInt(cursor
					.getColumnIndex("idMovimentacao")));
			b.setNome(cursor.getString(cursor.getColumnIndex("nome")));
			b.setRg(cursor.getString(cursor.getColumnIndex("rg")));
			b.setDtChegada(cursor.getString(cursor.getColumnIndex("dtChegada")));
			b.setDtSaida(cursor.getString(cursor.getColumnIndex("dtSaida")));
			b.setSituacao(cursor.getInt(cursor.getColumnIndex("situacao")));
			b.setAssinatura(cursor.getString(cursor
					.getColumnIndex("assinatura")));
			bancos.add(b);
		}
		cursor.close();
		db.close();
		return bancos;
	}

	/**
	 * Looks the row up by the argument's idMovimentacao, not its idBanco, and builds a fresh Banco
	 * without changing the argument. Returns null when no row matches; when several match, each
	 * loop pass replaces b, so the last row read is returned.
	 */
	public static Banco getBanco(Context context, Banco banco) {
		BancoSQLHelper helper = new BancoSQLHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Banco b = null;
		Cursor cursor = db.query(TABELA, COLS, "idMovimentacao = "
				+ banco.getIdMovimentacao(), null, null, null, null);
		while (cursor.moveToNext()) {
			b = new Banco();
			b.setIdBanco(cursor.getLong(cursor.getColumnIndex("idBanco")));
			b.setNomeBanco(cursor.getString(cursor.getColumnIndex("nomeBanco")));
			b.setNumBanco(cursor.getString(cursor.getColumnIndex("numBanco")));
			b.setIdMovimentacao(cursor.getInt(cursor
					.getColumnIndex("idMovimentacao")));
			b.setNome(cursor.getString(cursor.getColumnIndex("nome")));
			b.setRg(cursor.getString(cursor.getColumnIndex("rg")));
			b.setDtChegada(cursor.getString(cursor.getColumnIndex("dtChegada")));
			b.setDtSaida(cursor.getString(cursor.getColumnIndex("dtSaida")));
			b.setSituacao(cursor.getInt(cursor.getColumnIndex("situacao")));
			b.setAssinatura(cursor.getString(cursor
					.getColumnIndex("assinatura")));
		}
		cursor.close();
		db.close();
		return b;
	}

	/**
	 * Deletes every row sharing the bean's idMovimentacao, which can be more than one since insere
	 * does not enforce uniqueness.
	 */
	public static void deletar(Context context, Banco banco) {
		BancoSQLHelper helper = new BancoSQLHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABELA, "idMovimentacao = " + banco.getIdMovimentacao(), null);
		db.close();
	}

	/**
	 * Empties the table but keeps its structure.
	 */
	public static void deletarTodos(Context context) {
		BancoSQLHelper helper = new BancoSQLHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABELA, null, null);
		db.close();
	}

	/**
	 * Removes exactly the rows that getBancosMovimentacao returns.
	 */
	public static void deletar70(Context context) {
		BancoSQLHelper helper = new BancoSQLHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABELA, "situacao = 70", null);
		db.close();
	}
}
