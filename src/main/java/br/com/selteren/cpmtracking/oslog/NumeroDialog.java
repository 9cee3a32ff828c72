package br.com.selteren.cpmtracking.oslog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

/**
 * Dialog em que se digita um número (de malote ou de lacre) quando a leitura pelo código de barras
 * não é possível. O número confirmado vai para confirmar().
 */
public abstract class NumeroDialog extends DialogFragment {

	protected abstract String getTitulo();

	protected abstract void confirmar(String numero);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final EditText editNumero = new EditText(getActivity());
		if (getArguments() != null) {
			editNumero.setText(getArguments().getString("numMalote"));
		}

		return new AlertDialog.Builder(getActivity())
				.setTitle(getTitulo())
				.setView(editNumero)
				.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						confirmar(editNumero.getText().toString());
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.create();
	}
}
