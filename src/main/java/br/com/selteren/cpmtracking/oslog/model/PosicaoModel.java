/*
 * Keeps a log of location fixes (latitude, longitude, provider and registration time) in the
 * SQLite table "posicao", opened through PosicaoSQLHelper. Each call opens its own connection and
 * closes it before returning. Rows are only appended, listed all at once, or removed all together,
 * with no lookup of a single row.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.oslog.bean.Posicao;

import java.util.ArrayList;
import java.util.List;

public class PosicaoModel {

	private static final String TABELA = "posicao";
	/**
	 * Projection for listaPosicao; the reads look these names up in the cursor, so all four must
	 * exist in the table.
	 */
	private static final String[] COLS = {"latitude", "longitude", "provider", "dt_cadastro"};

	private PosicaoModel() {

	}

	/**
	 * Appends one row; insert's return value is dropped, so a failed insert goes unnoticed by the
	 * caller.
	 */
	public static void inserePosicao(Context ctx, Posicao posicao) {
		SQLiteDatabase db = new PosicaoSQLHelper(ctx).getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("latitude", posicao.getLatitude());
		values.put("longitude", posicao.getLongitude());
		values.put("provider", posicao.getProvider());
		values.put("dt_cadastro", posicao.getDtCadastro());

		db.insert(TABELA, null, values);

		db.close();
	}

	/**
	 * Returns every fix, with an empty list when the table is empty.
	 */
	public static List<Posicao> listaPosicao(Context ctx) {
		List<Posicao> posicoes = new ArrayList<Posicao>();

		SQLiteDatabase db = new PosicaoSQLHelper(ctx).getWritableDatabase();

		// Sorts by dt_cadastro descending as SQLite compares the stored values, so it is newest
		// first only if the date strings sort in time order.
		Cursor c = db.query(TABELA, COLS, null, null, null, null, "dt_cadastro DESC");

		Posicao posicao;

		while(c.moveToNext()) {
			posicao = new Posicao();

			posicao.setLatitude(c.getString(c.getColumnIndex("latitude")));
			posicao.setLongitude(c.getString(c.getColumnIndex("longitude")));
			posicao.setProvider(c.getString(c.getColumnIndex("provider")));
			posicao.setDtCadastro(c.getString(c.getColumnIndex("dt_cadastro")));

			posicoes.add(posicao);
		}

		c.close();
		db.close();

		return posicoes;
	}

	/**
	 * A null where clause clears the whole log but keeps the table.
	 */
	public static void deletaPosicao(Context ctx) {
		SQLiteDatabase db = new PosicaoSQLHelper(ctx).getWritableDatabase();

		db.delete(TABELA, null, null);
		
		db.close();
	}
}
