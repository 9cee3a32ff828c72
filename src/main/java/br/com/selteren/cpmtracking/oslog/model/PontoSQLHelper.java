/*
 * Opens the SQLite database named "pontos" and defines the one table that PontoModel reads and
 * writes. SQLiteOpenHelper calls onCreate the first time the file is opened and onUpgrade when the
 * stored version is lower than VERSAO; the upgrade drops the table and builds it again empty. The
 * two methods carry identical DDL text, so a column change has to be made in both and matched in
 * PontoModel's COLS and ContentValues keys.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PontoSQLHelper extends SQLiteOpenHelper {

	/**
	 * Passed to super as the database file name and also used as the table name inside it.
	 */
	private final static String TABELA = "pontos";
	/**
	 * Raising this number makes existing installs run onUpgrade on their next open, which discards
	 * every stored stop.
	 */
	private final static int VERSAO = 3;

	/**
	 * Nothing is opened here; the file is created or opened lazily on the first
	 * getWritableDatabase call.
	 */
	public PontoSQLHelper(Context ctx) {
		super(ctx, TABELA, null, VERSAO);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No primary key or unique constraint is declared, so rows with equal idMovimentacao are
		// allowed.
		String ddlTabelaPontos = "CREATE TABLE " + TABELA + "("
				+ "idMovimentacao real,"
				+ "nomeAgencia text,"
				+ "nomeBanco text,"
				+ "numAgencia text,"
				+ "numBanco text,"
				+ "enderecoAgencia text,"
				+ "confVisor text,"
				+ "idBanco integer,"
				+ "idAgencia integer,"
				+ "situacao integer,"
				+ "entrega integer,"
				+ "coleta integer,"
				+ "nome text,"
				+ "rg text,"
				+ "horario text,"
				+ "codOcorrencia integer,"
				+ "dtChegada text,"
				+ "dtSaida text,"
				+ "fotoOcorrencia text,"
				+ "latitude text,"
				+ "longitude text,"
				+ "latitudeInicio text,"
				+ "longitudeInicio text,"
				+ "sysId text,"
				+ "assinatura text"
				+ ");";

		db.execSQL(ddlTabelaPontos);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for any oldVersion below VERSAO, so all rows are lost rather than migrated.
		db.execSQL("DROP TABLE " + TABELA + ";");

		String ddlTabelaPontos = "CREATE TABLE " + TABELA + "("
				+ "idMovimentacao real,"
				+ "nomeAgencia text,"
				+ "nomeBanco text,"
				+ "numAgencia text,"
				+ "numBanco text,"
				+ "enderecoAgencia text,"
				+ "confVisor text,"
				+ "idBanco integer,"
				+ "idAgencia integer,"
				+ "situacao integer,"
				+ "entrega integer,"
				+ "coleta integer,"
				+ "nome text,"
				+ "rg text,"
				+ "horario text,"
				+ "codOcorrencia integer,"
				+ "dtChegada text,"
				+ "dtSaida text,"
				+ "fotoOcorrencia text,"
				+ "latitude text,"
				+ "longitude text,"
				+ "latitudeInicio text,"
				+ "longitudeInicio text,"
				+ "sysId text,"
				+ "assinatura text"
				+ ");";

		db.execSQL(ddlTabelaPontos);
	}
}
