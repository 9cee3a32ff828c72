/*
 * Serializable holder for a bank in the malote return flow: its ids, name and number, the movement
 * it belongs to, the receiver's name and RG, arrival and departure times, a situation code and a
 * signature. Numeric fields start at 0 until set.
 */
package br.com.selteren.cpmtracking.oslog.bean;

import java.io.Serializable;

/** Banco que recebe a devolução de malotes; os textos começam vazios */
public class Banco implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized copies stay readable when fields are added
	 * compatibly.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * idBanco is a long here while idMovimentacao is an int; Ponto uses the opposite widths for
	 * these two ids.
	 */
	private long idBanco;
	private String nomeBanco = "";
	private String numBanco = "";
	private int idMovimentacao;
	private String nome = "";
	private String rg = "";
	private String dtChegada = "";
	private String dtSaida = "";
	private int situacao;
	private String assinatura = "";

	public long getIdBanco() {
		return idBanco;
	}
	public void setIdBanco(long idBanco) {
		this.idBanco = idBanco;
	}
	public String getNomeBanco() {
		return nomeBanco;
	}
	public void setNomeBanco(String nomeBanco) {
		this.nomeBanco = nomeBanco;
	}
	public String getNumBanco() {
		return numBanco;
	}
	public void setNumBanco(String numBanco) {
		this.numBanco = numBanco;
	}
	public int getIdMovimentacao() {
		return idMovimentacao;
	}
	public void setIdMovimentacao(int idMovimentacao) {
		this.idMovimentacao = idMovimentacao;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getRg() {
		return rg;
	}
	public void setRg(String rg) {
		this.rg = rg;
	}
	public String getDtChegada() {
		return dtChegada;
	}
	public void setDtChegada(String dtChegada) {
		this.dtChegada = dtChegada;
	}
	public String getDtSaida() {
		return dtSaida;
	}
	public void setDtSaida(String dtSaida) {
		this.dtSaida = dtSaida;
	}
	public int getSituacao() {
		return situacao;
	}
	public void setSituacao(int situacao) {
		this.situacao = situacao;
	}
	public String getAssinatura() {
		return assinatura;
	}
	public void setAssinatura(String assinatura) {
		this.assinatura = assinatura;
	}
}
