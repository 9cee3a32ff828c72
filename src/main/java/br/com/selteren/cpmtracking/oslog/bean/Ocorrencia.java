/*
 * Mutable bean for one occurrence, grouping the ids that classify it (point, category,
 * subcategory, origin/destination, pouch type, route type) with its descriptions and a read date
 * kept as text. It holds data only: no method checks, converts or derives anything. Unlike the
 * pouch beans it does not implement Serializable, so it cannot be passed where Java serialization
 * is required.
 */
package br.com.selteren.cpmtracking.oslog.bean;

/**
 * Bean da oocorrencia com as prioridades e configuracoes do App
 */
public class Ocorrencia  {
	/**
	 * Every int id defaults to 0 until set, so a stored 0 cannot be told apart from an id that was
	 * never assigned.
	 */
	private int _id;
	private int idPonto;
	private String descricao;
	private int idCategoria;
	private int idSubCategoria;
	private int idOrigemDestino;
	private int idTipoMalote;
	private int idTipoRota; // tipo na ocorrencia que deve iniciar/finalizar a rota
	/**
	 * Kept as a String with no format enforced, so parsing it depends on whatever text the caller
	 * stored.
	 */
	private String dtLeitura;
	/**
	 * Set independently of descricaoSubCategoriaInfo; nothing here keeps that description matching
	 * this id.
	 */
	private int idSubCategoriaInfo;
	private String descricaoSubCategoriaInfo;
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getIdPonto() {
		return idPonto;
	}

	public void setIdPonto(int idPonto) {
		this.idPonto = idPonto;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	/** Retorna a SubCategoria que define a Situacao para o Malote */
	public int getIdSubCategoria() {
		return idSubCategoria;
	}

	/** Setar o id do item SubItem Referente a Lista de Malotes */
	public void setIdSubCategoria(int idSubCategoria) {
		this.idSubCategoria = idSubCategoria;
	}

	public int getIdOrigemDestino() {
		return idOrigemDestino;
	}

	public void setIdOrigemDestino(int idOrigemDestino) {
		this.idOrigemDestino = idOrigemDestino;
	}

	public int getIdTipoMalote() {
		return idTipoMalote;
	}

	public void setIdTipoMalote(int idTipoMalote) {
		this.idTipoMalote = idTipoMalote;
	}

	public int getIdTipoRota() {
		return idTipoRota;
	}

	public void setIdTipoRota(int idTipoRota) {
		this.idTipoRota = idTipoRota;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getDtLeitura() {
		return dtLeitura;
	}

	public void setDtLeitura(String dtLeitura) {
		this.dtLeitura = dtLeitura;
	}

	public int getIdSubCategoriaInfo() {
		return idSubCategoriaInfo;
	}

	public void setIdSubCategoriaInfo(int idSubCategoriaInfo) {
		this.idSubCategoriaInfo = idSubCategoriaInfo;
	}

	public String getDescricaoSubCategoriaInfo() {
		return descricaoSubCategoriaInfo;
	}

	public void setDescricaoSubCategoriaInfo(String descricaoSubCategoriaInfo) {
		this.descricaoSubCategoriaInfo = descricaoSubCategoriaInfo;
	}
}
