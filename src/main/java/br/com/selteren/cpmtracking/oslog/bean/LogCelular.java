/*
 * Plain mutable holder for one phone log entry: an integer id, an integer type and the log date
 * kept as a String, with no validation.
 */
package br.com.selteren.cpmtracking.oslog.bean;

/**
 * Bean do Log do Celular
 */
public class LogCelular {
	
	
	private int idLog;
	private int tipoLog;
	private String dtLog;
	
	
	public int getIdLog() {
		return idLog;
	}
	public void setIdLog(int idLog) {
		this.idLog = idLog;
	}
	public int getTipoLog() {
		return tipoLog;
	}
	public void setTipoLog(int tipoLog) {
		this.tipoLog = tipoLog;
	}
	public String getDtLog() {
		return dtLog;
	}
	public void setDtLog(String dtLog) {
		this.dtLog = dtLog;
	}
	
}
