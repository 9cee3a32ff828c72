package br.com.selteren.cpmtracking.oslog;

/**
 * Número de malote digitado na conferência da rota.
 */
public class MaloteRotaDialog extends NumeroDialog {

	@Override
	protected String getTitulo() {
		return "Número do malote";
	}

	@Override
	protected void confirmar(String numero) {
		((ListaMalotesRota) getActivity()).doPositiveClick(numero);
	}
}
