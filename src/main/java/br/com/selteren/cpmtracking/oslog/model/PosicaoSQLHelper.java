/*
 * Creates the SQLite database for stored positions. It holds a single table with latitude,
 * longitude, provider and registration-date columns, all stored as text.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PosicaoSQLHelper extends SQLiteOpenHelper {

	private static final String TABELA = "posicao";
	private static final int VERSAO = 1;

	public PosicaoSQLHelper(Context context) {
		// The table name is also passed as the database file name, so positions live in their own
		// database, separate from the routes database.
		super(context, TABELA, null, VERSAO);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is declared text, so any numeric latitude or longitude must be converted by
		// callers when it is written and when it is read.
		String sql = 
		"CREATE TABLE " + TABELA + "(" + 
		"latitude text," + 
		"longitude text," + 
		"provider text," + 
		"dt_cadastro text" + ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersao, int newVersao) {
	}
}
