/*
 * Stores Malote records in the SQLite table "malotes" and reads them back through static methods,
 * each of which opens a writable database from MaloteSQLHelper, runs one insert, update, query or
 * delete, and closes it before returning. No connection or cursor is kept between calls, so the
 * methods can be called in any order and each sees what earlier calls wrote. Reads copy each
 * column of a row into a new Malote by column name, and writes put all eight fields of a Malote
 * into the row. Rows are chosen by _id, by the idMovimentacao taken from a Ponto, by numMalote
 * combined with type, reading time or situacao, or, in one read and one delete, not filtered at
 * all.
 */
package br.com.selteren.cpmtracking.oslog.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.oslog.bean.Malote;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;

import java.util.ArrayList;
import java.util.List;

public class MaloteModel {

    /**
     * Table name shared by every statement in this class.
     */
    private static final String TABELA = "malotes";
    /**
     * Column list the queries request. Reads look each column up by name through getColumnIndex,
     * so reordering the array keeps reads working. Writes use fixed indexes, though, so index 4
     * must stay tipoEntregaColeta and index 5 codOcorrencia, and likewise for the rest.
     */
    private static final String [] COLS = {"_id", "idMovimentacao", "numMalote", "situacao", "tipoEntregaColeta", "codOcorrencia", "dtLeitura", "numLacre"};

    /**
     * Private so no instance is made; all access goes through the static methods.
     */
    private MaloteModel(){}

    /**
     * Writes a new row with all eight fields, including the _id the object already holds, which is
     * stored as given. Returns the row id SQLite reports, or -1 when the insert fails, because
     * insert reports errors that way instead of throwing.
     */
    public static long insere(Context context, Malote malote){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put(COLS[0],malote.get_id());
        v.put(COLS[1],malote.getIdMovimentacao());
        v.put(COLS[2],malote.getNumMalote());
        v.put(COLS[3],malote.getSituacao());
        // Columns 5 and 4 are put out of array order; each put names its own column, so the order
        // of the puts has no effect on the row.
        v.put(COLS[5],malote.getCodOcorrencia());
        v.put(COLS[4],malote.getTipoEntregaColeta());
        v.put(COLS[6],malote.getDtLeitura());
        v.put(COLS[7],malote.getNumLacre());
        long retorno = db.insert(TABELA, null, v);
        db.close();
        return retorno;
    }

    /**
     * Rewrites every column of the row whose _id equals the object's _id; _id itself is written
     * back with the same value. When no row has that _id nothing changes, and with no return value
     * the caller cannot tell.
     */
    public static void atualizar(Context context, Malote malote){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put(COLS[0],malote.get_id());
        v.put(COLS[1],malote.getIdMovimentacao());
        v.put(COLS[2],malote.getNumMalote());
        v.put(COLS[3],malote.getSituacao());
        v.put(COLS[5],malote.getCodOcorrencia());
        v.put(COLS[4],malote.getTipoEntregaColeta());
        v.put(COLS[6],malote.getDtLeitura());
        v.put(COLS[7],malote.getNumLacre());
        db.update(TABELA, v, "_id = "+malote.get_id(), null);
        db.close();
    }

    /**
     * All eight fields are put here too, so each matched row also takes the object's _id along
     * with its other values.
     */
    public static long atualizarByNumMalote(Context context, Malote malote){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put(COLS[0],malote.get_id());
        v.put(COLS[1],malote.getIdMovimentacao());
        v.put(COLS[2],malote.getNumMalote());
        v.put(COLS[3],malote.getSituacao());
        v.put(COLS[5],malote.getCodOcorrencia());
        v.put(COLS[4],malote.getTipoEntregaColeta());
        v.put(COLS[6],malote.getDtLeitura());
        v.put(COLS[7],malote.getNumLacre());
        // Only the rows with this numMalote in the object's own idMovimentacao and
        // tipoEntregaColeta are rewritten, so the same number in another movement or of the other
        // type keeps its own fields. Returns how many rows changed.
        long result = db.update(TABELA, v, "numMalote = ? AND idMovimentacao = ? AND tipoEntregaColeta = ?", new String[]{String.valueOf(malote.getNumMalote()), String.valueOf(malote.getIdMovimentacao()), String.valueOf(malote.getTipoEntregaColeta())});
        db.close();
        return result;
    }

    /**
     * Matches by numMalote and dtLeitura only, so every row with that number and reading time, in
     * any movement or type, is rewritten with this object's values, including its idMovimentacao,
     * tipoEntregaColeta and _id. Returns the count of rows changed.
     */
    public static long atualizarByNumMaloteDtLeitura(Context context, Malote malote){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put(COLS[0],malote.get_id());
        v.put(COLS[1],malote.getIdMovimentacao());
        v.put(COLS[2],malote.getNumMalote());
        v.put(COLS[3],malote.getSituacao());
        v.put(COLS[5],malote.getCodOcorrencia());
        v.put(COLS[4],malote.getTipoEntregaColeta());
        v.put(COLS[6],malote.getDtLeitura());
        v.put(COLS[7],malote.getNumLacre());
        // String.valueOf turns a null dtLeitura into the text "null", and comparing that text with
        // a stored SQL NULL never matches, so such a call changes 0 rows.
        long result = db.update(TABELA, v, "numMalote = ? AND dtLeitura = ?", new String[]{String.valueOf(malote.getNumMalote()), String.valueOf(malote.getDtLeitura())});
        db.close();
        return result;
    }

    /**
     * Same rewrite as atualizar, but the _id goes into the where clause in quotes and the number
     * of rows changed is returned, which is 0 when no row has that _id.
     */
    public static long atualizarByIdMalote(Context context, Malote malote){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put(COLS[0],malote.get_id());
        v.put(COLS[1],malote.getIdMovimentacao());
        v.put(COLS[2],malote.getNumMalote());
        v.put(COLS[3],malote.getSituacao());
        v.put(COLS[5],malote.getCodOcorrencia());
        v.put(COLS[4],malote.getTipoEntregaColeta());
        v.put(COLS[6],malote.getDtLeitura());
        v.put(COLS[7],malote.getNumLacre());
        long result = db.update(TABELA, v, "_id = '"+malote.get_id()+"'", null);
        db.close();
        return result;
    }

    /**
     * Returns every row of the table in a new list, which is empty when the table is empty. There
     * is no ORDER BY, so the order is whatever SQLite yields.
     */
    public static List<Malote> getMalotes(Context context){
        List<Malote> malotes = new ArrayList<Malote>();
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        Cursor c = db.query(TABELA, COLS, null, null, null, null, null);
        while(c.moveToNext()){
            Malote m = new Malote();
            m.set_id(c.getInt(c.getColumnIndex(COLS[0])));
            m.setIdMovimentacao(c.getLong(c.getColumnIndex(COLS[1])));
            m.setNumMalote(c.getString(c.getColumnIndex(COLS[2])));
            m.setSituacao(c.getInt(c.getColumnIndex(COLS[3])));
            m.setCodOcorrencia(c.getInt(c.getColumnIndex(COLS[5])));
            m.setTipoEntregaColeta(c.getString(c.getColumnIndex(COLS[4])));
            m.setDtLeitura(c.getString(c.getColumnIndex(COLS[6])));
            m.setNumLacre(c.getString(c.getColumnIndex(COLS[7])));
            malotes.add(m);
        }
        // Every row has already been copied into a Malote, so the cursor and then the database can
        // be closed; the returned list holds no link to either.
        c.close();
        db.close();
        return malotes;
    }

    /**
     * Rows of one movement only. The idMovimentacao comes from the Ponto and is written into the
     * where clause as a number, so a null Ponto throws a NullPointerException before any query
     * runs.
     */
    public static List<Malote> getMalotesPonto(Context context, Ponto ponto){
        List<Malote> malotes = new ArrayList<Malote>();
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        Cursor c = db.query(TABELA, COLS, "idMovimentacao = "+ponto.getIdMovimentacao(), null, null, null, null);
        while(c.moveToNext()){
            Malote m = new Malote();
            m.set_id(c.getInt(c.getColumnIndex(COLS[0])));
            m.setIdMovimentacao(c.getLong(c.getColumnIndex(COLS[1])));
            m.setNumMalote(c.getString(c.getColumnIndex(COLS[2])));
            m.setSituacao(c.getInt(c.getColumnIndex(COLS[3])));
            m.setCodOcorrencia(c.getInt(c.getColumnIndex(COLS[5])));
            m.setTipoEntregaColeta(c.getString(c.getColumnIndex(COLS[4])));
            m.setDtLeitura(c.getString(c.getColumnIndex(COLS[6])));
            m.setNumLacre(c.getString(c.getColumnIndex(COLS[7])));
            malotes.add(m);
        }
        c.close();
        db.close();
        return malotes;
    }

    /**
     * Narrows the movement's rows to one tipoEntregaColeta, which is bound as an argument. A null
     * tipo is bound as the text "null" and yields an empty list unless a row stores that text.
     */
    public static List<Malote> getMalotesPontoTipo(Context context, Ponto ponto, String tipo){
        List<Malote> malotes = new ArrayList<Malote>();
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        Cursor c = db.query(TABELA, COLS, "idMovimentacao = "+ponto.getIdMovimentacao()+" AND tipoEntregaColeta = ?", new String[]{String.valueOf(tipo)}, null, null, null);
        while(c.moveToNext()){
            Malote m = new Malote();
            m.set_id(c.getInt(c.getColumnIndex(COLS[0])));
            m.setIdMovimentacao(c.getLong(c.getColumnIndex(COLS[1])));
            m.setNumMalote(c.getString(c.getColumnIndex(COLS[2])));
            m.setSituacao(c.getInt(c.getColumnIndex(COLS[3])));
            m.setCodOcorrencia(c.getInt(c.getColumnIndex(COLS[5])));
            m.setTipoEntregaColeta(c.getString(c.getColumnIndex(COLS[4])));
            m.setDtLeitura(c.getString(c.getColumnIndex(COLS[6])));
            m.setNumLacre(c.getString(c.getColumnIndex(COLS[7])));
            malotes.add(m);
        }
        c.close();
        db.close();
        return malotes;
    }

    /**
     * Movement and situacao are both numbers placed directly in the where clause, with no bound
     * arguments.
     */
    public static List<Malote> getMalotesPontoSituacao(Context context, Ponto ponto, int situacao) {
        List<Malote> malotes = new ArrayList<Malote>();
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        Cursor c = db.query(TABELA, COLS, "idMovimentacao = "+ponto.getIdMovimentacao()+" AND situacao = "+situacao, null, null, null, null);
        while(c.moveToNext()){
            Malote m = new Malote();
            m.set_id(c.getInt(c.getColumnIndex(COLS[0])));
            m.setIdMovimentacao(c.getLong(c.getColumnIndex(COLS[1])));
            m.setNumMalote(c.getString(c.getColumnIndex(COLS[2])));
            m.setSituacao(c.getInt(c.getColumnIndex(COLS[3])));
            m.setCodOcorrencia(c.getInt(c.getColumnIndex(COLS[5])));
            m.setTipoEntregaColeta(c.getString(c.getColumnIndex(COLS[4])));
            m.setDtLeitura(c.getString(c.getColumnIndex(COLS[6])));
            m.setNumLacre(c.getString(c.getColumnIndex(COLS[7])));
            malotes.add(m);
        }
        c.close();
        db.close();
        return malotes;
    }

    /**
     * Applies all three filters at once. For example, idMovimentacao 12, situacao 1 and tipo "C"
     * return only rows holding all three values; the Ponto's row for movement 12 with situacao 2
     * is left out.
     */
    public static List<Malote> getMalotesTipoSituacao(Context context, Ponto ponto, String tipo, int situacao) {
        List<Malote> malotes = new ArrayList<Malote>();
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        Cursor c = db.query(TABELA, COLS, "idMovimentacao = "+ponto.getIdMovimentacao()+" AND situacao = "+situacao+" AND tipoEntregaColeta = ?", new String[]{String.valueOf(tipo)}, null, null, null);
        while(c.moveToNext()){
            Malote m = new Malote();
            m.set_id(c.getInt(c.getColumnIndex(COLS[0])));
            m.setIdMovimentacao(c.getLong(c.getColumnIndex(COLS[1])));
            m.setNumMalote(c.getString(c.getColumnIndex(COLS[2])));
            m.setSituacao(c.getInt(c.getColumnIndex(COLS[3])));
            m.setCodOcorrencia(c.getInt(c.getColumnIndex(COLS[5])));
            m.setTipoEntregaColeta(c.getString(c.getColumnIndex(COLS[4])));
            m.setDtLeitura(c.getString(c.getColumnIndex(COLS[6])));
            m.setNumLacre(c.getString(c.getColumnIndex(COLS[7])));
            malotes.add(m);
        }
        c.close();
        db.close();
        return malotes;
    }

    /**
     * Searches numMalote across every movement and type. The loop replaces m on each row, so when
     * several rows match, the one read last is returned, and with no ORDER BY that choice is up to
     * SQLite. Returns null when nothing matches.
     */
    public static Malote getMaloteByNumMalote(Context context, String numMalote){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        Malote m = null;
        Cursor c = db.query(TABELA, COLS, "numMalote = ?", new String[]{String.valueOf(numMalote)}, null, null, null);
        while(c.moveToNext()){
            m = new Malote();
            m.set_id(c.getInt(c.getColumnIndex(COLS[0])));
            m.setIdMovimentacao(c.getLong(c.getColumnIndex(COLS[1])));
            m.setNumMalote(c.getString(c.getColumnIndex(COLS[2])));
            m.setSituacao(c.getInt(c.getColumnIndex(COLS[3])));
            m.setCodOcorrencia(c.getInt(c.getColumnIndex(COLS[5])));
            m.setTipoEntregaColeta(c.getString(c.getColumnIndex(COLS[4])));
            m.setDtLeitura(c.getString(c.getColumnIndex(COLS[6])));
            m.setNumLacre(c.getString(c.getColumnIndex(COLS[7])));
        }
        c.close();
        db.close();
        return m;
    }

    /**
     * Returns null when no row has this number, movement and type.
     */
    public static Malote getMaloteCriterio(Context context, String numMalote, long idMovimentacao, String tipo){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        Malote m = null;
        // Rows come back newest _id first and only the first one read is kept, so with matching
        // _id 3 and 7 the row with 7 is returned.
        Cursor c = db.query(TABELA, COLS, "numMalote = ? AND idMovimentacao = "+idMovimentacao+" AND tipoEntregaColeta = ?", new String[]{String.valueOf(numMalote), String.valueOf(tipo)}, null, null, "_id DESC");
        if(c.moveToNext()){
            m = new Malote();
            m.set_id(c.getInt(c.getColumnIndex(COLS[0])));
            m.setIdMovimentacao(c.getLong(c.getColumnIndex(COLS[1])));
            m.setNumMalote(c.getString(c.getColumnIndex(COLS[2])));
            m.setSituacao(c.getInt(c.getColumnIndex(COLS[3])));
            m.setCodOcorrencia(c.getInt(c.getColumnIndex(COLS[5])));
            m.setTipoEntregaColeta(c.getString(c.getColumnIndex(COLS[4])));
            m.setDtLeitura(c.getString(c.getColumnIndex(COLS[6])));
            m.setNumLacre(c.getString(c.getColumnIndex(COLS[7])));
        }
        c.close();
        db.close();
        return m;
    }

    /**
     * Like getMaloteByNumMalote, but limited to the Ponto's movement and to rows with situacao 1;
     * again the last row read wins, and null means no match.
     */
    public static Malote getMaloteNaoLidoByNumMalote(Context context, Ponto ponto, String numMalote){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        Malote m = null;
        Cursor c = db.query(TABELA, COLS, "numMalote = ? AND situacao = 1 AND idMovimentacao = "+ponto.getIdMovimentacao(), new String[]{String.valueOf(numMalote)}, null, null, null);
        while(c.moveToNext()){
            m = new Malote();
            m.set_id(c.getInt(c.getColumnIndex(COLS[0])));
            m.setIdMovimentacao(c.getLong(c.getColumnIndex(COLS[1])));
            m.setNumMalote(c.getString(c.getColumnIndex(COLS[2])));
            m.setSituacao(c.getInt(c.getColumnIndex(COLS[3])));
            m.setCodOcorrencia(c.getInt(c.getColumnIndex(COLS[5])));
            m.setTipoEntregaColeta(c.getString(c.getColumnIndex(COLS[4])));
            m.setDtLeitura(c.getString(c.getColumnIndex(COLS[6])));
            m.setNumLacre(c.getString(c.getColumnIndex(COLS[7])));
        }
        c.close();
        db.close();
        return m;
    }

    /**
     * Deletes only the row with the object's _id; the object's other fields play no part.
     */
    public static void deletar(Context context, Malote malote){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        db.delete(TABELA, "_id = "+malote.get_id(), null);
        db.close();
    }

    /**
     * Removes every row of one movement given its id directly; deletarByPonto runs the same
     * statement with the id taken from a Ponto.
     */
    public static void deletarByIdRomaneio(Context context, long idMovimentacao){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        db.delete(TABELA, "idMovimentacao = "+idMovimentacao, null);
        db.close();
    }

    public static void deletarByPonto(Context context, Ponto ponto){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        db.delete(TABELA, "idMovimentacao = "+ponto.getIdMovimentacao(), null);
        db.close();
    }

    /**
     * A null where clause makes delete remove every row of the table.
     */
    public static void deletarTodos(Context context){
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        db.delete(TABELA, null, null);
        db.close();
    }

    /**
     * Deletes every row with this numMalote and type 'C' in any movement, not only rows in the
     * object's own idMovimentacao.
     */
    public static void deletarColeta(Context context, Malote malote) {
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        db.delete(TABELA, "numMalote = ? AND tipoEntregaColeta = 'C'", new String[]{String.valueOf(malote.getNumMalote())});
        db.close();
    }

    /**
     * Narrows deletarColeta to rows whose dtLeitura equals the object's. For example, if number
     * 500 was read at two different times, only the row for this object's reading time goes and
     * the other stays. A null dtLeitura is bound as the text "null", so it deletes nothing stored
     * as NULL.
     */
    public static void deletarColetaUnica(Context context, Malote malote) {
        SQLiteDatabase db = new MaloteSQLHelper(context).getWritableDatabase();
        db.delete(TABELA, "numMalote = ? AND tipoEntregaColeta = 'C' AND dtLeitura = ?", new String[]{String.valueOf(malote.getNumMalote()), String.valueOf(malote.getDtLeitura())});
        db.close();
    }
}
