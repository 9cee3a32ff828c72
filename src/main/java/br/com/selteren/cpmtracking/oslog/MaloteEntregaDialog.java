package br.com.selteren.cpmtracking.oslog;

/**
 * Número de malote digitado na entrega; o argumento "numMalote" preenche o campo.
 */
public class MaloteEntregaDialog extends NumeroDialog {

	@Override
	protected String getTitulo() {
		return "Número do malote";
	}

	@Override
	protected void confirmar(String numero) {
		((EntregaMalotes) getActivity()).doPositiveClick(numero);
	}
}
