/*
 * Serializable mutable bean describing one scanned pouch: the movement it belongs to, its pouch
 * and seal numbers, the situation and occurrence codes at scan time, the delivery/collection type
 * and the read date as text. Setters store values exactly as given, with no checks or conversion.
 */
package br.com.selteren.cpmtracking.oslog.bean;

import java.io.Serializable;

/** Lista de Malotes */
public class Malote implements Serializable {
	/**
	 * A fixed serialVersionUID lets Java serialization read objects written before a compatible
	 * field change, such as an added field, which then takes its default value.
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	private long idMovimentacao;
	private String numMalote;
	private String numLacre;
	private int situacao; // situacao em que foi bipado
	private int codOcorrencia; //ocorrencia em que foi bipado
	private String tipoEntregaColeta;
	private String dtLeitura; // data que foi bipado o malote
	public String getNumLacre() {
		return numLacre;
	}
	public void setNumLacre(String numLacre) {
		this.numLacre = numLacre;
	}


	/**
	 * Sets codOcorrencia to 0, the same value an int field already defaults to, so
	 * getCodOcorrencia returns 0 until setCodOcorrencia is called.
	 */
	public Malote() {
		this.setCodOcorrencia(0);
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public long getIdMovimentacao() {
		return idMovimentacao;
	}
	public void setIdMovimentacao(long idMovimentacao) {
		this.idMovimentacao = idMovimentacao;
	}
	public String getNumMalote() {
		return numMalote;
	}
	public void setNumMalote(String numMalote) {
		this.numMalote = numMalote;
	}
	public int getSituacao() {
		return situacao;
	}
	public void setSituacao(int situacao) {
		this.situacao = situacao;
	}
	public String getTipoEntregaColeta() {
		return tipoEntregaColeta;
	}
	public void setTipoEntregaColeta(String tipoEntregaColeta) {
		this.tipoEntregaColeta = tipoEntregaColeta;
	}
	public int getCodOcorrencia() {
		return codOcorrencia;
	}
	public void setCodOcorrencia(int codOcorrencia) {
		this.codOcorrencia = codOcorrencia;
	}
	public String getDtLeitura() {
		return dtLeitura;
	}
	public void setDtLeitura(String dtLeitura) {
		this.dtLeitura = dtLeitura;
	}

}
