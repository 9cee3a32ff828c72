/*
 * Stores delivery or collection stops (Ponto objects) in the local SQLite table "pontos" and reads
 * them back, with every call opening its own PontoSQLHelper connection and closing it before
 * returning. Writes copy all 25 Ponto fields into ContentValues keyed by column name. Reads run a
 * query over COLS and copy each row back into a new Ponto by looking each column up by name. Rows
 * are picked either by a fixed situacao value (40 or 50) or by idMovimentacao. The table has no
 * key or unique constraint, so several rows can share one idMovimentacao, and the update and
 * delete calls affect all of them.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.oslog.bean.Ponto;

import java.util.ArrayList;
import java.util.List;

public class PontoModel {

	/**
	 * Must equal the table name that PontoSQLHelper creates, since the two classes do not share
	 * the constant.
	 */
	private static final String TABELA = "pontos";
	/**
	 * Projection used by every query here; each name must exist in the DDL or the query throws,
	 * but order is free because reads look columns up by name.
	 */
	private static final String[] COLS = { "idMovimentacao", "idBanco", "idAgencia", "nomeBanco", "nomeAgencia",
			"numBanco", "numAgencia", "confVisor", "enderecoAgencia", "situacao", "entrega", "coleta", "nome", "rg",
			"assinatura", "codOcorrencia", "dtChegada", "dtSaida", "fotoOcorrencia", "latitude", "longitude",
			"latitudeInicio", "longitudeInicio", "horario", "sysId" };

	/**
	 * Only static methods are offered, so no instance is ever made.
	 */
	private PontoModel() {

	}

	/**
	 * Appends a new row even if one with the same idMovimentacao exists, so calling this twice for
	 * one stop leaves two rows that later lookups by id must share.
	 */
	public static void insere(Context ctx, Ponto ponto) {
		SQLiteDatabase db = new PontoSQLHelper(ctx).getWritableDatabase();

		// Keys are the DDL column names; a key the table lacks makes SQLiteDatabase.insert fail
		// and return -1 instead of throwing.
		ContentValues values = new ContentValues();

		values.put("idMovimentacao", ponto.getIdMovimentacao());
		values.put("nomeAgencia", ponto.getNomeAgencia());
		values.put("nomeBanco", ponto.getNomeBanco());
		values.put("numAgencia", ponto.getNumAgencia());
		values.put("numBanco", ponto.getNumBanco());
		values.put("idBanco", ponto.getIdBanco());
		values.put("idAgencia", ponto.getIdAgencia());
		values.put("enderecoAgencia", ponto.getEnderecoAgencia());
		values.put("confVisor", ponto.getConfVisor());
		values.put("situacao", ponto.getSituacao());
		values.put("codOcorrencia", ponto.getCodOcorrencia());
		values.put("entrega", ponto.getEntrega());
		values.put("coleta", ponto.getColeta());
		values.put("nome", ponto.getNome());
		values.put("rg", ponto.getRg());
		values.put("assinatura", ponto.getAssinatura());
		values.put("dtChegada", ponto.getDtChegada());
		values.put("dtSaida", ponto.getDtSaida());
		values.put("fotoOcorrencia", ponto.getFotoOcorrencia());
		values.put("latitude", ponto.getLatitude());
		values.put("longitude", ponto.getLongitude());
		values.put("latitudeInicio", ponto.getLatitudeInicio());
		values.put("longitudeInicio", ponto.getLongitudeInicio());
		values.put("horario", ponto.getHorario());
		values.put("sysId", ponto.getSysId());

		// The returned row id (or -1 on failure) is dropped, so callers cannot tell whether the
		// row was stored.
		db.insert(TABELA, null, values);

		// Closing here means the next call opens the database again through a new helper.
		db.close();
	}

	/**
	 * Overwrites every column, idMovimentacao included, of each row whose idMovimentacao equals
	 * the given Ponto's; if no row matches, nothing changes and no row is inserted.
	 */
	public static void atualizar(Context ctx, Ponto ponto) {
		SQLiteDatabase db = new PontoSQLHelper(ctx).getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("idMovimentacao", ponto.getIdMovimentacao());
		values.put("nomeAgencia", ponto.getNomeAgencia());
		values.put("nomeBanco", ponto.getNomeBanco());
		values.put("numAgencia", ponto.getNumAgencia());
		values.put("numBanco", ponto.getNumBanco());
		values.put("idBanco", ponto.getIdBanco());
		values.put("idAgencia", ponto.getIdAgencia());
		values.put("enderecoAgencia", ponto.getEnderecoAgencia());
		values.put("confVisor", ponto.getConfVisor());
		values.put("situacao", ponto.getSituacao());
		values.put("codOcorrencia", ponto.getCodOcorrencia());
		values.put("entrega", ponto.getEntrega());
		values.put("coleta", ponto.getColeta());
		values.put("nome", ponto.getNome());
		values.put("rg", ponto.getRg());
		values.put("assinatura", ponto.getAssinatura());
		values.put("dtChegada", ponto.getDtChegada());
		values.put("dtSaida", ponto.getDtSaida());
		values.put("fotoOcorrencia", ponto.getFotoOcorrencia());
		values.put("latitude", ponto.getLatitude());
		values.put("longitude", ponto.getLongitude());
		values.put("latitudeInicio", ponto.getLatitudeInicio());
		values.put("longitudeInicio", ponto.getLongitudeInicio());
		values.put("horario", ponto.getHorario());
		values.put("sysId", ponto.getSysId());

		// The id is appended to the where text, so id 1234 gives "idMovimentacao = 1234"; the
		// count of changed rows is ignored.
		db.update(TABELA, values, "idMovimentacao = " + ponto.getIdMovimentacao(), null);
		
		db.close();
	}

	/**
	 * Returns every stored row as a new Ponto; an empty table gives an empty list, never null, and
	 * with no orderBy the order is whatever SQLite returns.
	 */
	public static List<Ponto> getPontos(Context ctx) {
		List<Ponto> pontos = new ArrayList<Ponto>();

		// A writable handle is opened although this method only reads.
		SQLiteDatabase db = new PontoSQLHelper(ctx).getWritableDatabase();

		Cursor c = db.query(TABELA, COLS, null, null, null, null, null);

		// moveToNext starts before the first row and returns false at once on an empty result, so
		// the loop body runs exactly once per row.
		while (c.moveToNext()) {
			Ponto ponto = new Ponto();

			// The column is declared real in PontoSQLHelper but read with getLong, so the value
			// comes back as a whole number.
			ponto.setIdMovimentacao(c.getLong(c.getColumnIndex("idMovimentacao")));
			ponto.setNomeAgencia(c.getString(c.getColumnIndex("nomeAgencia")));
			ponto.setNomeBanco(c.getString(c.getColumnIndex("nomeBanco")));
			ponto.setNumAgencia(c.getString(c.getColumnIndex("numAgencia")));
			ponto.setNumBanco(c.getString(c.getColumnIndex("numBanco")));
			// idAgencia, idBanco, situacao, codOcorrencia, entrega and coleta are integer columns
			// and are read with getInt; the rest are text read with getString.
			ponto.setIdAgencia(c.getInt(c.getColumnIndex("idAgencia")));
			ponto.setIdBanco(c.getInt(c.getColumnIndex("idBanco")));
			ponto.setConfVisor(c.getString(c.getColumnIndex("confVisor")));
			ponto.setEnderecoAgencia(c.getString(c.getColumnIndex("enderecoAgencia")));
			ponto.setSituacao(c.getInt(c.getColumnIndex("situacao")));
			ponto.setCodOcorrencia(c.getInt(c.getColumnIndex("codOcorrencia")));
			ponto.setEntrega(c.getInt(c.getColumnIndex("entrega")));
			ponto.setColeta(c.getInt(c.getColumnIndex("coleta")));
			ponto.setNome(c.getString(c.getColumnIndex("nome")));
			ponto.setRg(c.getString(c.getColumnIndex("rg")));
			ponto.setAssinatura(c.getString(c.getColumnIndex("assinatura")));
			ponto.setDtChegada(c.getString(c.getColumnIndex("dtChegada")));
			ponto.setDtSaida(c.getString(c.getColumnIndex("dtSaida")));
			ponto.setFotoOcorrencia(c.getString(c.getColumnIndex("fotoOcorrencia")));
			ponto.setLatitude(c.getString(c.getColumnIndex("latitude")));
			ponto.setLongitude(c.getString(c.getColumnIndex("longitude")));
			ponto.setLatitudeInicio(c.getString(c.getColumnIndex("latitudeInicio")));
			ponto.setLongitudeInicio(c.getString(c.getColumnIndex("longitudeInicio")));
			ponto.setHorario(c.getString(c.getColumnIndex("horario")));
			ponto.setSysId(c.getString(c.getColumnIndex("sysId")));

			pontos.add(ponto);
		}

		// The cursor is closed before the database so its resources are released while the
		// connection is still open.
		c.close();

		db.close();

		return pontos;
	}

	/**
	 * Same row mapping as getPontos but limited to rows whose situacao is exactly 40.
	 */
	public static List<Ponto> getPontosLeitura(Context ctx) {
		List<Ponto> pontos = new ArrayList<Ponto>();

		SQLiteDatabase db = new PontoSQLHelper(ctx).getWritableDatabase();

		// The situacao filter is a literal in the where text, so no selection arguments are
		// passed.
		Cursor c = db.query(TABELA, COLS, "situacao = 40", null, null, null, null);

		while (c.moveToNext()) {
			Ponto ponto = new Ponto();

			ponto.setIdMovimentacao(c.getLong(c.getColumnIndex("idMovimentacao")));
			ponto.setNomeAgencia(c.getString(c.getColumnIndex("nomeAgencia")));
			ponto.setNomeBanco(c.getString(c.getColumnIndex("nomeBanco")));
			ponto.setNumAgencia(c.getString(c.getColumnIndex("numAgencia")));
			ponto.setNumBanco(c.getString(c.getColumnIndex("numBanco")));
			ponto.setIdAgencia(c.getInt(c.getColumnIndex("idAgencia")));
			ponto.setIdBanco(c.getInt(c.getColumnIndex("idBanco")));
			ponto.setConfVisor(c.getString(c.getColumnIndex("confVisor")));
			ponto.setEnderecoAgencia(c.getString(c.getColumnIndex("enderecoAgencia")));
			ponto.setSituacao(c.getInt(c.getColumnIndex("situacao")));
			ponto.setCodOcorrencia(c.getInt(c.getColumnIndex("codOcorrencia")));
			ponto.setEntrega(c.getInt(c.getColumnIndex("entrega")));
			ponto.setColeta(c.getInt(c.getColumnIndex("coleta")));
			ponto.setNome(c.getString(c.getColumnIndex("nome")));
			ponto.setRg(c.getString(c.getColumnIndex("rg")));
			ponto.setAssinatura(c.getString(c.getColumnIndex("assinatura")));
			ponto.setDtChegada(c.getString(c.getColumnIndex("dtChegada")));
			ponto.setDtSaida(c.getString(c.getColumnIndex("dtSaida")));
			ponto.setFotoOcorrencia(c.getString(c.getColumnIndex("fotoOcorrencia")));
			ponto.setLatitude(c.getString(c.getColumnIndex("latitude")));
			ponto.setLongitude(c.getString(c.getColumnIndex("longitude")));
			ponto.setLatitudeInicio(c.getString(c.getColumnIndex("latitudeInicio")));
			ponto.setLongitudeInicio(c.getString(c.getColumnIndex("longitudeInicio")));
			ponto.setHorario(c.getString(c.getColumnIndex("horario")));
			ponto.setSysId(c.getString(c.getColumnIndex("sysId")));

			pontos.add(ponto);
		}

		c.close();

		db.close();

		return pontos;
	}

	/**
	 * Same mapping again, limited to rows whose situacao is 50; returns an empty list when there
	 * are none.
	 */
	public static List<Ponto> getPontoFinalizados(Context ctx) {
		List<Ponto> pontos = new ArrayList<Ponto>();

		SQLiteDatabase db = new PontoSQLHelper(ctx).getWritableDatabase();

		Cursor c = db.query(TABELA, COLS, "situacao = 50", null, null, null, null);

		while (c.moveToNext()) {
			Ponto ponto = new Ponto();

			ponto.setIdMovimentacao(c.getLong(c.getColumnIndex("idMovimentacao")));
			ponto.setNomeAgencia(c.getString(c.getColumnIndex("nomeAgencia")));
			ponto.setNomeBanco(c.getString(c.getColumnIndex("nomeBanco")));
			ponto.setNumAgencia(c.getString(c.getColumnIndex("numAgencia")));
			ponto.setNumBanco(c.getString(c.getColumnIndex("numBanco")));
			ponto.setIdAgencia(c.getInt(c.getColumnIndex("idAgencia")));
			ponto.setIdBanco(c.getInt(c.getColumnIndex("idBanco")));
			ponto.setConfVisor(c.getString(c.getColumnIndex("confVisor")));
			ponto.setEnderecoAgencia(c.getString(c.getColumnIndex("enderecoAgencia")));
			ponto.setSituacao(c.getInt(c.getColumnIndex("situacao")));
			ponto.setCodOcorrencia(c.getInt(c.getColumnIndex("codOcorrencia")));
			ponto.setEntrega(c.getInt(c.getColumnIndex("entrega")));
			ponto.setColeta(c.getInt(c.getColumnIndex("coleta")));
			ponto.setNome(c.getString(c.getColumnIndex("nome")));
			ponto.setRg(c.getString(c.getColumnIndex("rg")));
			ponto.setAssinatura(c.getString(c.getColumnIndex("assinatura")));
			ponto.setDtChegada(c.getString(c.getColumnIndex("dtChegada")));
			ponto.setDtSaida(c.getString(c.getColumnIndex("dtSaida")));
			ponto.setFotoOcorrencia(c.getString(c.getColumnIndex("fotoOcorrencia")));
			ponto.setLatitude(c.getString(c.getColumnIndex("latitude")));
			ponto.setLongitude(c.getString(c.getColumnIndex("longitude")));
			ponto.setLatitudeInicio(c.getString(c.getColumnIndex("latitudeInicio")));
			ponto.setLongitudeInicio(c.getString(c.getColumnIndex("longitudeInicio")));
			ponto.setHorario(c.getString(c.getColumnIndex("horario")));
			ponto.setSysId(c.getString(c.getColumnIndex("sysId")));

			pontos.add(ponto);
		}

		c.close();
		db.close();

		return pontos;
	}

	/**
	 * Uses the same situacao 50 filter but yields a single Ponto: null when no row matches,
	 * otherwise the one built from the last row the cursor visits.
	 */
	public static Ponto getPontoFinalizado(Context ctx) {
		Ponto ponto = null;

		SQLiteDatabase db = new PontoSQLHelper(ctx).getWritableDatabase();

		Cursor c = db.query(TABELA, COLS, "situacao = 50", null, null, null, null);

		// Each pass replaces ponto with a fresh object, so with three matching rows the first two
		// are built and discarded and the third is returned.
		while (c.moveToNext()) {
			ponto = new Ponto();

			ponto.setIdMovimentacao(c.getLong(c.getColumnIndex("idMovimentacao")));
			ponto.setNomeAgencia(c.getString(c.getColumnIndex("nomeAgencia")));
			ponto.setNomeBanco(c.getString(c.getColumnIndex("nomeBanco")));
			ponto.setNumAgencia(c.getString(c.getColumnIndex("numAgencia")));
			ponto.setNumBanco(c.getString(c.getColumnIndex("numBanco")));
			ponto.setIdAgencia(c.getInt(c.getColumnIndex("idAgencia")));
			ponto.setIdBanco(c.getInt(c.getColumnIndex("idBanco")));
			ponto.setConfVisor(c.getString(c.getColumnIndex("confVisor")));
			ponto.setEnderecoAgencia(c.getString(c.getColumnIndex("enderecoAgencia")));
			ponto.setSituacao(c.getInt(c.getColumnIndex("situacao")));
			ponto.setCodOcorrencia(c.getInt(c.getColumnIndex("codOcorrencia")));
			ponto.setEntrega(c.getInt(c.getColumnIndex("entrega")));
			ponto.setColeta(c.getInt(c.getColumnIndex("coleta")));
			ponto.setNome(c.getString(c.getColumnIndex("nome")));
			ponto.setRg(c.getString(c.getColumnIndex("rg")));
			ponto.setAssinatura(c.getString(c.getColumnIndex("assinatura")));
			ponto.setDtChegada(c.getString(c.getColumnIndex("dtChegada")));
			ponto.setDtSaida(c.getString(c.getColumnIndex("dtSaida")));
			ponto.setFotoOcorrencia(c.getString(c.getColumnIndex("fotoOcorrencia")));
			ponto.setLatitude(c.getString(c.getColumnIndex("latitude")));
			ponto.setLongitude(c.getString(c.getColumnIndex("longitude")));
			ponto.setLatitudeInicio(c.getString(c.getColumnIndex("latitudeInicio")));
			ponto.setLongitudeInicio(c.getString(c.getColumnIndex("longitudeInicio")));
			ponto.setHorario(c.getString(c.getColumnIndex("horario")));
			ponto.setSysId(c.getString(c.getColumnIndex("sysId")));

		}

		c.close();
		db.close();

		// Still null here if the loop never ran.
		return ponto;
	}

	/**
	 * Only the argument's idMovimentacao is used as the key; the result is a separate Ponto read
	 * from the table, and the argument itself is left unchanged.
	 */
	public static Ponto getPonto(Context ctx, Ponto ponto) {
		Ponto ptReturn = null;

		SQLiteDatabase db = new PontoSQLHelper(ctx).getWritableDatabase();

		// A null ponto throws NullPointerException here, before any query runs.
		Cursor c = db.query(TABELA, COLS, "idMovimentacao = " + ponto.getIdMovimentacao(), null, null, null, null);

		// An if rather than a loop, so when duplicates share the id only the first row returned is
		// mapped.
		if (c.moveToNext()) {
			ptReturn = new Ponto();

			ptReturn.setIdMovimentacao(c.getLong(c.getColumnIndex("idMovimentacao")));
			ptReturn.setNomeAgencia(c.getString(c.getColumnIndex("nomeAgencia")));
			ptReturn.setNomeBanco(c.getString(c.getColumnIndex("nomeBanco")));
			ptReturn.setNumAgencia(c.getString(c.getColumnIndex("numAgencia")));
			ptReturn.setNumBanco(c.getString(c.getColumnIndex("numBanco")));
			ptReturn.setIdAgencia(c.getInt(c.getColumnIndex("idAgencia")));
			ptReturn.setIdBanco(c.getInt(c.getColumnIndex("idBanco")));
			ptReturn.setConfVisor(c.getString(c.getColumnIndex("confVisor")));
			ptReturn.setEnderecoAgencia(c.getString(c.getColumnIndex("enderecoAgencia")));
			ptReturn.setSituacao(c.getInt(c.getColumnIndex("situacao")));
			ptReturn.setCodOcorrencia(c.getInt(c.getColumnIndex("codOcorrencia")));
			ptReturn.setEntrega(c.getInt(c.getColumnIndex("entrega")));
			ptReturn.setColeta(c.getInt(c.getColumnIndex("coleta")));
			ptReturn.setNome(c.getString(c.getColumnIndex("nome")));
			ptReturn.setRg(c.getString(c.getColumnIndex("rg")));
			ptReturn.setAssinatura(c.getString(c.getColumnIndex("assinatura")));
			ptReturn.setDtChegada(c.getString(c.getColumnIndex("dtChegada")));
			ptReturn.setDtSaida(c.getString(c.getColumnIndex("dtSaida")));
			ptReturn.setFotoOcorrencia(c.getString(c.getColumnIndex("fotoOcorrencia")));
			ptReturn.setLatitude(c.getString(c.getColumnIndex("latitude")));
			ptReturn.setLongitude(c.getString(c.getColumnIndex("longitude")));
			ptReturn.setLatitudeInicio(c.getString(c.getColumnIndex("latitudeInicio")));
			ptReturn.setLongitudeInicio(c.getString(c.getColumnIndex("longitudeInicio")));
			ptReturn.setHorario(c.getString(c.getColumnIndex("horario")));
			ptReturn.setSysId(c.getString(c.getColumnIndex("sysId")));
		}

		c.close();

		db.close();

		// Null when no row has that idMovimentacao.
		return ptReturn;
	}

	/**
	 * Same lookup as getPonto, but it takes the id value directly instead of reading it from a
	 * Ponto.
	 */
	public static Ponto getPontoByIdRomaneio(Context ctx, long idMovimentacao) {
		Ponto ptReturn = null;

		SQLiteDatabase db = new PontoSQLHelper(ctx).getWritableDatabase();

		Cursor c = db.query(TABELA, COLS, "idMovimentacao = " + idMovimentacao, null, null, null, null);

		if (c.moveToNext()) {
			ptReturn = new Ponto();

			ptReturn.setIdMovimentacao(c.getLong(c.getColumnIndex("idMovimentacao")));
			ptReturn.setNomeAgencia(c.getString(c.getColumnIndex("nomeAgencia")));
			ptReturn.setNomeBanco(c.getString(c.getColumnIndex("nomeBanco")));
			ptReturn.setNumAgencia(c.getString(c.getColumnIndex("numAgencia")));
			ptReturn.setNumBanco(c.getString(c.getColumnIndex("numBanco")));
			ptReturn.setIdAgencia(c.getInt(c.getColumnIndex("idAgencia")));
			ptReturn.setIdBanco(c.getInt(c.getColumnIndex("idBanco")));
			ptReturn.setConfVisor(c.getString(c.getColumnIndex("confVisor")));
			ptReturn.setEnderecoAgencia(c.getString(c.getColumnIndex("enderecoAgencia")));
			ptReturn.setSituacao(c.getInt(c.getColumnIndex("situacao")));
			ptReturn.setCodOcorrencia(c.getInt(c.getColumnIndex("codOcorrencia")));
			ptReturn.setEntrega(c.getInt(c.getColumnIndex("entrega")));
			ptReturn.setColeta(c.getInt(c.getColumnIndex("coleta")));
			ptReturn.setNome(c.getString(c.getColumnIndex("nome")));
			ptReturn.setRg(c.getString(c.getColumnIndex("rg")));
			ptReturn.setAssinatura(c.getString(c.getColumnIndex("assinatura")));
			ptReturn.setDtChegada(c.getString(c.getColumnIndex("dtChegada")));
			ptReturn.setDtSaida(c.getString(c.getColumnIndex("dtSaida")));
			ptReturn.setFotoOcorrencia(c.getString(c.getColumnIndex("fotoOcorrencia")));
			ptReturn.setLatitude(c.getString(c.getColumnIndex("latitude")));
			ptReturn.setLongitude(c.getString(c.getColumnIndex("longitude")));
			ptReturn.setLatitudeInicio(c.getString(c.getColumnIndex("latitudeInicio")));
			ptReturn.setLongitudeInicio(c.getString(c.getColumnIndex("longitudeInicio")));
			ptReturn.setHorario(c.getString(c.getColumnIndex("horario")));
			ptReturn.setSysId(c.getString(c.getColumnIndex("sysId")));
		}

		c.close();
		db.close();

		return ptReturn;
	}

	/**
	 * Removes every row with the Ponto's idMovimentacao, duplicates included; no match deletes
	 * nothing and raises no error.
	 */
	public static void deletar(Context ctx, Ponto ponto) {
		SQLiteDatabase db = new PontoSQLHelper(ctx).getWritableDatabase();

		db.delete(TABELA, "idMovimentacao = " + ponto.getIdMovimentacao(), null);

		db.close();
	}

	/**
	 * Same delete as deletar, keyed by the raw id.
	 */
	public static void deletarById(Context ctx, long idMovimentacao) {
		SQLiteDatabase db = new PontoSQLHelper(ctx).getWritableDatabase();

		db.delete(TABELA, "idMovimentacao = " + idMovimentacao, null);

		db.close();
	}

	/**
	 * A null where clause removes all rows while keeping the table and its columns.
	 */
	public static void deletarTodos(Context ctx) {
		SQLiteDatabase db = new PontoSQLHelper(ctx).getWritableDatabase();

		db.delete(TABELA, null, null);

		db.close();
	}
}
