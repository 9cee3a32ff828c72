package br.com.selteren.cpmtracking.oslog.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EntregadorSQLHelper extends SQLiteOpenHelper {

    private static final String TABELA = "entregadores";
    /**
     * The database file takes the table's name. Raising this version makes SQLite call onUpgrade,
     * which does nothing here, so the existing table is kept as it is.
     */
    private static final int VERSAO = 1;

    public EntregadorSQLHelper(Context context) {
        super(context, TABELA, null, VERSAO);
    }

    /**
     * Método chamado no momento durante a criação de um novo banco de dados.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is a plain integer column, not a primary key, so duplicate values are allowed.
        String sql = "CREATE TABLE " + TABELA + "(" + "_id integer,"
                + "idExp integer," + "senha integer,"
                + "nome text" + ");";
        db.execSQL(sql);
    }

    /**
     * Método chamado na atualização do banco de dados ou seja, quando você
     * altera o número de versão.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int novaVersao) {
    }

}
