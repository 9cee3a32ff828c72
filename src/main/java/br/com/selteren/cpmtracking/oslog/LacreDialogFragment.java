package br.com.selteren.cpmtracking.oslog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LacreDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Chain together various setter methods to set the dialog characteristics
		builder.setMessage("Escolha o método de inserção")
				.setPositiveButton("Manual",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								((ColetaMalotes) getActivity()).lacreManual();
							}
						}).setNegativeButton("Código de barras",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								((ColetaMalotes) getActivity())
										.lacreCodigoDeBarras();
							}
						});

		// Create the AlertDialog object and return it
		return builder.create();

	}
}
