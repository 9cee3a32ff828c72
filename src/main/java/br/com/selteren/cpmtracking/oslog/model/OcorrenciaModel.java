/*
 * Records and lists Ocorrencia entries in the ocorrencias table, using the database opened through
 * OcorrenciaSQLHelper. Each method opens a writable connection, runs a single statement and closes
 * it. Inserts leave _id to the table's autoincrement key, reads rebuild beans column by column,
 * and deletes target one row, one point or the whole table.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.oslog.bean.Ocorrencia;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;

import java.util.ArrayList;
import java.util.List;

public class OcorrenciaModel {

	/**
	 * Must match the table name created by OcorrenciaSQLHelper.
	 */
	private static final String TABELA = "ocorrencias";
	
	/**
	 * Columns requested by both queries. They are read by name, so their order is free; the bean's
	 * descricaoSubCategoriaInfo is kept in the subCategoriaInfo column.
	 */
	private static final String[] COLS = {
		"_id", "idPonto", "idCategoria", "idSubCategoria", "idOrigemDestino", "idTipoMalote",
		"idTipoRota", "descricao", "dtLeitura", "idSubCategoriaInfo", "subCategoriaInfo"
	};
	
	private OcorrenciaModel() { }
	
	/**
	 * _id is not put, so SQLite assigns the next autoincrement value. That value is returned, or
	 * -1 when insert fails.
	 */
	public static long inserir(Context contexto, Ocorrencia ocorrencia) {
		long retorno;
		SQLiteDatabase db = new OcorrenciaSQLHelper(contexto).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("idPonto", ocorrencia.getIdPonto());
		v.put("idCategoria", ocorrencia.getIdCategoria());
		v.put("idSubCategoria", ocorrencia.getIdSubCategoria());
		v.put("idSubCategoriaInfo", ocorrencia.getIdSubCategoriaInfo());
		v.put("subCategoriaInfo", ocorrencia.getDescricaoSubCategoriaInfo());
		v.put("idOrigemDestino", ocorrencia.getIdOrigemDestino());
		v.put("idTipoMalote", ocorrencia.getIdTipoMalote());
		v.put("idTipoRota", ocorrencia.getIdTipoRota());
		v.put("descricao", ocorrencia.getDescricao());
		v.put("dtLeitura", ocorrencia.getDtLeitura());
		retorno = db.insert(TABELA, null, v);
		db.close();
		return retorno;
	}

	/**
	 * Returns every stored occurrence, with no filter and no order, or an empty list when the
	 * table is empty.
	 */
	public static List<Ocorrencia> listaOCorrencias(Context contexto) {
		List<Ocorrencia> ocorrencias = new ArrayList<>();
		SQLiteDatabase db = new OcorrenciaSQLHelper(contexto).getWritableDatabase();
		Cursor c = db.query(TABELA, COLS, null, null, null, null, null);
		while(c.moveToNext()){
			Ocorrencia o = new Ocorrencia();
			o.set_id(c.getInt(c.getColumnIndex("_id")));
			o.setIdPonto(c.getInt(c.getColumnIndex("idPonto")));
			o.setIdCategoria(c.getInt(c.getColumnIndex("idCategoria")));
			o.setIdSubCategoria(c.getInt(c.getColumnIndex("idSubCategoria")));
			o.setIdSubCategoriaInfo(c.getInt(c.getColumnIndex("idSubCategoriaInfo")));
			o.setDescricaoSubCategoriaInfo(c.getString(c.getColumnIndex("subCategoriaInfo")));
			o.setIdOrigemDestino(c.getInt(c.getColumnIndex("idOrigemDestino")));
			o.setIdTipoMalote(c.getInt(c.getColumnIndex("idTipoMalote")));
			o.setIdTipoRota(c.getInt(c.getColumnIndex("idTipoRota")));
			o.setDescricao(c.getString(c.getColumnIndex("descricao")));
			o.setDtLeitura(c.getString(c.getColumnIndex("dtLeitura")));
			ocorrencias.add(o);
		}
		c.close();
		db.close();
		return ocorrencias;
	}

	/**
	 * Filters idPonto against the point's getIdMovimentacao value, so a row is found here only if
	 * it was inserted with that value as idPonto; a point with movement id 55 gives "idPonto =
	 * 55".
	 */
	public static List<Ocorrencia> listaOCorrenciasByPonto(Context contexto, Ponto ponto) {
		List<Ocorrencia> ocorrencias = new ArrayList<>();
		SQLiteDatabase db = new OcorrenciaSQLHelper(contexto).getWritableDatabase();
		Cursor c = db.query(TABELA, COLS, "idPonto = "+ponto.getIdMovimentacao(), null, null, null, null);
		while(c.moveToNext()){
			Ocorrencia o = new Ocorrencia();
			o.set_id(c.getInt(c.getColumnIndex("_id")));
			o.setIdPonto(c.getInt(c.getColumnIndex("idPonto")));
			o.setIdCategoria(c.getInt(c.getColumnIndex("idCategoria")));
			o.setIdSubCategoria(c.getInt(c.getColumnIndex("idSubCategoria")));
			o.setIdSubCategoriaInfo(c.getInt(c.getColumnIndex("idSubCategoriaInfo")));
			o.setDescricaoSubCategoriaInfo(c.getString(c.getColumnIndex("subCategoriaInfo")));
			o.setIdOrigemDestino(c.getInt(c.getColumnIndex("idOrigemDestino")));
			o.setIdTipoMalote(c.getInt(c.getColumnIndex("idTipoMalote")));
			o.setIdTipoRota(c.getInt(c.getColumnIndex("idTipoRota")));
			o.setDescricao(c.getString(c.getColumnIndex("descricao")));
			o.setDtLeitura(c.getString(c.getColumnIndex("dtLeitura")));
			ocorrencias.add(o);
		}
		c.close();
		db.close();
		return ocorrencias;
	}

	/**
	 * Deletes every row. AUTOINCREMENT does not reuse the removed ids, so later inserts continue
	 * from the highest id ever assigned.
	 */
	public static void deletarTodos(Context contexto) {
		SQLiteDatabase db = new OcorrenciaSQLHelper(contexto).getWritableDatabase();
		db.delete(TABELA, null, null);
		db.close();
	}

	/**
	 * Removes the single row with that generated _id, if one exists.
	 */
	public static void deletarById(Context contexto, int _id) {
		SQLiteDatabase db = new OcorrenciaSQLHelper(contexto).getWritableDatabase();
		db.delete(TABELA, "_id = "+_id, null);
		db.close();
	}

	/**
	 * Removes all occurrences of the point, matched the same way as in listaOCorrenciasByPonto.
	 */
	public static void deletarByPonto(Context contexto, Ponto ponto) {
		SQLiteDatabase db = new OcorrenciaSQLHelper(contexto).getWritableDatabase();
		db.delete(TABELA, "idPonto = "+ponto.getIdMovimentacao(), null);
		db.close();
	}
}
