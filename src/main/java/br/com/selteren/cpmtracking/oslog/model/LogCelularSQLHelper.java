/*
 * Opens the SQLite database for LogCelularModel and uses the table name as the database file name,
 * so log_celular sits alone in its own file and is created on first open.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class LogCelularSQLHelper extends SQLiteOpenHelper{

    private static final int VERSAO = 1;
    private static final String TABELA = "log_celular";

    static final String _ID = BaseColumns._ID;
    static final String TIPOLOG = "tipoLog";
    static final String DTLOG = "dtLog";

    public LogCelularSQLHelper(Context context) {
        super(context, TABELA, null, VERSAO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an autoincrement primary key, so insereLog omits it and SQLite assigns it.
        String sql = "CREATE TABLE " + TABELA + "(" + _ID + " integer PRIMARY KEY AUTOINCREMENT," +
                                                      TIPOLOG+ " integer," +
                                                      DTLOG + " text);";
        db.execSQL(sql);
    }

    /**
     * Runs only if VERSAO rises above 1; it does nothing, so an existing table stays as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
