/*
 * Creates the malotes_rota table in a database file that is also named malotes_rota, because the
 * table name is passed as the database name, at schema version 1.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MaloteRotaSQLHelper extends SQLiteOpenHelper {
	
	private static final String TABELA = "malotes_rota";
	private static final int VERSAO = 1;
	
	public MaloteRotaSQLHelper(Context context) {
		super(context, TABELA, null, VERSAO);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Nine columns with no primary key or constraints, so _id holds whatever the caller
		// supplies and may repeat.
		String sql = "CREATE TABLE " + TABELA +
				"(_id integer," +
				"idMovimentacao real," +
				"numMalote text," +
				"situacao integer," +
				"idRota integer," +
				"numLacre text," +
				"tipoEntregaColeta text," +
				"codOcorrencia integer," +
				"dtLeitura text);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
