package br.com.selteren.cpmtracking.oslog.bean;

import java.io.Serializable;

/** Classe de rota */
public class Rota implements Serializable {
	/**
	 * Fixed serialization id; changing it makes instances serialized with the old id unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private long idRota;
	private String nomeRota;
	private String placaVeiculo;
	/**
	 * Any int is accepted; this bean neither limits nor interprets the value.
	 */
	private int situacao;
	/**
	 * Kilometre reading is kept as a String, so numeric checks and arithmetic must happen outside
	 * this bean.
	 */
	private String kmVeiculo;
	private String nomeEntregador;
	private int idEntregador;


	/** Retorna a chave primaria da rota */
	public long getIdRota() {
		return idRota;
	}

	/** Setar a ChavePrimaria da rota */
	public void setIdRota(long idRota) {
		this.idRota = idRota;
	}

	/** Retornar o nome da rota */
	public String getNomeRota() {
		return nomeRota;
	}

	/** Setar o nome da rota */
	public void setNomeRota(String nomeRota) {
		this.nomeRota = nomeRota;
	}

	/** Retorna a placa do veículo da rota. */
	public String getPlacaVeiculo() {
		return placaVeiculo;
	}

	/** Setar a placa do veículo */
	public void setPlacaVeiculo(String placaVeiculo) {
		this.placaVeiculo = placaVeiculo;
	}

	/** Retornar em qual situação a rota está */
	public int getSituacao() {
		return situacao;
	}

	// Setar a situação em que a rota está
	public void setSituacao(int situacao) {
		this.situacao = situacao;
	}

	/** Retorna a kilometragem inicial do veículo */
	public String getKmVeiculo() {
		return kmVeiculo;
	}

	// Setar a kilometragem inicial do veículo
	public void setKmVeiculo(String kmVeiculo) {
		this.kmVeiculo = kmVeiculo;
	}
	public String getNomeEntregador() {
		return nomeEntregador;
	}
	public void setNomeEntregador(String nomeEntregador) {
		this.nomeEntregador = nomeEntregador;
	}
	public int getIdEntregador() {
		return idEntregador;
	}
	public void setIdEntregador(int idEntregador) {
		this.idEntregador = idEntregador;
	}
}
