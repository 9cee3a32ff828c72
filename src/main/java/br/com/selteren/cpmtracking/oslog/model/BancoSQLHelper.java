package br.com.selteren.cpmtracking.oslog.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BancoSQLHelper extends SQLiteOpenHelper {

	private static final String TABELA = "bancos";
	private static final int VERSAO = 2;

	public BancoSQLHelper(Context context) {
		// The database file takes the table's name. Raising VERSAO above the installed version
		// makes SQLite call onUpgrade on the next open.
		super(context, TABELA, null, VERSAO);
	}

	/**
	 * Método chamado no momento durante a criação de um novo banco de dados.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABELA
				+ "(" + "idBanco real,"
				+ "nomeBanco text," + "numBanco text,"
				+ "assinatura text," + "nome text," + "rg text,"
				+ "dtChegada text," + "dtSaida text," + "situacao integer,"
				+ "idMovimentacao integer" + ");";
		db.execSQL(sql);
	}

	/**
	 * Método chamado na atualização do banco de dados ou seja, quando você
	 * altera o número de versão.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int novaVersao) {
		// An upgrade drops and recreates the table, so every stored row is lost. The column list
		// here must stay identical to the one in onCreate.
		String sql = "DROP TABLE " + TABELA + ";";
		db.execSQL(sql);
		sql = "CREATE TABLE " + TABELA + "("
				+ "idBanco real,"
				+ "nomeBanco text," + "numBanco text,"
				+ "assinatura text," + "nome text," + "rg text,"
				+ "dtChegada text," + "dtSaida text," + "situacao integer,"
				+ "idMovimentacao integer" + ");";
		db.execSQL(sql);
	}

}
