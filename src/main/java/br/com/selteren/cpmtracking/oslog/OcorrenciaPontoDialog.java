/*
 * Builds the occurrence dialog for a Ponto: the user picks a category, subcategory, origin or
 * destination and pouch type, then describes the occurrence either in free text or by ticking
 * preset reasons. The subcategory spinner's listener switches between those two input modes by
 * toggling visibility. The Confirmar listener reads every widget, builds the description, shifts
 * the ids into the codes the caller expects and passes everything to the hosting ListaMovimentacao
 * through doPositiveClick. Widgets are kept in fields so both listeners can reach them after
 * onCreateDialog returns.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.selteren.cpmtracking.oslog.bean.Ponto;

public class OcorrenciaPontoDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreateDialog and handed back to the activity on confirm.
     */
    private Ponto ponto;

    private Spinner spinnerCategoriaOcorrencia;
    private Spinner spinnerSubCategoriaOcorrencia;
    private Spinner spinnerOrigemDestino;
    private Spinner spinnerTipoMalote;

    private ArrayAdapter subCategoriaAdapter;

    private TextView textOrigemDestino;
    private TextView textTipoMalote;
    private TextView textDescricao;
    private EditText editDescricao;

    /**
     * Ten preset reasons. Their label text, not an id, becomes part of the description sent on
     * confirm.
     */
    private CheckBox checkChuvas;
    private CheckBox checkTransitoIntenso;
    private CheckBox checkViaInterditada;
    private CheckBox checkAtrasoDoEstrutural;
    private CheckBox checkProblemasMecanicosVeiculo;
    private CheckBox checkColisaoVeiculoRoteiro;
    private CheckBox checkManifestacoesRegiao;
    private CheckBox checkAlagamentoRegiao;
    private CheckBox checkMotoristaReserva;
    private CheckBox checkMotoristaSemCondicoes;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The fragment needs an arguments Bundle with a Serializable Ponto under "ponto";
        // otherwise getArguments() is null and this throws.
        ponto = (Ponto) getArguments().getSerializable("ponto");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View v = inflater.inflate(R.layout.ocorrencia_ponto_dialog, null);

        // Every lookup happens once here, before the listener is attached, so both listeners can
        // rely on the fields being set.
        spinnerCategoriaOcorrencia = (Spinner) v.findViewById(R.id.spinnerCategoriaOcorrencia);
        spinnerSubCategoriaOcorrencia = (Spinner) v.findViewById(R.id.spinnerSubCategoriaOcorrencia);
        spinnerOrigemDestino = (Spinner) v.findViewById(R.id.spinnerOrigemDestino);
        spinnerTipoMalote = (Spinner) v.findViewById(R.id.spinnerTipoMalote);

        textOrigemDestino = (TextView) v.findViewById(R.id.textOrigemDestino);
        textTipoMalote = (TextView) v.findViewById(R.id.textTipoMalote);
        textDescricao = (TextView) v.findViewById(R.id.textDescricao);
        editDescricao = (EditText) v.findViewById(R.id.editDescricao);
        checkChuvas = (CheckBox) v.findViewById(R.id.checkChuvas);
        checkTransitoIntenso = (CheckBox) v.findViewById(R.id.checkTransitoIntenso);
        checkViaInterditada = (CheckBox) v.findViewById(R.id.checkViaInterditada);
        checkAtrasoDoEstrutural = (CheckBox) v.findViewById(R.id.checkAtrasoDoEstrutural);
        checkProblemasMecanicosVeiculo = (CheckBox) v.findViewById(R.id.checkProblemasMecanicosVeiculo);
        checkColisaoVeiculoRoteiro = (CheckBox) v.findViewById(R.id.checkColisaoVeiculoRoteiro);
        checkManifestacoesRegiao = (CheckBox) v.findViewById(R.id.checkManifestacoesRegiao);
        checkAlagamentoRegiao = (CheckBox) v.findViewById(R.id.checkAlagamentoRegiao);
        checkMotoristaReserva = (CheckBox) v.findViewById(R.id.checkMotoristaReserva);
        checkMotoristaSemCondicoes = (CheckBox) v.findViewById(R.id.checkMotoristaSemCondicoes);

        // Starts in free-text mode, the same layout the listener applies for subcategory position
        // 0, so the dialog is consistent before the first selection callback arrives.
        textDescricao.setVisibility(View.VISIBLE);
        editDescricao.setVisibility(View.VISIBLE);
        checkChuvas.setVisibility(View.GONE);
        checkTransitoIntenso.setVisibility(View.GONE);
        checkViaInterditada.setVisibility(View.GONE);
        checkAtrasoDoEstrutural.setVisibility(View.GONE);
        checkProblemasMecanicosVeiculo.setVisibility(View.GONE);
        checkColisaoVeiculoRoteiro.setVisibility(View.GONE);
        checkManifestacoesRegiao.setVisibility(View.GONE);
        checkAlagamentoRegiao.setVisibility(View.GONE);
        checkMotoristaReserva.setVisibility(View.GONE);
        checkMotoristaSemCondicoes.setVisibility(View.GONE);

        spinnerSubCategoriaOcorrencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // second subcategory: pick reasons from the checkboxes instead of free text
                if (position == 1) {
                    textDescricao.setVisibility(View.GONE);
                    editDescricao.setVisibility(View.GONE);
                    checkChuvas.setVisibility(View.VISIBLE);
                    checkTransitoIntenso.setVisibility(View.VISIBLE);
                    checkViaInterditada.setVisibility(View.VISIBLE);
                    checkAtrasoDoEstrutural.setVisibility(View.VISIBLE);
                    checkProblemasMecanicosVeiculo.setVisibility(View.VISIBLE);
                    checkColisaoVeiculoRoteiro.setVisibility(View.VISIBLE);
                    checkManifestacoesRegiao.setVisibility(View.VISIBLE);
                    checkAlagamentoRegiao.setVisibility(View.VISIBLE);
                    checkMotoristaReserva.setVisibility(View.VISIBLE);
                    checkMotoristaSemCondicoes.setVisibility(View.VISIBLE);
                } else if (position == 0) {
                    textDescricao.setVisibility(View.VISIBLE);
                    editDescricao.setVisibility(View.VISIBLE);
                    checkChuvas.setVisibility(View.GONE);
                    checkTransitoIntenso.setVisibility(View.GONE);
                    checkViaInterditada.setVisibility(View.GONE);
                    checkAtrasoDoEstrutural.setVisibility(View.GONE);
                    checkProblemasMecanicosVeiculo.setVisibility(View.GONE);
                    checkColisaoVeiculoRoteiro.setVisibility(View.GONE);
                    checkManifestacoesRegiao.setVisibility(View.GONE);
                    checkAlagamentoRegiao.setVisibility(View.GONE);
                    checkMotoristaReserva.setVisibility(View.GONE);
                    checkMotoristaSemCondicoes.setVisibility(View.GONE);
                }
            }

            // Nothing changes when the selection clears, and the current mode stays on screen.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle("Ocorrência")
                .setView(v)
                .setCancelable(true)
                .setPositiveButton("Confirmar",
                new DialogInterface.OnClickListener() {

                    // Runs when Confirmar is pressed and reads the widgets as they are at that
                    // moment. The host must be a ListaMovimentacao, or the cast below throws
                    // ClassCastException.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Ids are read raw here. The offsets further down are applied after the
                        // description branch, so the test below sees the unshifted subcategory id.
                        int idCategoria = (int) spinnerCategoriaOcorrencia.getSelectedItemId();
                        int idSubCategoria = (int) spinnerSubCategoriaOcorrencia.getSelectedItemId();
                        int idOrigemDestino = (int) spinnerOrigemDestino.getSelectedItemId();
                        int idTipoMalote = (int) spinnerTipoMalote.getSelectedItemId();
                        // Starts empty, so if checkbox mode has nothing ticked, an empty
                        // description is sent.
                        String descricao = "";

                        // This tests the item id while the listener tests the position, so the
                        // mode shown and the text collected line up only while this spinner's ids
                        // equal its positions. Ticked boxes are appended in this fixed order, each
                        // followed by ";". For example, with checkChuvas and checkViaInterditada
                        // ticked, the result is the first label, ";", the second label, ";".
                        if (idSubCategoria == 1) {
                            if (checkChuvas.isChecked())
                                descricao += checkChuvas.getText() + ";";
                            if (checkTransitoIntenso.isChecked())
                                descricao += checkTransitoIntenso.getText() + ";";
                            if (checkViaInterditada.isChecked())
                                descricao += checkViaInterditada.getText() + ";";
                            if (checkAtrasoDoEstrutural.isChecked())
                                descricao += checkAtrasoDoEstrutural.getText() + ";";
                            if (checkProblemasMecanicosVeiculo.isChecked())
                                descricao += checkProblemasMecanicosVeiculo.getText() + ";";
                            if (checkColisaoVeiculoRoteiro.isChecked())
                                descricao += checkColisaoVeiculoRoteiro.getText() + ";";
                            if (checkManifestacoesRegiao.isChecked())
                                descricao += checkManifestacoesRegiao.getText() + ";";
                            if (checkAlagamentoRegiao.isChecked())
                                descricao += checkAlagamentoRegiao.getText() + ";";
                            if (checkMotoristaReserva.isChecked())
                                descricao += checkMotoristaReserva.getText() + ";";
                            if (checkMotoristaSemCondicoes.isChecked())
                                descricao += checkMotoristaSemCondicoes.getText() + ";";
                        } else {
                            // Any other subcategory id takes the typed text as is, possibly empty,
                            // and the checkboxes are not read.
                            descricao = editDescricao.getText().toString();
                        }

                        // Shifts the ids to the codes doPositiveClick receives: category id 0
                        // becomes 2, subcategory id 0 becomes 101 and id 1 becomes 102, and origin
                        // or destination and pouch type become one-based, so id 0 becomes 1.
                        idCategoria += 2;
                        idSubCategoria += 101;
                        idOrigemDestino++;
                        idTipoMalote++;

                        ((ListaMovimentacao) getActivity())
                                .doPositiveClick(ponto, idCategoria, idSubCategoria, idOrigemDestino,
                                        idTipoMalote, descricao);
                    }
                })
                .setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog without calling the activity, as a back press also
                        // does because the dialog is cancelable.
                        dialog.cancel();
                    }
                })
                .create();
    }

}
