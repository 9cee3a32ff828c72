/*
 * Creates and opens the SQLite database behind MaloteDevolucaoModel. It passes the table name as
 * the database file name, so malotes_devolucao lives alone in its own file. Its package-private
 * column constants are the names the model uses in every query.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MaloteDevolucaoSQLHelper extends SQLiteOpenHelper {

    /**
     * Raising this calls onUpgrade, which leaves the existing table unchanged.
     */
    private static final int VERSAO = 1;
    private static final String TABELA = "malotes_devolucao";

    static final String _ID = BaseColumns._ID;
    static final String ID_MOVIMENTACAO = "idMovimentacao";
    static final String NUMMALOTE = "numMalote";
    static final String SITUACAO = "situacao";
    static final String COD_OCORRENCIA = "codOcorrencia";
    static final String TIPO_ENTREGA_COLETA = "tipoEntregaColeta";
    static final String DTLEITURA = "dtLeitura";

    public MaloteDevolucaoSQLHelper(Context context) {
        super(context, TABELA, null, VERSAO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is a plain integer, not a primary key, so SQLite neither generates it nor keeps it
        // unique, and the model must supply it.
        String sql = "CREATE TABLE " + TABELA + "(" + _ID + " integer," +
                ID_MOVIMENTACAO + " real," +
                NUMMALOTE + " text," +
                SITUACAO + " integer," +
                TIPO_ENTREGA_COLETA + " text," +
                COD_OCORRENCIA + " integer," +
                DTLEITURA + " text);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
