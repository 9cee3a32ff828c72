/*
 * Shows a cancelable dialog for one Malote on the delivery side, built from the
 * malote_entrega_ocorrencia_dialog layout, with four spinners for occurrence, origin or
 * destination, route type and pouch type. Confirmar converts the selections to codes and passes
 * them with the Malote to the hosting EntregaMalotes activity through doPositiveClick. The Malote
 * comes from the fragment arguments under "malote".
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import br.com.selteren.cpmtracking.oslog.bean.Malote;

public class MaloteEntregaOcorrenciaDialog extends DialogFragment {

    /**
     * Set in onCreateDialog from the arguments and read later by the confirm listener, which sends
     * it back unchanged.
     */
    Malote malote;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Requires an arguments Bundle with a Serializable Malote stored under "malote". If no
        // arguments were set, getArguments() is null and this throws.
        malote = (Malote) getArguments().getSerializable("malote");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Final so the click listener, which runs after this method returns, can still search this
        // view for the spinners.
        final View v = inflater.inflate(R.layout.malote_entrega_ocorrencia_dialog, null);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Ocorrência Malote")
                .setView(v)
                .setCancelable(true)
                .setPositiveButton("Confirmar",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The lookups happen at click time, so the current selections are sent.
                        // The activity must be an EntregaMalotes, otherwise the cast further down
                        // throws ClassCastException.
                        Spinner spinnerOcorrencia = (Spinner) v.findViewById(R.id.spinnerOcorrencia);
                        Spinner spinnerOrigemDestino = (Spinner) v.findViewById(R.id.spinnerOrigemDestino);
                        Spinner spinnerTipoRota = (Spinner) v.findViewById(R.id.spinnerTipoRota);
                        Spinner spinnerTipoMalote = (Spinner) v.findViewById(R.id.spinnerTipoMalote);

                        // The item id is shifted up by one for each spinner, so a selected id of 0
                        // is sent as 1 and an id of 2 as 3.
                        int codOcorrencia = (int) spinnerOcorrencia.getSelectedItemId();
                        codOcorrencia++;
                        int codOrigemDestino = (int) spinnerOrigemDestino.getSelectedItemId();
                        codOrigemDestino++;
                        int codTipoRota = (int) spinnerTipoRota.getSelectedItemId();
                        codTipoRota++;
                        int codTipoMalote = (int) spinnerTipoMalote.getSelectedItemId();
                        codTipoMalote++;

                        ((EntregaMalotes) getActivity())
                                .doPositiveClick(malote, codOcorrencia, codOrigemDestino,
                                        codTipoRota, codTipoMalote);
                    }
                })
                .setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog without any call to the activity; a back press behaves
                        // the same because the dialog is cancelable.
                        dialog.cancel();
                    }
                })
                .create();
    }

}
