/*
 * Gives NumeroDialog its title and hands the confirmed malote number to the host ColetaMalotes's
 * doPositiveClick.
 */
package br.com.selteren.cpmtracking.oslog;

/**
 * Número de malote digitado na coleta.
 */
public class MaloteColetaDialog extends NumeroDialog {

	@Override
	protected String getTitulo() {
		return "Número do malote";
	}

	@Override
	protected void confirmar(String numero) {
		((ColetaMalotes) getActivity()).doPositiveClick(numero);
	}
}
