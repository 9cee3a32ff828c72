package br.com.selteren.cpmtracking.oslog;

/**
 * Número de lacre digitado para o malote selecionado na coleta.
 */
public class NumLacreDialog extends NumeroDialog {

	@Override
	protected String getTitulo() {
		return "Número do lacre";
	}

	@Override
	protected void confirmar(String numero) {
		((ColetaMalotes) getActivity()).lacrePositivo(numero);
	}
}
