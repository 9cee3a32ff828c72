/*
 * Shows, as a plain list, the numbers of the route malotes still unread for the route passed in
 * the arguments.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import br.com.selteren.cpmtracking.oslog.bean.MaloteRota;
import br.com.selteren.cpmtracking.oslog.bean.Rota;
import br.com.selteren.cpmtracking.oslog.model.MaloteRotaModel;

import java.util.List;

/**
 * Lista os malotes da rota (argumento "rota") que ainda não foram lidos.
 */
public class MalotesNaoLidosRotaDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Rota rota = (Rota) getArguments().getSerializable("rota");
		// Situation 1 selects the unread ones, the same code the delivery query uses for malotes
		// not yet read.
		List<MaloteRota> malotes = MaloteRotaModel.getMaloteRotaSituacao(getActivity(), rota, 1);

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
