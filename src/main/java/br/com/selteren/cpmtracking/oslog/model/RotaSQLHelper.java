/*
 * Creates and upgrades the SQLite database that backs RotaModel. The database file and its single
 * table are both named "rotas". The column set created here and the COLS projection in RotaModel
 * must stay in step.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RotaSQLHelper extends SQLiteOpenHelper {

	private static final String TABELA = "rotas";
	private static final int VERSAO = 1;

	public RotaSQLHelper(Context context) {
		// Android compares VERSAO with the version stored on disk to decide whether onCreate or
		// onUpgrade runs.
		super(context, TABELA, null, VERSAO);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = 
		"CREATE TABLE " + TABELA + "("+
		"idRota real,"+
		"placaVeiculo text,"+
		"kmVeiculo text,"+
		"situacao integer,"+
		"nomeEntregador text,"+
		"idEntregador integer,"+
		"nomeRota text"+
		");"; 

		db.execSQL(sql);
	}

	/**
	 * Runs only when VERSAO is raised above the version on disk. It drops the table and creates it
	 * again, so every stored route is lost on upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersao, int newVersao) {
		String sql = "DROP TABLE " + TABELA + ";";
		db.execSQL(sql);

		sql = 
		"CREATE TABLE " + TABELA + "("+
		"idRota real,"+
		"placaVeiculo text,"+
		"kmVeiculo text,"+
		"situacao integer,"+
		"nomeEntregador text,"+
		"idEntregador integer,"+
		"nomeRota text"+
		");"; 

		db.execSQL(sql);
	}
}
