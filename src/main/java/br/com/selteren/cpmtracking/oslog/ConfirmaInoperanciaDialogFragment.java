/*
 * Warns before registering inoperability; only Yes reaches the host, calling
 * ListaMovimentacao.confirmaInoperancia.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Avisa que a inoperância finaliza todos os pontos pendentes antes de registrá-la.
 */
public class ConfirmaInoperanciaDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		return new AlertDialog.Builder(getActivity())
				.setMessage("A inoperância será registrada em todos os pontos pendentes. Confirma?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					// The cast throws ClassCastException if this fragment is shown from any other
					// activity.
					public void onClick(DialogInterface dialog, int id) {
						((ListaMovimentacao) getActivity()).confirmaInoperancia();
					}
				})
				.setNegativeButton("Não", null)
				.create();
	}
}
