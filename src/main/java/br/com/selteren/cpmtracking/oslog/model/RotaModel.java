/*
 * Provides static create, read, update and delete operations for Rota objects in the "rotas"
 * table. Every operation opens its own RotaSQLHelper connection, runs one statement and closes the
 * database before returning, so no connection state is kept between calls. Reads copy each cursor
 * row into a new Rota through its setters. getRotasFinalizadas narrows the read to rows whose
 * situacao is 10, and the send receivers use that list to find routes waiting to go out.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.oslog.bean.Rota;

import java.util.ArrayList;
import java.util.List;

public class RotaModel {

	private static final String TABELA = "rotas";
	/**
	 * Projection used by both read methods. Every name must match a column created by
	 * RotaSQLHelper, or getColumnIndex returns -1 and the cursor read fails.
	 */
	private static final String[] COLS = 
	{
		"idRota",
		"nomeRota",
		"placaVeiculo",
		"situacao",
		"kmVeiculo",
		"nomeEntregador",
		"idEntregador"
	};
	
	/**
	 * Private constructor, so callers use only the static methods.
	 */
	private RotaModel() {
	}
	
	/**
	 * Each call inserts a new row. Nothing here checks for an existing idRota, so inserting the
	 * same route twice leaves two rows with that id.
	 */
	public static void insere(Context context, Rota rota) {
		SQLiteDatabase db = new RotaSQLHelper(context).getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("idRota", rota.getIdRota());
		values.put("nomeRota", rota.getNomeRota());
		values.put("placaVeiculo", rota.getPlacaVeiculo());
		values.put("situacao", rota.getSituacao());
		values.put("kmVeiculo", rota.getKmVeiculo());
		values.put("nomeEntregador", rota.getNomeEntregador());
		values.put("idEntregador", rota.getIdEntregador());
		
		db.insert(TABELA, null, values);
		db.close();	
	}
	
	public static void atualizar(Context context, Rota rota) {
		SQLiteDatabase db = new RotaSQLHelper(context).getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("idRota", rota.getIdRota());
		values.put("nomeRota", rota.getNomeRota());
		values.put("placaVeiculo", rota.getPlacaVeiculo());
		values.put("situacao", rota.getSituacao());
		values.put("kmVeiculo", rota.getKmVeiculo());
		values.put("nomeEntregador", rota.getNomeEntregador());
		values.put("idEntregador", rota.getIdEntregador());
		
		// The where clause matches on idRota with the id appended as a number. If no row has that
		// id, zero rows change and the call ends without an error.
		db.update(TABELA, values, "idRota = " + rota.getIdRota(), null);
		db.close();
	}
	
	public static List<Rota> getRotas(Context context) {
		List<Rota> rotas = new ArrayList<Rota>();
		// A writable handle is opened even for this read-only query, which needs the same helper
		// and the same close step.
		SQLiteDatabase db = new RotaSQLHelper(context).getWritableDatabase();
		
		// No selection and no ordering are given, so every row comes back in SQLite's default
		// order.
		Cursor cursor = db.query(TABELA, COLS, null, null, null, null, null);
		
		// With an empty table the loop never runs, and an empty list is returned rather than null.
		while (cursor.moveToNext()) {
			Rota rota = new Rota();
			
			// idRota is declared real in RotaSQLHelper, and getLong converts the stored value back
			// to a long.
			rota.setIdRota(cursor.getLong(cursor.getColumnIndex("idRota")));
			rota.setNomeRota(cursor.getString(cursor.getColumnIndex("nomeRota")));
			rota.setPlacaVeiculo(cursor.getString(cursor.getColumnIndex("placaVeiculo")));
			rota.setSituacao(cursor.getInt(cursor.getColumnIndex("situacao")));
			rota.setKmVeiculo(cursor.getString(cursor.getColumnIndex("kmVeiculo")));
			rota.setNomeEntregador(cursor.getString(cursor.getColumnIndex("nomeEntregador")));
			rota.setIdEntregador(cursor.getInt(cursor.getColumnIndex("idEntregador")));
			
			rotas.add(rota);
		}
		
		cursor.close();
		db.close();
		
		return rotas;
	}
	
	public static List<Rota> getRotasFinalizadas(Context context) {
		List<Rota> rotas = new ArrayList<Rota>();
		SQLiteDatabase db = new RotaSQLHelper(context).getWritableDatabase();
		
		// Only rows with situacao equal to 10 are returned. The send receivers pass the first row
		// of this list to the service that sends routes.
		Cursor cursor = db.query(TABELA, COLS, "situacao = 10", null, null, null, null);
		
		while (cursor.moveToNext()) {
			Rota rota = new Rota();
			
			rota.setIdRota(cursor.getLong(cursor.getColumnIndex("idRota")));
			rota.setNomeRota(cursor.getString(cursor.getColumnIndex("nomeRota")));
			rota.setPlacaVeiculo(cursor.getString(cursor.getColumnIndex("placaVeiculo")));
			rota.setSituacao(cursor.getInt(cursor.getColumnIndex("situacao")));
			rota.setKmVeiculo(cursor.getString(cursor.getColumnIndex("kmVeiculo")));
			rota.setNomeEntregador(cursor.getString(cursor.getColumnIndex("nomeEntregador")));
			rota.setIdEntregador(cursor.getInt(cursor.getColumnIndex("idEntregador")));
			
			rotas.add(rota);
		}
		
		cursor.close();
		db.close();
		
		return rotas;
	}
	
	public static void deletar(Context context, Rota rota) {
		SQLiteDatabase db = new RotaSQLHelper(context).getWritableDatabase();
		// Deletes by idRota only. Every row sharing that id is removed, including duplicates made
		// by repeated insere calls.
		db.delete(TABELA, "idRota = " + rota.getIdRota(), null);
		db.close();
	}
	
	public static void deletarTodos(Context context) {
		SQLiteDatabase db = new RotaSQLHelper(context).getWritableDatabase();
		// A null where clause deletes all rows in the table.
		db.delete(TABELA, null, null);
		db.close();
	}
}
