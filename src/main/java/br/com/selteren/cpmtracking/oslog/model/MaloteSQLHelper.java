/*
 * Opens a database file named malotes that holds a malotes table with the same columns as
 * malotes_rota, except idRota. The version is 2, so a device with a version 1 file runs onUpgrade
 * once, which drops the table and recreates it empty, discarding the rows stored there.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MaloteSQLHelper extends SQLiteOpenHelper {
	
	private static final String TABELA = "malotes";
	private static final int VERSAO = 2;
	
	public MaloteSQLHelper(Context context) {
		super(context, TABELA, null, VERSAO);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABELA + 
				"(_id integer," +
				"idMovimentacao real," +
				"numMalote text," +
				"situacao integer," +
				"tipoEntregaColeta text," +
				"numLacre text," +
				"codOcorrencia integer," +
				"dtLeitura text" +
				");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop has to come first because CREATE TABLE fails when a table with that name
		// already exists.
		db.execSQL("DROP TABLE "+TABELA+";");
		String sql = "CREATE TABLE " + TABELA + 
				"(_id integer," +
				"idMovimentacao real," +
				"numMalote text," +
				"situacao integer," +
				"tipoEntregaColeta text," +
				"numLacre text," +
				"codOcorrencia integer," +
				"dtLeitura text" +
				");";
		db.execSQL(sql);
	}

}
