/*
 * Plain holder for one stored location fix: latitude and longitude as text, the provider that
 * produced it and the registration time, all null until set; it is not Serializable.
 */
package br.com.selteren.cpmtracking.oslog.bean;

/** Posição do celular guardada para envio posterior */
public class Posicao {
	private String latitude;
	private String longitude;
	private String provider;
	private String dtCadastro;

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
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public String getDtCadastro() {
		return dtCadastro;
	}
	public void setDtCadastro(String dtCadastro) {
		this.dtCadastro = dtCadastro;
	}
}
