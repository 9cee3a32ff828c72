/*
 * Serializable record of one stop on the route: the bank and agency it serves, its delivery and
 * collection values, the receiver's name, RG and signature, an occurrence code and photo, arrival
 * and departure times, two coordinate pairs and schedule text. Being Serializable lets screens
 * pass it as the "ponto" Intent extra, which the tests read after leaving EntregaMalotes and
 * ColetaMalotes. Every field is null or 0 until its setter runs.
 */
package br.com.selteren.cpmtracking.oslog.bean;

import java.io.Serializable;

/** Ponto de entrega e coleta de malotes (movimentação) */
public class Ponto implements Serializable {
	/**
	 * A fixed version id keeps serialized copies, such as Intent extras, compatible when fields
	 * are added.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Malotes point back to a stop through this id: in the tests, malotes read at stop 7001 store
	 * idMovimentacao 7001. It is a long here but an int in Banco.
	 */
	private long idMovimentacao;
	private int idBanco;
	private int idAgencia;
	private String nomeBanco;
	private String nomeAgencia;
	private String numBanco;
	private String numAgencia;
	private String confVisor;
	private String enderecoAgencia;
	/**
	 * Numeric state code; once FinalizarMovimentacao completes a stop, the tests expect 50.
	 */
	private int situacao;
	private int entrega;
	private int coleta;
	private String nome;
	private String rg;
	/**
	 * Signature as text; after finalization the tests Base64-decode it and find the JPEG start
	 * bytes 0xFF 0xD8, although AssinaturaActivity itself writes a PNG file.
	 */
	private String assinatura;
	private int codOcorrencia;
	/**
	 * Times are kept as strings; after finalization the tests expect dtSaida to be exactly 14
	 * digits.
	 */
	private String dtChegada;
	private String dtSaida;
	private String fotoOcorrencia;
	private String latitude;
	private String longitude;
	private String latitudeInicio;
	private String longitudeInicio;
	private String horario;
	private String sysId;

	public long getIdMovimentacao() {
		return idMovimentacao;
	}
	public void setIdMovimentacao(long idMovimentacao) {
		this.idMovimentacao = idMovimentacao;
	}
	public int getIdBanco() {
		return idBanco;
	}
	public void setIdBanco(int idBanco) {
		this.idBanco = idBanco;
	}
	public int getIdAgencia() {
		return idAgencia;
	}
	public void setIdAgencia(int idAgencia) {
		this.idAgencia = idAgencia;
	}
	public String getNomeBanco() {
		return nomeBanco;
	}
	public void setNomeBanco(String nomeBanco) {
		this.nomeBanco = nomeBanco;
	}
	public String getNomeAgencia() {
		return nomeAgencia;
	}
	public void setNomeAgencia(String nomeAgencia) {
		this.nomeAgencia = nomeAgencia;
	}
	public String getNumBanco() {
		return numBanco;
	}
	public void setNumBanco(String numBanco) {
		this.numBanco = numBanco;
	}
	public String getNumAgencia() {
		return numAgencia;
	}
	public void setNumAgencia(String numAgencia) {
		this.numAgencia = numAgencia;
	}
	public String getConfVisor() {
		return confVisor;
	}
	public void setConfVisor(String confVisor) {
		this.confVisor = confVisor;
	}
	public String getEnderecoAgencia() {
		return enderecoAgencia;
	}
	public void setEnderecoAgencia(String enderecoAgencia) {
		this.enderecoAgencia = enderecoAgencia;
	}
	public int getSituacao() {
		return situacao;
	}
	public void setSituacao(int situacao) {
		this.situacao = situacao;
	}
	public int getEntrega() {
		return entrega;
	}
	public void setEntrega(int entrega) {
		this.entrega = entrega;
	}
	public int getColeta() {
		return coleta;
	}
	public void setColeta(int coleta) {
		this.coleta = coleta;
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
	public String getAssinatura() {
		return assinatura;
	}
	public void setAssinatura(String assinatura) {
		this.assinatura = assinatura;
	}
	public int getCodOcorrencia() {
		return codOcorrencia;
	}
	public void setCodOcorrencia(int codOcorrencia) {
		this.codOcorrencia = codOcorrencia;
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
	public String getFotoOcorrencia() {
		return fotoOcorrencia;
	}
	public void setFotoOcorrencia(String fotoOcorrencia) {
		this.fotoOcorrencia = fotoOcorrencia;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitudeInicio() {
		return latitudeInicio;
	}
	public void setLatitudeInicio(String latitudeInicio) {
		this.latitudeInicio = latitudeInicio;
	}
	public String getLongitudeInicio() {
		return longitudeInicio;
	}
	public void setLongitudeInicio(String longitudeInicio) {
		this.longitudeInicio = longitudeInicio;
	}
	public String getHorario() {
		return horario;
	}
	public void setHorario(String horario) {
		this.horario = horario;
	}
	public String getSysId() {
		return sysId;
	}
	public void setSysId(String sysId) {
		this.sysId = sysId;
	}
}
