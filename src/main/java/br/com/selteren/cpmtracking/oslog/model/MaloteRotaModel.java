/*
 * Stores and reads MaloteRota records in the malotes_rota table, using the database opened through
 * MaloteRotaSQLHelper. Each static method opens its own writable connection, runs one insert,
 * update, query or delete, and closes the connection before it returns, so callers share no open
 * handle and need no call order. Writes copy all nine bean fields into ContentValues, and reads
 * rebuild a new bean from each cursor row by column name. Rows are matched by _id, numMalote,
 * idRota or situacao.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.oslog.bean.MaloteRota;
import br.com.selteren.cpmtracking.oslog.bean.Rota;

import java.util.ArrayList;
import java.util.List;

public class MaloteRotaModel {
	
	/**
	 * Must match the table name in MaloteRotaSQLHelper's CREATE TABLE, or every statement here
	 * fails with no such table.
	 */
	private static final String TABELA = "malotes_rota";
	
	/**
	 * Columns requested by every query. Rows are read by name through getColumnIndex, so this
	 * order need not follow the table's declared order, but a column left out here cannot be read
	 * back.
	 */
	private static final String[] COLS = {
		"_id", "idMovimentacao", "numMalote", "situacao", "tipoEntregaColeta", "codOcorrencia",
		"dtLeitura", "idRota", "numLacre"
	};
	
	/**
	 * The private constructor leaves only the static methods as the way to use this class.
	 */
	private MaloteRotaModel() { }
	
	/**
	 * Inserts one row with every bean field, including the caller's _id, because the table
	 * generates no key. Returns the new SQLite rowid, or -1 when SQLiteDatabase.insert fails.
	 */
	public static long insere(Context contexto, MaloteRota malote) {
		long retorno;
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("_id", malote.get_id());
		v.put("idMovimentacao", malote.getIdMovimentacao());
		v.put("numMalote", malote.getNumMalote());
		v.put("situacao", malote.getSituacao());
		v.put("codOcorrencia", malote.getCodOcorrencia());
		v.put("tipoEntregaColeta", malote.getTipoEntregaColeta());
		v.put("dtLeitura", malote.getDtLeitura());
		v.put("idRota", malote.getIdRota());
		v.put("numLacre", malote.getNumLacre());
		retorno = db.insert(TABELA, null, v);
		db.close();
		return retorno;
	}
	
	/**
	 * Overwrites every column of the rows whose _id equals the bean's _id; an _id of 12 gives the
	 * where text "_id = 12". Nothing is returned, so callers cannot tell whether any row matched;
	 * atualizarByIdMalote runs the same update and returns that count.
	 */
	public static void atualizar(Context contexto, MaloteRota malote) {
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("_id", malote.get_id());
		v.put("idMovimentacao", malote.getIdMovimentacao());
		v.put("numMalote", malote.getNumMalote());
		v.put("situacao", malote.getSituacao());
		v.put("codOcorrencia", malote.getCodOcorrencia());
		v.put("tipoEntregaColeta", malote.getTipoEntregaColeta());
		v.put("dtLeitura", malote.getDtLeitura());
		v.put("idRota", malote.getIdRota());
		v.put("numLacre", malote.getNumLacre());
		db.update(TABELA, v, "_id = "+malote.get_id(), null);
		db.close();
	}

	/**
	 * Runs the same full-column update, but matches numMalote through a bound argument, so every
	 * row with that number is rewritten, _id included. Returns the number of rows changed, which
	 * is 0 when none match.
	 */
	public static long atualizarByNumMalote(Context contexto, MaloteRota malote) {
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("_id", malote.get_id());
		v.put("idMovimentacao", malote.getIdMovimentacao());
		v.put("numMalote", malote.getNumMalote());
		v.put("situacao", malote.getSituacao());
		v.put("codOcorrencia", malote.getCodOcorrencia());
		v.put("tipoEntregaColeta", malote.getTipoEntregaColeta());
		v.put("dtLeitura", malote.getDtLeitura());
		v.put("idRota", malote.getIdRota());
		v.put("numLacre", malote.getNumLacre());
		long result = db.update(TABELA, v, "numMalote = ?", new String[]{String.valueOf(malote.getNumMalote())});
		db.close();
		return result;
	}

	/**
	 * Same statement as atualizar, but the count of updated rows is returned to the caller.
	 */
	public static long atualizarByIdMalote(Context contexto, MaloteRota malote) {
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("_id", malote.get_id());
		v.put("idMovimentacao", malote.getIdMovimentacao());
		v.put("numMalote", malote.getNumMalote());
		v.put("situacao", malote.getSituacao());
		v.put("codOcorrencia", malote.getCodOcorrencia());
		v.put("tipoEntregaColeta", malote.getTipoEntregaColeta());
		v.put("dtLeitura", malote.getDtLeitura());
		v.put("idRota", malote.getIdRota());
		v.put("numLacre", malote.getNumLacre());
		long result = db.update(TABELA, v, "_id = "+malote.get_id(), null);
		db.close();
		return result;
	}

	/**
	 * Returns all rows whose idRota equals the route's id, in whatever order SQLite yields them,
	 * since no orderBy is passed. When nothing matches, the result is an empty list, never null.
	 */
	public static List<MaloteRota> getMaloteRotas(Context contexto, Rota rota) {
		List<MaloteRota> malotes = new ArrayList<MaloteRota>();
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		Cursor c = db.query(TABELA, COLS, "idRota = "+rota.getIdRota(), null, null, null, null);
		while(c.moveToNext()){
			MaloteRota m = new MaloteRota();
			m.set_id(c.getInt(c.getColumnIndex("_id")));
			m.setIdMovimentacao(c.getLong(c.getColumnIndex("idMovimentacao")));
			m.setNumMalote(c.getString(c.getColumnIndex("numMalote")));
			m.setSituacao(c.getInt(c.getColumnIndex("situacao")));
			m.setCodOcorrencia(c.getInt(c.getColumnIndex("codOcorrencia")));
			m.setTipoEntregaColeta(c.getString(c.getColumnIndex("tipoEntregaColeta")));
			m.setDtLeitura(c.getString(c.getColumnIndex("dtLeitura")));
			m.setIdRota(c.getInt(c.getColumnIndex("idRota")));
			m.setNumLacre(c.getString(c.getColumnIndex("numLacre")));
			malotes.add(m);
		}
		// Every row is already copied into a bean, so closing the cursor and then the connection
		// loses nothing.
		c.close();
		db.close();
		return malotes;
	}

	/**
	 * Works like getMaloteRotas with an extra situacao filter; situacao 2 and route id 7 give the
	 * where text "situacao = 2 AND idRota = 7".
	 */
	public static List<MaloteRota> getMaloteRotaSituacao(Context contexto, Rota rota, int situacao) {
		List<MaloteRota> malotes = new ArrayList<MaloteRota>();
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		Cursor c = db.query(TABELA, COLS, "situacao = "+situacao+" AND idRota = "+rota.getIdRota(), null, null, null, null);
		while(c.moveToNext()){
			MaloteRota m = new MaloteRota();
			m.set_id(c.getInt(c.getColumnIndex("_id")));
			m.setIdMovimentacao(c.getLong(c.getColumnIndex("idMovimentacao")));
			m.setNumMalote(c.getString(c.getColumnIndex("numMalote")));
			m.setSituacao(c.getInt(c.getColumnIndex("situacao")));
			m.setCodOcorrencia(c.getInt(c.getColumnIndex("codOcorrencia")));
			m.setTipoEntregaColeta(c.getString(c.getColumnIndex("tipoEntregaColeta")));
			m.setDtLeitura(c.getString(c.getColumnIndex("dtLeitura")));
			m.setIdRota(c.getInt(c.getColumnIndex("idRota")));
			m.setNumLacre(c.getString(c.getColumnIndex("numLacre")));
			malotes.add(m);
		}
		c.close();
		db.close();
		return malotes;
	}

	/**
	 * Looks a record up by its number through a bound argument. The loop replaces m on each row,
	 * so when several rows share the number, the last one the cursor returns wins; with no match
	 * the result stays null.
	 */
	public static MaloteRota getMaloteRotaByNumMalote(Context contexto, String numMalote) {
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		MaloteRota m = null;
		Cursor c = db.query(TABELA, COLS, "numMalote = ?", new String[]{String.valueOf(numMalote)}, null, null, null);
		while(c.moveToNext()){
			m = new MaloteRota();
			m.set_id(c.getInt(c.getColumnIndex("_id")));
			m.setIdMovimentacao(c.getLong(c.getColumnIndex("idMovimentacao")));
			m.setNumMalote(c.getString(c.getColumnIndex("numMalote")));
			m.setSituacao(c.getInt(c.getColumnIndex("situacao")));
			m.setCodOcorrencia(c.getInt(c.getColumnIndex("codOcorrencia")));
			m.setTipoEntregaColeta(c.getString(c.getColumnIndex("tipoEntregaColeta")));
			m.setDtLeitura(c.getString(c.getColumnIndex("dtLeitura")));
			m.setIdRota(c.getInt(c.getColumnIndex("idRota")));
			m.setNumLacre(c.getString(c.getColumnIndex("numLacre")));
		}
		c.close();
		db.close();
		return m;
	}

	/**
	 * Single-row lookup keyed on _id. Returns null when no row has that id, and the last matching
	 * row when several do.
	 */
	public static MaloteRota getMaloteRotaByIdMalote(Context contexto, int idMalote) {
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		MaloteRota m = null;
		Cursor c = db.query(TABELA, COLS, "_id = "+idMalote, null, null, null, null);
		while(c.moveToNext()){
			m = new MaloteRota();
			m.set_id(c.getInt(c.getColumnIndex("_id")));
			m.setIdMovimentacao(c.getLong(c.getColumnIndex("idMovimentacao")));
			m.setNumMalote(c.getString(c.getColumnIndex("numMalote")));
			m.setSituacao(c.getInt(c.getColumnIndex("situacao")));
			m.setCodOcorrencia(c.getInt(c.getColumnIndex("codOcorrencia")));
			m.setTipoEntregaColeta(c.getString(c.getColumnIndex("tipoEntregaColeta")));
			m.setDtLeitura(c.getString(c.getColumnIndex("dtLeitura")));
			m.setIdRota(c.getInt(c.getColumnIndex("idRota")));
			m.setNumLacre(c.getString(c.getColumnIndex("numLacre")));
		}
		c.close();
		db.close();
		return m;
	}

	/**
	 * Besides the number, it also requires situacao to be 1, so it returns null for a number that
	 * exists only with some other situacao.
	 */
	public static MaloteRota getMaloteRotaNaoLidoByNumMalote(Context contexto, String numMalote) {
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		MaloteRota m = null;
		Cursor c = db.query(TABELA, COLS, "numMalote = ? AND situacao = 1", new String[]{String.valueOf(numMalote)}, null, null, null);
		while(c.moveToNext()){
			m = new MaloteRota();
			m.set_id(c.getInt(c.getColumnIndex("_id")));
			m.setIdMovimentacao(c.getLong(c.getColumnIndex("idMovimentacao")));
			m.setNumMalote(c.getString(c.getColumnIndex("numMalote")));
			m.setSituacao(c.getInt(c.getColumnIndex("situacao")));
			m.setCodOcorrencia(c.getInt(c.getColumnIndex("codOcorrencia")));
			m.setTipoEntregaColeta(c.getString(c.getColumnIndex("tipoEntregaColeta")));
			m.setDtLeitura(c.getString(c.getColumnIndex("dtLeitura")));
			m.setIdRota(c.getInt(c.getColumnIndex("idRota")));
			m.setNumLacre(c.getString(c.getColumnIndex("numLacre")));
		}
		c.close();
		db.close();
		return m;
	}

	/**
	 * Deletes every row whose _id equals the given value; when none match, nothing changes.
	 */
	public static void deletarById(Context contexto, long idMalote) {
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		db.delete(TABELA, "_id = "+idMalote, null);
		db.close();
	}
	
	/**
	 * Same delete as deletarById, taking the id from the bean.
	 */
	public static void deletar(Context contexto, MaloteRota malote) {
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		db.delete(TABELA, "_id = "+malote.get_id(), null);
		db.close();
	}

	/**
	 * Removes all of the route's rows, whatever their situacao.
	 */
	public static void deletarRota(Context contexto, Rota rota) {
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		db.delete(TABELA, "idRota = "+rota.getIdRota(), null);
		db.close();
	}

	/**
	 * Removes only the route's rows with situacao 1 and leaves the route's other rows in place.
	 */
	public static void deletarRotaNaolidos(Context contexto, Rota rota) {
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		db.delete(TABELA, "idRota = "+rota.getIdRota()+" AND situacao = 1", null);
		db.close();
	}
	
	/**
	 * A null where clause makes delete remove every row in the table.
	 */
	public static void deletarTodos(Context contexto) {
		SQLiteDatabase db = new MaloteRotaSQLHelper(contexto).getWritableDatabase();
		db.delete(TABELA, null, null);
		db.close();
	}
}
