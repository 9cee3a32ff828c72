/*
 * Keeps device log entries in the log_celular table: insereLog appends a row, listaLogs reads
 * every row back, and deletaLog empties the table. Each static method opens its own
 * LogCelularSQLHelper, runs one statement and closes the database before returning, so no
 * connection is shared between calls.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.oslog.bean.LogCelular;

import java.util.ArrayList;
import java.util.List;

public class LogCelularModel {

    private static final String TABELA = "log_celular";
    /**
     * Used only by listaLogs, which looks each column up by name, so the order here does not
     * matter.
     */
    private static final String[] COLS = {LogCelularSQLHelper._ID, LogCelularSQLHelper.TIPOLOG, LogCelularSQLHelper.DTLOG};

    private LogCelularModel(){}

    public static void insereLog(Context context, LogCelular log){
        LogCelularSQLHelper helper = new LogCelularSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // _id is left out so the autoincrement column assigns it.
        values.put(LogCelularSQLHelper.TIPOLOG, log.getTipoLog());
        values.put(LogCelularSQLHelper.DTLOG, log.getDtLog());
        db.insert(TABELA, null, values);
        db.close();
    }

    public static List<LogCelular> listaLogs(Context context){
        List<LogCelular> list = new ArrayList<LogCelular>();
        LogCelularSQLHelper helper = new LogCelularSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // With no filter and no ORDER BY, this returns all rows in the order SQLite yields; an
        // empty table gives an empty list.
        Cursor c = db.query(TABELA, COLS, null, null, null, null, null);
        while (c.moveToNext()){
            LogCelular log = new LogCelular();
            log.setIdLog(c.getInt(c.getColumnIndex(LogCelularSQLHelper._ID)));
            log.setTipoLog(c.getInt(c.getColumnIndex(LogCelularSQLHelper.TIPOLOG)));
            log.setDtLog(c.getString(c.getColumnIndex(LogCelularSQLHelper.DTLOG)));
            list.add(log);
        }
        c.close();
        db.close();
        return list;
    }

    public static void deletaLog(Context context){
        LogCelularSQLHelper helper = new LogCelularSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where clause deletes every row, not a single entry.
        db.delete(TABELA, null, null);
        db.close();
    }

}
