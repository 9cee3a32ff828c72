/*
 * Asks whether the courier has reached the chosen point; Yes calls the host's dismiss and No calls
 * its cancel, so the host activity must be a ListaMovimentacao or the cast throws
 * ClassCastException.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Confirma a chegada ao ponto escolhido em ListaMovimentacao.
 */
public class ChegadaDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// AlertDialog closes itself after either button's handler runs.
		return new AlertDialog.Builder(getActivity())
				.setMessage("Confirma a chegada ao ponto?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((ListaMovimentacao) getActivity()).dismiss();
					}
				})
				.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((ListaMovimentacao) getActivity()).cancel();
					}
				})
				.create();
	}
}
