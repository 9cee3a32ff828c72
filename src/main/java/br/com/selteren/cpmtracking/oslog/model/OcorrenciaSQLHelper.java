/*
 * Creates and versions the ocorrencias table inside a database file of the same name. _id is an
 * autoincrement primary key, so OcorrenciaModel can insert rows without supplying one. At version
 * 2, opening a version 1 file runs onUpgrade, which drops the table and recreates it with the same
 * columns, so all stored occurrences are lost.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OcorrenciaSQLHelper extends SQLiteOpenHelper {
	
	private static final String TABELA = "ocorrencias";
	private static final int VERSAO = 2;
	
	public OcorrenciaSQLHelper(Context context) {
		super(context, TABELA, null, VERSAO);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABELA + 
				"(_id integer PRIMARY KEY AUTOINCREMENT," +
				"idPonto integer," +
				"idCategoria integer," +
				"idSubCategoria integer," +
				"idSubCategoriaInfo integer," +
				"subCategoriaInfo text," +
				"idOrigemDestino integer," +
				"idTipoMalote integer," +
				"idTipoRota integer," +
				"dtLeitura text," +
				"descricao text" +
				");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop must run first, since the recreate uses the same table name and CREATE TABLE
		// fails if that table still exists.
		db.execSQL("DROP TABLE "+TABELA+";");
		String sql = "CREATE TABLE " + TABELA + 
				"(_id integer PRIMARY KEY AUTOINCREMENT," +
				"idPonto integer," +
				"idCategoria integer," +
				"idSubCategoria integer," +
				"idSubCategoriaInfo integer," +
				"subCategoriaInfo text," +
				"idOrigemDestino integer," +
				"idTipoMalote integer," +
				"idTipoRota integer," +
				"dtLeitura text," +
				"descricao text" +
				");";
		db.execSQL(sql);
	}

}
