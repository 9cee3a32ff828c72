/*
 * Serializable mutable bean with the same pouch scan fields as Malote, including the seal number,
 * plus the int id of a route. It declares no constructor, so codOcorrencia, situacao and idRota
 * start at the int default 0 and the String fields start null.
 */
package br.com.selteren.cpmtracking.oslog.bean;

import java.io.Serializable;

/** Lista de Malotes */
public class MaloteRota implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized objects stay readable after compatible field
	 * changes; an added field then takes its default value.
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
	/**
	 * Held as an int, whereas Rota stores its route id as a long, so copying a Rota id above
	 * Integer.MAX_VALUE into here needs a narrowing cast that changes the value.
	 */
	private int idRota;

	public String getNumLacre() {
		return numLacre;
	}
	public void setNumLacre(String numLacre) {
		this.numLacre = numLacre;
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
	public int getIdRota() {
		return idRota;
	}
	public void setIdRota(int idRota) {
		this.idRota = idRota;
	}

}
