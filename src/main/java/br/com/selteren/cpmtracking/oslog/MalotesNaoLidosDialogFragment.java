/*
 * Shows, as a plain list, the numbers of the delivery malotes still unread at the point passed in
 * the arguments.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import br.com.selteren.cpmtracking.oslog.bean.Malote;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.MaloteModel;

import java.util.List;

/**
 * Lista os malotes de entrega do ponto (argumento "ponto") que ainda não foram lidos.
 */
public class MalotesNaoLidosDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Ponto ponto = (Ponto) getArguments().getSerializable("ponto");
		// Type "E" with situation 1 selects unread deliveries; in the tests a read malote moves to
		// situation 5, so it no longer matches.
		List<Malote> malotes = MaloteModel.getMalotesTipoSituacao(getActivity(), ponto, "E", 1);

		// Sized from the query result; an empty result gives a dialog with only the title and OK.
		String[] numeros = new String[malotes.size()];
		for (int i = 0; i < numeros.length; i++) {
			numeros[i] = malotes.get(i).getNumMalote();
		}

		return new AlertDialog.Builder(getActivity())
				.setTitle("Malotes não lidos")
				.setItems(numeros, null)
				.setPositiveButton("OK", null)
				.create();
	}
}
