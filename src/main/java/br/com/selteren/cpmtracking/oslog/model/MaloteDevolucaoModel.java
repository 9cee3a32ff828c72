/*
 * Stores MaloteDevolucao records in the malotes_devolucao table and reads, updates and deletes
 * them. Each static method creates a fresh MaloteDevolucaoSQLHelper, runs one statement and closes
 * the database before returning. Rows are matched by _id, by numMalote, by the idMovimentacao of a
 * Banco, or by the situacao codes 70 and 100. The table has no key or unique constraint, so
 * several rows can share an _id or numMalote; the matching methods then act on every such row, or
 * keep the last one read. Column names come from MaloteDevolucaoSQLHelper, so the two classes must
 * change together.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.oslog.bean.Banco;
import br.com.selteren.cpmtracking.oslog.bean.MaloteDevolucao;

import java.util.ArrayList;
import java.util.List;

public class MaloteDevolucaoModel {

    /**
     * Must equal the table name in MaloteDevolucaoSQLHelper, which keeps its own copy of this
     * string.
     */
    private static final String TABELA = "malotes_devolucao";
    /**
     * This is the projection for every query here; the readers find columns by name with
     * getColumnIndex, so this order need not follow the CREATE TABLE order.
     */
    private static final String[] COLS = {MaloteDevolucaoSQLHelper._ID,
            MaloteDevolucaoSQLHelper.ID_MOVIMENTACAO,
            MaloteDevolucaoSQLHelper.NUMMALOTE,
            MaloteDevolucaoSQLHelper.SITUACAO,
            MaloteDevolucaoSQLHelper.TIPO_ENTREGA_COLETA,
            MaloteDevolucaoSQLHelper.COD_OCORRENCIA,
            MaloteDevolucaoSQLHelper.DTLEITURA};

    /**
     * The private constructor leaves only the static methods.
     */
    private MaloteDevolucaoModel() {
    }

    /**
     * Writes every field, _id included, exactly as the bean holds it, because the column is not
     * autoincrement. Returns the value of SQLiteDatabase.insert, -1 on failure, otherwise SQLite's
     * internal rowid. That is not the _id column, since _id is not the primary key. A numMalote
     * already stored is added again, not replaced.
     */
    public static long insere(Context context, MaloteDevolucao malotedevolucao) {
        MaloteDevolucaoSQLHelper helper = new MaloteDevolucaoSQLHelper(context);
        // getWritableDatabase runs onCreate on the first open, so any method here can be the one
        // that creates the table.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MaloteDevolucaoSQLHelper._ID, malotedevolucao.get_id());
        values.put(MaloteDevolucaoSQLHelper.ID_MOVIMENTACAO, malotedevolucao.getIdMovimentacao());
        values.put(MaloteDevolucaoSQLHelper.NUMMALOTE, malotedevolucao.getNumMalote());
        values.put(MaloteDevolucaoSQLHelper.SITUACAO, malotedevolucao.getSituacao());
        values.put(MaloteDevolucaoSQLHelper.COD_OCORRENCIA, malotedevolucao.getCodOcorrencia());
        values.put(MaloteDevolucaoSQLHelper.TIPO_ENTREGA_COLETA, malotedevolucao.getTipoEntregaColeta());
        values.put(MaloteDevolucaoSQLHelper.DTLEITURA, malotedevolucao.getDtLeitura());
        long retorno =  db.insert(TABELA, null, values);
        db.close();
        return retorno;
    }

    /**
     * Overwrites all columns of the rows whose _id equals the bean's _id. The count from update is
     * discarded, so an _id with no row changes nothing and the caller is not told.
     */
    public static void atualizar(Context context, MaloteDevolucao malotedevolucao) {
        MaloteDevolucaoSQLHelper helper = new MaloteDevolucaoSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MaloteDevolucaoSQLHelper._ID, malotedevolucao.get_id());
        values.put(MaloteDevolucaoSQLHelper.ID_MOVIMENTACAO, malotedevolucao.getIdMovimentacao());
        values.put(MaloteDevolucaoSQLHelper.NUMMALOTE, malotedevolucao.getNumMalote());
        values.put(MaloteDevolucaoSQLHelper.SITUACAO, malotedevolucao.getSituacao());
        values.put(MaloteDevolucaoSQLHelper.COD_OCORRENCIA, malotedevolucao.getCodOcorrencia());
        values.put(MaloteDevolucaoSQLHelper.TIPO_ENTREGA_COLETA, malotedevolucao.getTipoEntregaColeta());
        values.put(MaloteDevolucaoSQLHelper.DTLEITURA, malotedevolucao.getDtLeitura());
        // The filter concatenates the numeric _id, so an _id of 12 gives the clause _id = 12 and
        // needs no selection arguments.
        db.update(TABELA, values, MaloteDevolucaoSQLHelper._ID + " = " + malotedevolucao.get_id(), null);
        db.close();
    }

    /**
     * Does the same full rewrite as atualizar but matches on numMalote through a bound argument.
     * Returns the number of rows changed, so 0 means no row had that number. Because _id is
     * written too, every matching row ends up with the bean's _id.
     */
    public static long atualizarByNumMalote(Context context, MaloteDevolucao malotedevolucao) {
        MaloteDevolucaoSQLHelper helper = new MaloteDevolucaoSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MaloteDevolucaoSQLHelper._ID, malotedevolucao.get_id());
        values.put(MaloteDevolucaoSQLHelper.ID_MOVIMENTACAO, malotedevolucao.getIdMovimentacao());
        values.put(MaloteDevolucaoSQLHelper.NUMMALOTE, malotedevolucao.getNumMalote());
        values.put(MaloteDevolucaoSQLHelper.SITUACAO, malotedevolucao.getSituacao());
        values.put(MaloteDevolucaoSQLHelper.COD_OCORRENCIA, malotedevolucao.getCodOcorrencia());
        values.put(MaloteDevolucaoSQLHelper.TIPO_ENTREGA_COLETA, malotedevolucao.getTipoEntregaColeta());
        values.put(MaloteDevolucaoSQLHelper.DTLEITURA, malotedevolucao.getDtLeitura());
        long result = db.update(TABELA, values, MaloteDevolucaoSQLHelper.NUMMALOTE + " = ?",
                new String[]{String.valueOf(malotedevolucao.getNumMalote())});
        db.close();
        return result;
    }

    /**
     * Returns every row in the order SQLite yields, since no ORDER BY is given; an empty table
     * gives an empty list.
     */
    public static List<MaloteDevolucao> getMaloteDevolucao(Context context) {
        List<MaloteDevolucao> list = new ArrayList<MaloteDevolucao>();
        MaloteDevolucaoSQLHelper helper = new MaloteDevolucaoSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(TABELA, COLS, null, null, null, null, null);
        // Each pass builds a new bean from one row; idMovimentacao is stored as real and read back
        // with getLong.
        while (c.moveToNext()) {
            MaloteDevolucao malotedevolucao = new MaloteDevolucao();
            malotedevolucao.set_id(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper._ID)));
            malotedevolucao.setIdMovimentacao(c.getLong(c.getColumnIndex(MaloteDevolucaoSQLHelper.ID_MOVIMENTACAO)));
            malotedevolucao.setNumMalote(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.NUMMALOTE)));
            malotedevolucao.setSituacao(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper.SITUACAO)));
            malotedevolucao.setCodOcorrencia(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper.COD_OCORRENCIA)));
            malotedevolucao.setTipoEntregaColeta(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.TIPO_ENTREGA_COLETA)));
            malotedevolucao.setDtLeitura(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.DTLEITURA)));
            list.add(malotedevolucao);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Limits the result to the returned bags, situacao 100, of the bank's idMovimentacao. An empty
     * list means none matched.
     */
    public static List<MaloteDevolucao> getMaloteDevolucaoFinalizadosBanco(Context context, Banco banco) {
        // Maps rows the same way as getMaloteDevolucao. The filter concatenates the Banco's
        // idMovimentacao into the SQL, so an idMovimentacao of 55 gives situacao = 100 AND
        // idMovimentacao = 55.
        List<MaloteDevolucao> list = new ArrayList<MaloteDevolucao>();
        MaloteDevolucaoSQLHelper helper = new MaloteDevolucaoSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(TABELA, COLS, "situacao = 100 AND idMovimentacao = " + banco.getIdMovimentacao(), null, null, null, null);
        while (c.moveToNext()) {
            MaloteDevolucao malotedevolucao = new MaloteDevolucao();
            malotedevolucao.set_id(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper._ID)));
            malotedevolucao.setIdMovimentacao(c.getLong(c.getColumnIndex(MaloteDevolucaoSQLHelper.ID_MOVIMENTACAO)));
            malotedevolucao.setNumMalote(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.NUMMALOTE)));
            malotedevolucao.setSituacao(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper.SITUACAO)));
            malotedevolucao.setCodOcorrencia(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper.COD_OCORRENCIA)));
            malotedevolucao.setTipoEntregaColeta(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.TIPO_ENTREGA_COLETA)));
            malotedevolucao.setDtLeitura(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.DTLEITURA)));
            list.add(malotedevolucao);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Like getMaloteDevolucaoFinalizadosBanco without the situacao test: it returns every row of
     * the Banco's idMovimentacao in any state, or an empty list when none match.
     */
    public static List<MaloteDevolucao> getMaloteDevolucaoBanco(Context context, Banco banco) {
        List<MaloteDevolucao> list = new ArrayList<MaloteDevolucao>();
        MaloteDevolucaoSQLHelper helper = new MaloteDevolucaoSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(TABELA, COLS, "idMovimentacao = " + banco.getIdMovimentacao(), null, null, null, null);
        while (c.moveToNext()) {
            MaloteDevolucao malotedevolucao = new MaloteDevolucao();
            malotedevolucao.set_id(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper._ID)));
            malotedevolucao.setIdMovimentacao(c.getLong(c.getColumnIndex(MaloteDevolucaoSQLHelper.ID_MOVIMENTACAO)));
            malotedevolucao.setNumMalote(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.NUMMALOTE)));
            malotedevolucao.setSituacao(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper.SITUACAO)));
            malotedevolucao.setCodOcorrencia(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper.COD_OCORRENCIA)));
            malotedevolucao.setTipoEntregaColeta(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.TIPO_ENTREGA_COLETA)));
            malotedevolucao.setDtLeitura(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.DTLEITURA)));
            list.add(malotedevolucao);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Returns null when no row has this numMalote. When several match, each pass replaces the
     * variable, so the last row read is returned.
     */
    public static MaloteDevolucao getMaloteDevolucaoByNumMalote(Context context, String numMalote) {
    MaloteDevolucao malotedevolucao = null;
    MaloteDevolucaoSQLHelper helper = new MaloteDevolucaoSQLHelper(context);
    SQLiteDatabase db = helper.getWritableDatabase();
    // String.valueOf turns a null numMalote into the text null, so the query then looks for that
    // literal string instead of failing.
    Cursor c = db.query(TABELA, COLS, MaloteDevolucaoSQLHelper.NUMMALOTE + " = ?",
            new String[]{String.valueOf(numMalote)}, null, null, null);
    while (c.moveToNext()) {
        malotedevolucao = new MaloteDevolucao();
        malotedevolucao.set_id(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper._ID)));
        malotedevolucao.setIdMovimentacao(c.getLong(c.getColumnIndex(MaloteDevolucaoSQLHelper.ID_MOVIMENTACAO)));
        malotedevolucao.setNumMalote(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.NUMMALOTE)));
        malotedevolucao.setSituacao(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper.SITUACAO)));
        malotedevolucao.setCodOcorrencia(c.getInt(c.getColumnIndex(MaloteDevolucaoSQLHelper.COD_OCORRENCIA)));
        malotedevolucao.setTipoEntregaColeta(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.TIPO_ENTREGA_COLETA)));
        malotedevolucao.setDtLeitura(c.getString(c.getColumnIndex(MaloteDevolucaoSQLHelper.DTLEITURA)));
    }
    c.close();
    db.close();
    return malotedevolucao;
}

    /**
     * Deletes by _id; since _id is not unique, every row sharing it is removed.
     */
    public static void deletar(Context context, MaloteDevolucao malotedevolucao) {
        MaloteDevolucaoSQLHelper helper = new MaloteDevolucaoSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABELA, MaloteDevolucaoSQLHelper._ID + " = " + malotedevolucao.get_id(), null);
        db.close();
    }

    /**
     * Removes every row whose situacao is 70, whatever its idMovimentacao.
     */
    public static void deletar70(Context context) {
        MaloteDevolucaoSQLHelper helper = new MaloteDevolucaoSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABELA, MaloteDevolucaoSQLHelper.SITUACAO + " = 70", null);
        db.close();
    }

    /**
     * Removes all rows of the Banco's idMovimentacao, in any situacao.
     */
    public static void deletarByBanco(Context context, Banco banco) {
        MaloteDevolucaoSQLHelper helper = new MaloteDevolucaoSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABELA, MaloteDevolucaoSQLHelper.ID_MOVIMENTACAO + " = " + banco.getIdMovimentacao(), null);
        db.close();
    }

    /**
     * A null where clause deletes every row but keeps the table.
     */
    public static void deletarTodos(Context context) {
        MaloteDevolucaoSQLHelper helper = new MaloteDevolucaoSQLHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TABELA, null, null);
        db.close();
    }
}
