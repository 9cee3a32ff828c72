/*
 * Plain holder for a courier's ids, name and numeric password; unlike Ponto and Banco it is not
 * Serializable, so it cannot travel as a serializable Intent extra.
 */
package br.com.selteren.cpmtracking.oslog.bean;

/** Entregador e a senha com que entra no aplicativo */
public class Entregador {
	private int _id;
	private int idExp;
	private int senha;
	private String nome;

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getIdExp() {
		return idExp;
	}
	public void setIdExp(int idExp) {
		this.idExp = idExp;
	}
	public int getSenha() {
		return senha;
	}
	public void setSenha(int senha) {
		this.senha = senha;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
}
