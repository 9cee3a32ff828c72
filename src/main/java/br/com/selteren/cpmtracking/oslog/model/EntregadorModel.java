/*
 * Static data-access helpers that store Entregador objects in the entregadores SQLite table
 * defined by EntregadorSQLHelper. Each method opens its own helper and writable database, runs one
 * statement and closes the database before returning, so calls share no state and need no order.
 * Rows are matched by _id for update, single lookup and delete, while getEntregadorBySenha finds a
 * row by its senha value. The insert and update methods return SQLite's result to the caller
 * instead of discarding it.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.oslog.bean.Entregador;

import java.util.ArrayList;
import java.util.List;

public class EntregadorModel {
    private static final String TABELA = "entregadores";
    private static final String[] COLS = new String[] {"_id", "idExp", "senha", "nome"};

    private EntregadorModel() {
    }

    /**
     * Returns the new row id from insert, or -1 when the insert fails. The caller's _id is stored
     * as given and the table declares no key constraint, so inserting the same Entregador twice
     * yields two rows with equal _id.
     */
    public static long inserir(Context context, Entregador entregador) {
        EntregadorSQLHelper helper = new EntregadorSQLHelper(context);
        long retorno = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", entregador.get_id());
        values.put("idExp", entregador.getIdExp());
        values.put("senha", entregador.getSenha());
        values.put("nome", entregador.getNome());
        retorno = db.insert(TABELA, null, values);
        db.close();
        return retorno;
    }

    /**
     * Returns how many rows with a matching _id were rewritten; 0 means no such row existed, and
     * no row is inserted in that case.
     */
    public static long atualizar(Context context, Entregador entregador) {
        EntregadorSQLHelper helper = new EntregadorSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        long retorno = 0;
        ContentValues values = new ContentValues();
        values.put("_id", entregador.get_id());
        values.put("idExp", entregador.getIdExp());
        values.put("senha", entregador.getSenha());
        values.put("nome", entregador.getNome());
        retorno = db.update(TABELA, values, "_id = " + entregador.get_id(), null);
        db.close();
        return retorno;
    }

    /**
     * Reads all rows into a new list, which is empty rather than null when the table has no rows.
     */
    public static List<Entregador> listaEntregadores(Context context) {
        List<Entregador> entregadores = new ArrayList<Entregador>();
        EntregadorSQLHelper helper = new EntregadorSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // executa
        Cursor cursor = db.query(TABELA, COLS, null, null, null, null, null);
        // instancia lista de entregadores
        while (cursor.moveToNext()) {
            Entregador e = new Entregador();
            e.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            e.setIdExp(cursor.getInt(cursor.getColumnIndex("idExp")));
            e.setNome(cursor.getString(cursor.getColumnIndex("nome")));
            // senha is read with getInt, matching the integer column type the helper declares.
            e.setSenha(cursor.getInt(cursor.getColumnIndex("senha")));
            entregadores.add(e);
        }
        cursor.close();
        db.close();
        return entregadores;
    }

    /**
     * Uses only the argument's _id and returns a new Entregador, or null when nothing matches;
     * with duplicate _id values the last row read wins.
     */
    public static Entregador getEntregador(Context context, Entregador entregador) {
        Entregador e = null;
        EntregadorSQLHelper helper = new EntregadorSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // executa
        Cursor cursor = db.query(TABELA, COLS, "_id = " + entregador.get_id(), null, null, null, null);
        while (cursor.moveToNext()) {
            e = new Entregador();
            e.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            e.setIdExp(cursor.getInt(cursor.getColumnIndex("idExp")));
            e.setNome(cursor.getString(cursor.getColumnIndex("nome")));
            e.setSenha(cursor.getInt(cursor.getColumnIndex("senha")));
        }
        cursor.close();
        db.close();
        return e;
    }

    /**
     * The password is bound as a ? argument rather than concatenated into the WHERE text as the
     * _id lookups do. Returns null when no row matches; if several entregadores share a senha, the
     * last row read is returned.
     */
    public static Entregador getEntregadorBySenha(Context context, String senha) {
        Entregador e = null;
        EntregadorSQLHelper helper = new EntregadorSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // executa
        Cursor cursor = db.query(TABELA, COLS, "senha = ?", new String[] { String.valueOf(senha) }, null, null, null);
        while (cursor.moveToNext()) {
            e = new Entregador();
            e.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            e.setIdExp(cursor.getInt(cursor.getColumnIndex("idExp")));
            e.setNome(cursor.getString(cursor.getColumnIndex("nome")));
            e.setSenha(cursor.getInt(cursor.getColumnIndex("senha")));
        }
        cursor.close();
        db.close();
        return e;
    }

    /**
     * Removes every row with the bean's _id, so duplicates left by repeated inserts are removed
     * together.
     */
    public static void deletarEntregador(Context context, Entregador entregador) {
        EntregadorSQLHelper helper = new EntregadorSQLHelper(context);
        // abre o banco em modo escrita
        SQLiteDatabase db = helper.getWritableDatabase();
        // executa
        db.delete(TABELA, "_id = " + entregador.get_id(), null);
        db.close();
    }

    /**
     * Clears all rows while leaving the table in place.
     */
    public static void deletarTodos(Context context) {
        EntregadorSQLHelper helper = new EntregadorSQLHelper(context);
        // abre o banco em modo escrita
        SQLiteDatabase db = helper.getWritableDatabase();
        // executa
        db.delete(TABELA, null, null);
        db.close();
    }
}
