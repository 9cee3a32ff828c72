/*
 * Serializable mutable bean for a pouch listed for return, holding the same scan data as Malote
 * except the seal number, plus an isChecked flag. A new instance reads as checked until
 * setIsChecked(false) is called, and no setter validates its value.
 */
package br.com.selteren.cpmtracking.oslog.bean;

import java.io.Serializable;

/** Lista de Malotes a serem visualizados para devolução */
public class MaloteDevolucao implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _id;
	private long idMovimentacao;
	private String numMalote;
	private int situacao; // situacao em que foi bipado
	private int codOcorrencia; //ocorrencia em que foi bipado
	private String tipoEntregaColeta;
	private String dtLeitura; // data que foi bipado o malote
	/**
	 * Boxed Boolean, so unlike the primitive fields it can be set to null, and code that unboxes
	 * getIsChecked() into a boolean would then throw NullPointerException.
	 */
	private Boolean isChecked;
	/**
	 * Starts isChecked at true instead of leaving it null.
	 */
	public MaloteDevolucao() {
		this.setIsChecked(true);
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
	public Boolean getIsChecked() {
		return isChecked;
	}
	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}
}
