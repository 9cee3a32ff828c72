/*
 * Shows an occurrence-entry dialog where three cascading spinners (category, sub-category,
 * sub-category detail) decide which inputs are visible, then validates the entry and hands the
 * chosen codes to the hosting activity. onCreateDialog inflates the layout, stores every widget in
 * a field and wires one selection listener per level. Each listener reads the current choice of
 * the level above through getSelectedItemId, which the code treats as the item's position. onStart
 * runs after the dialog is shown and replaces the confirm button's handler, so a failed check
 * keeps the dialog open. On success the handler turns zero-based positions into one-based codes,
 * zeroes the fields the category hides, calls doPositiveClick on the activity and dismisses.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.bean.Ponto;

/**
 * The fragment needs an arguments Bundle holding a Serializable under "ponto", and its activity
 * must be an InserirOcorrencia. Without the Bundle, onCreateDialog throws; with a different
 * activity, the confirm handler throws on the cast.
 */
public class OcorrenciaDialog extends DialogFragment {
	/**
	 * The listeners swap the adapters of the sub-category and detail spinners at runtime. The
	 * category, origin/destination, route type and bag type spinners are never given an adapter in
	 * this class.
	 */
	private Spinner spinnerCategoriaOcorrencia, 
					spinnerSubCategoriaOcorrencia,
					spinnerOrigemDestino,
					spinnerTipoRota,
					spinnerTipoMalote,
					spinnerSubCategoriaInfo;
	/**
	 * Each label is shown or hidden together with the input it titles, so changes to one input's
	 * visibility should change its label's as well.
	 */
	private TextView textOrigemDestino,
			         textTipoRota,
			         textTipoMalote,
			         textDescricao,
			         textSubCategoriaInfo,
			         textSubCategoriaDescricaoInfo;
	/**
	 * editSubCategoriaInfo only appears when the detail spinner is on its free-text option, and
	 * the confirm handler then rejects it if empty.
	 */
	private EditText editDescricao,
					 editSubCategoriaInfo;
	/**
	 * The checkboxes are only shown for category position 1 with sub-category position 0. In that
	 * case their labels, not editDescricao, become the description.
	 */
	private CheckBox checkChuvas,
					 checkTransitoIntenso,
					 checkViaInterditada,
					 checkAtrasoDoEstrutural,
					 checkProblemasMecanicosVeiculo,
					 checkColisaoVeiculoRoteiro,
					 checkManifestacoesRegiao,
					 checkAlagamentoRegiao,
					 checkMotoristaReserva,
					 checkMotoristaSemCondicoes;
	
	private Ponto ponto;
	/**
	 * A fresh adapter is created on each selection, and these fields only keep the most recent
	 * one.
	 */
	private ArrayAdapter subCategoriaAdapter,
						 maloteInfoAdapter;
	
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read once per dialog creation. A missing Bundle makes getArguments() return null, and
		// the call throws.
		ponto = (Ponto) getArguments().getSerializable("ponto");
		// Inflated with no parent because the AlertDialog built below takes the view through
		// setView.
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.ocorrencia_dialog, null);
		spinnerCategoriaOcorrencia = (Spinner) dialogView.findViewById(R.id.spinnerCategoriaOcorrencia);		
		spinnerSubCategoriaOcorrencia = (Spinner) dialogView.findViewById(R.id.spinnerSubCategoriaOcorrencia);
		spinnerOrigemDestino = (Spinner) dialogView.findViewById(R.id.spinnerOrigemDestino);
		spinnerTipoRota = (Spinner) dialogView.findViewById(R.id.spinnerTipoRota);
		spinnerTipoMalote = (Spinner) dialogView.findViewById(R.id.spinnerTipoMalote);
		spinnerSubCategoriaInfo = (Spinner) dialogView.findViewById(R.id.spinnerSubCategoriaInfo);
		textOrigemDestino = (TextView) dialogView.findViewById(R.id.textOrigemDestino);
		textTipoRota = (TextView) dialogView.findViewById(R.id.textTipoRota);
		textTipoMalote = (TextView) dialogView.findViewById(R.id.textTipoMalote);
		textDescricao = (TextView) dialogView.findViewById(R.id.textDescricao);
		textSubCategoriaInfo = (TextView) dialogView.findViewById(R.id.textSubCategoriaInfo);
		textSubCategoriaDescricaoInfo = (TextView) dialogView.findViewById(R.id.textSubCategoriaDescricaoInfo);
		editDescricao = (EditText) dialogView.findViewById(R.id.editDescricao);
		editSubCategoriaInfo = (EditText) dialogView.findViewById(R.id.editSubCategoriaInfo);
		checkChuvas = (CheckBox) dialogView.findViewById(R.id.checkChuvas);
		checkTransitoIntenso = (CheckBox) dialogView.findViewById(R.id.checkTransitoIntenso);
		checkViaInterditada = (CheckBox) dialogView.findViewById(R.id.checkViaInterditada);
		checkAtrasoDoEstrutural = (CheckBox) dialogView.findViewById(R.id.checkAtrasoDoEstrutural);
		checkProblemasMecanicosVeiculo = (CheckBox) dialogView.findViewById(R.id.checkProblemasMecanicosVeiculo);
		checkColisaoVeiculoRoteiro = (CheckBox) dialogView.findViewById(R.id.checkColisaoVeiculoRoteiro);
		checkManifestacoesRegiao = (CheckBox) dialogView.findViewById(R.id.checkManifestacoesRegiao);
		checkAlagamentoRegiao = (CheckBox) dialogView.findViewById(R.id.checkAlagamentoRegiao);
		checkMotoristaReserva = (CheckBox) dialogView.findViewById(R.id.checkMotoristaReserva);
		checkMotoristaSemCondicoes = (CheckBox) dialogView.findViewById(R.id.checkMotoristaSemCondicoes);
		
		// First level of the cascade: picks the sub-category list for the category and shows or
		// hides the category-specific inputs.
		spinnerCategoriaOcorrencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 0, 1 and 2 are the only categories handled; any other position changes
				// nothing.
				if (position == 0)	//Categoria MALOTE
				{
					subCategoriaAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arraySubCategoriaMalote, android.R.layout.simple_spinner_dropdown_item);
					spinnerSubCategoriaOcorrencia.setAdapter(subCategoriaAdapter);
					
					spinnerOrigemDestino.setVisibility(View.VISIBLE);
					spinnerTipoRota.setVisibility(View.VISIBLE);
					spinnerTipoMalote.setVisibility(View.VISIBLE);
					textSubCategoriaInfo.setVisibility(View.VISIBLE);
					spinnerSubCategoriaInfo.setVisibility(View.VISIBLE);
					textOrigemDestino.setVisibility(View.VISIBLE);
					textTipoRota.setVisibility(View.VISIBLE);
					textTipoMalote.setVisibility(View.VISIBLE);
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
				else if (position == 1) //Categoria AGENCIA
				{
					// The description field and the checkboxes are left as they were. For this
					// category they are set by the sub-category listener, whose position-1 branch
					// switches between them.
					subCategoriaAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arraySubCategoriaAgencia, android.R.layout.simple_spinner_dropdown_item);
					spinnerSubCategoriaOcorrencia.setAdapter(subCategoriaAdapter);
					spinnerOrigemDestino.setVisibility(View.VISIBLE);
					spinnerTipoRota.setVisibility(View.GONE);
					spinnerTipoMalote.setVisibility(View.VISIBLE);
					textSubCategoriaInfo.setVisibility(View.GONE);
					spinnerSubCategoriaInfo.setVisibility(View.GONE);
					editSubCategoriaInfo.setVisibility(View.GONE);
					textSubCategoriaDescricaoInfo.setVisibility(View.GONE);
					textOrigemDestino.setVisibility(View.VISIBLE);
					textTipoRota.setVisibility(View.GONE);
					textTipoMalote.setVisibility(View.VISIBLE);
				}
				else if (position == 2) //Categoria ROUBO
				{
					// The sub-category listener has no branch for this category, so the state set
					// here (description shown, bag type, detail and checkboxes hidden) holds
					// whatever sub-category is picked.
					subCategoriaAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arraySubCategoriaRoubo, android.R.layout.simple_spinner_dropdown_item);
					spinnerSubCategoriaOcorrencia.setAdapter(subCategoriaAdapter);
					spinnerOrigemDestino.setVisibility(View.VISIBLE);
					spinnerTipoRota.setVisibility(View.VISIBLE);
					spinnerTipoMalote.setVisibility(View.GONE);
					textOrigemDestino.setVisibility(View.VISIBLE);
					textTipoRota.setVisibility(View.VISIBLE);
					textTipoMalote.setVisibility(View.GONE);
					textSubCategoriaInfo.setVisibility(View.GONE);
					spinnerSubCategoriaInfo.setVisibility(View.GONE);
					editSubCategoriaInfo.setVisibility(View.GONE);
					textSubCategoriaDescricaoInfo.setVisibility(View.GONE);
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

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		// Second level: the meaning of a sub-category position depends on which category is
		// currently selected.
		spinnerSubCategoriaOcorrencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Category 0 gets a detail list for sub-category positions 0, 2 and 3. The confirm
				// handler turns these into codes 1, 3 and 4, the same ones it validates.
				if (spinnerCategoriaOcorrencia.getSelectedItemId() == 0)
				{
					if (position == 0)
					{
						spinnerSubCategoriaInfo.setVisibility(View.VISIBLE);
						textSubCategoriaInfo.setVisibility(View.VISIBLE);
						maloteInfoAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayDanificado, android.R.layout.simple_spinner_dropdown_item);
						spinnerSubCategoriaInfo.setAdapter(maloteInfoAdapter);
					}
					else if (position == 2)
					{
						spinnerSubCategoriaInfo.setVisibility(View.VISIBLE);
						textSubCategoriaInfo.setVisibility(View.VISIBLE);
						maloteInfoAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayLacre, android.R.layout.simple_spinner_dropdown_item);
						spinnerSubCategoriaInfo.setAdapter(maloteInfoAdapter);
					}
					else if (position == 3)
					{
						spinnerSubCategoriaInfo.setVisibility(View.VISIBLE);
						textSubCategoriaInfo.setVisibility(View.VISIBLE);
						maloteInfoAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayVisor, android.R.layout.simple_spinner_dropdown_item);
						spinnerSubCategoriaInfo.setAdapter(maloteInfoAdapter);
					}
					else
					{
						// Sub-category position 1, or any position above 3, has no detail list, so
						// the detail spinner and its free-text input are hidden.
						spinnerSubCategoriaInfo.setVisibility(View.GONE);
						textSubCategoriaInfo.setVisibility(View.GONE);
						editSubCategoriaInfo.setVisibility(View.GONE);
						textSubCategoriaDescricaoInfo.setVisibility(View.GONE);
					}
				}
				else if (spinnerCategoriaOcorrencia.getSelectedItemId() == 1)
				{
					// Sub-category position 0 swaps the free description for the checkboxes.
					// Positions 1, 2 and 3 swap them back.
					if (position == 0)
					{
						// Hiding editDescricao here matches the confirm handler, which ignores its
						// text for this sub-category and builds the description from the
						// checkboxes.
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
					}
					else if (position == 1)
					{
						// Positions 1, 2 and 3 all bring back the free description and hide every
						// checkbox; ticks already made are kept but no longer read.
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
					else if (position == 2)
					{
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
					else if (position == 3)
					{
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
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Third level: decides whether the detail needs a free-text entry. It checks only the
		// sub-category position, not the category; the detail spinner is only shown under category
		// 0.
		spinnerSubCategoriaInfo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if (spinnerSubCategoriaOcorrencia.getSelectedItemId() == 0)
				{
					// Detail position 4 becomes code 5 in the confirm handler, which then requires
					// editSubCategoriaInfo to be filled.
					if (position == 4)
					{
						editSubCategoriaInfo.setVisibility(View.VISIBLE);
						textSubCategoriaDescricaoInfo.setVisibility(View.VISIBLE);
					}
					else
					{
						editSubCategoriaInfo.setVisibility(View.GONE);
						textSubCategoriaDescricaoInfo.setVisibility(View.GONE);
					}
				}
				else if (spinnerSubCategoriaOcorrencia.getSelectedItemId() == 2)
				{
					// For the third detail list the free-text option is position 3, which the
					// confirm handler sees as code 4.
					if (position == 3)
					{
						editSubCategoriaInfo.setVisibility(View.VISIBLE);
						textSubCategoriaDescricaoInfo.setVisibility(View.VISIBLE);
					}
					else
					{
						editSubCategoriaInfo.setVisibility(View.GONE);
						textSubCategoriaDescricaoInfo.setVisibility(View.GONE);
					}
				}
				else if (spinnerSubCategoriaOcorrencia.getSelectedItemId() == 3)
				{
					// Same rule as sub-category 0: position 4 opens the free text, matching the
					// code-5 check in the confirm handler.
					if (position == 4)
					{
						editSubCategoriaInfo.setVisibility(View.VISIBLE);
						textSubCategoriaDescricaoInfo.setVisibility(View.VISIBLE);
					}
					else
					{
						editSubCategoriaInfo.setVisibility(View.GONE);
						textSubCategoriaDescricaoInfo.setVisibility(View.GONE);
					}
				}
				else
				{
					// Sub-category positions without a detail list (1 and above 3) never show the
					// free-text input.
					editSubCategoriaInfo.setVisibility(View.GONE);
					textSubCategoriaDescricaoInfo.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Cancelable, so Back or a touch outside closes the dialog without reporting anything to
		// the activity.
		return new AlertDialog.Builder(getActivity())
				.setTitle("Ocorrência")
				.setView(dialogView)
				.setCancelable(true)
				.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Cancelling closes the dialog and calls nothing on the activity.
						dialog.cancel();
					}
				})
				.create();	
	}
	
	@Override
    public void onStart() {
        // getButton only returns a button once the dialog has been created and shown, which
        // happens inside super.onStart.
        super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
        AlertDialog d = (AlertDialog) getDialog();
        // Without a dialog there is no confirm button to wire, so nothing is done.
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            // A View.OnClickListener set directly on the button replaces AlertDialog's own
            // handler, which would close the dialog after every click. The dialog then closes only
            // through the dismiss() below.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	// Set by any failed required-field check; it decides between reporting and
                	// showing the toast.
                	boolean erro = false;
                	
                	// These are still zero-based positions here; the shift to codes comes after
                	// the description is built.
                	int idCategoria = (int)spinnerCategoriaOcorrencia.getSelectedItemId();
                	int idSubCategoria = (int)spinnerSubCategoriaOcorrencia.getSelectedItemId();
                	int idOrigemDestino = (int)spinnerOrigemDestino.getSelectedItemId();
                	int idTipoRota = (int)spinnerTipoRota.getSelectedItemId();
                	int idTipoMalote = (int)spinnerTipoMalote.getSelectedItemId();
                	// Stays 0 unless the category is 0 and the sub-category is at position 0, 2 or
                	// 3, the only cases with a detail list.
                	int idSubCategoriaInfo = 0;
                	// Stays empty unless the detail's free-text option was chosen and filled in.
                	String subCategoriaDescricao = "";
                	String descricao = "";
                	
                	// Category position 1 with sub-category 0 joins the labels of the ticked
                	// boxes, each followed by ";". For example, ticking the first and the last box
                	// gives "<first label>;<last label>;". No ticks gives an empty string, which
                	// is not rejected.
                	if (idCategoria == 1)
                	{
                		if (idSubCategoria == 0)
                		{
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
                		}
                		else
                		{
                			descricao = editDescricao.getText().toString();
                		}
                	}
                	else{
                		// Every other category takes the typed description as is, empty or not.
                		descricao = editDescricao.getText().toString();
                	}
                	
                	
        			// Every selector moves from its zero-based position to a one-based code, so
        			// category position 0 becomes 1 and position 2 becomes 3. All the checks below
        			// use these codes.
        			idCategoria++;
        			idSubCategoria++;
        			idOrigemDestino++;
        			idTipoRota++;
        			idTipoMalote++;
        			
        			if (idCategoria == 1)//MALOTE
        			{
        				// Sub-category codes 1, 3 and 4 match positions 0, 2 and 3, which load the
        				// three detail lists in the sub-category listener.
        				if (idSubCategoria == 1)//DANIFICADO
        				{
        					// Detail position 4 becomes 5, the free-text option of this list,
        					// which is the only value that requires text.
        					idSubCategoriaInfo = (int)spinnerSubCategoriaInfo.getSelectedItemId()+1;
        					
        					if (idSubCategoriaInfo == 5)
        					{
        						// Only a completely empty field fails; a field holding just spaces
        						// is accepted as the detail description.
        						if (!editSubCategoriaInfo.getText().toString().equals(""))
        							subCategoriaDescricao = editSubCategoriaInfo.getText().toString();
        						else
        						{
        							// setError marks the field in the dialog, and the toast below
        							// tells the user what went wrong.
        							editSubCategoriaInfo.setError("Preenchimento Obrigatório");
        							erro = true;
        						}
        					}
        				}
        				else if (idSubCategoria == 3)//LACRE
        				{
        					// In this list the free-text option is position 3, which becomes code
        					// 4.
        					idSubCategoriaInfo = (int)spinnerSubCategoriaInfo.getSelectedItemId()+1;
        					
        					if (idSubCategoriaInfo == 4)
        					{
        						if (!editSubCategoriaInfo.getText().toString().equals(""))
        							subCategoriaDescricao = editSubCategoriaInfo.getText().toString();
        						else
        						{
        							editSubCategoriaInfo.setError("Preenchimento Obrigatório");
        							erro = true;
        						}
        					}
        						
        				}
        				else if (idSubCategoria == 4)//VISOR
        				{
        					// This list uses the same rule as the first: position 4 becomes code
        					// 5, which requires the text.
        					idSubCategoriaInfo = (int)spinnerSubCategoriaInfo.getSelectedItemId()+1;
        					
        					if (idSubCategoriaInfo == 5)
        					{
        						if (!editSubCategoriaInfo.getText().toString().equals(""))
        							subCategoriaDescricao = editSubCategoriaInfo.getText().toString();
        						else
        						{
        							editSubCategoriaInfo.setError("Preenchimento Obrigatório");
        							erro = true;
        						}
        					}
        						
        				}
        				
        				
        			}
        			
        			
        			// Each category zeroes the selector it hides: category 2 has no route type,
        			// and category 3 has no bag type. The values of the hidden spinners are not
        			// sent.
        			if (idCategoria == 2)
        				idTipoRota = 0;
        			else if (idCategoria == 3)
        				idTipoMalote = 0;
        			
        			// For category 2, codes 2 and 3 move up by one. Position 1 (code 2) is sent as
        			// 3, and position 2 (code 3) as 4.
        			if (idCategoria == 2 && (idSubCategoria == 2 || idSubCategoria == 3))
        				idSubCategoria++;
        			
                	
                	// The activity only receives the codes when every required field is filled;
                	// otherwise the dialog stays open with the current entry.
                	if (!erro)
                	{
                		((InserirOcorrencia)getActivity()).doPositiveClick(idCategoria,
                				idSubCategoria,
                				idOrigemDestino,
                				idTipoRota,
                				idTipoMalote,
                				descricao,
                				idSubCategoriaInfo,
                				subCategoriaDescricao);
                		// Closes the dialog only after the activity has taken the values.
                		dismiss();
                	}
                	else
                	{
                		// Shown on top of the field error so the user knows why Confirmar did not
                		// close the dialog.
                		Toast.makeText(getActivity(), "Preencha as informações corretamente", Toast.LENGTH_SHORT).show();
                	}
                }
            });
        }
    }
	
}
