/*
 * Shows the return malotes stored for a Banco from the Intent and tracks which of them are
 * checked, keeping their numbers as strings too. carregaLista fills the list, the total count and
 * both tracking lists, starting with every malote of the bank checked. checkMalote adds or removes
 * one malote by number. The finish button passes the Banco and the number list to
 * FinalizarMalotesBanco and closes this screen; it is enabled only while at least one malote is
 * checked.
 */
package br.com.selteren.cpmtracking.oslog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.selteren.cpmtracking.oslog.adapter.ListaMalotesBancoAdapter;
import br.com.selteren.cpmtracking.oslog.bean.Banco;
import br.com.selteren.cpmtracking.oslog.bean.MaloteDevolucao;
import br.com.selteren.cpmtracking.oslog.model.MaloteDevolucaoModel;

import java.util.ArrayList;
import java.util.List;

public class ListaMalotesBanco extends ActionBarActivity {

	private Banco banco;
	private Button btnFinalizarLeitura;
	private ListView lv;
	private List<MaloteDevolucao> malotes;
	/**
	 * Replaced in carregaLista by a fresh query, so this empty list lasts only until onCreate
	 * loads the screen.
	 */
	private List<MaloteDevolucao> malotesChecked = new ArrayList<MaloteDevolucao>();
	/**
	 * Holds malote numbers in order of addition; this list is what the finish button sends on.
	 */
	private ArrayList<String> malotesString = new ArrayList<String>();
	private TextView textMalotesTotal;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_malotes_banco);

		banco = (Banco) getIntent().getSerializableExtra("banco");
		getSupportActionBar().setTitle(banco.getNomeBanco());

		btnFinalizarLeitura = (Button) findViewById(R.id.btnFinalizarLeitura);
		lv = (ListView) findViewById(R.id.listMalotes);
		textMalotesTotal = (TextView) findViewById(R.id.textMalotesTotal);

		btnFinalizarLeitura.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(ListaMalotesBanco.this,
						FinalizarMalotesBanco.class).putExtra("banco",
						banco).putStringArrayListExtra("malotesString", malotesString));
				finish();

			}
		});

		carregaLista();

	}

	public void carregaLista() {

		malotes = MaloteDevolucaoModel.getMaloteDevolucaoBanco(this,
				banco);
		// A second query rather than a copy of malotes, so removing from the checked list leaves
		// the displayed list intact.
		malotesChecked = MaloteDevolucaoModel.getMaloteDevolucaoBanco(
				this, banco);
		
		for (MaloteDevolucao mal : malotes) {
			malotesString.add(mal.getNumMalote());
		}
		

		lv.setAdapter(new ListaMalotesBancoAdapter(this, malotes));
		textMalotesTotal.setText(malotes.size() + "");

		if (malotesChecked.size() > 0) {
			btnFinalizarLeitura.setEnabled(true);
		} else {
			btnFinalizarLeitura.setEnabled(false);
		}

	}


	/**
	 * Looks the malote up by its upper-cased number. Checking appends it to both lists; unchecking
	 * removes each checked entry with the same id and, per match, removes the given number once
	 * from the string list.
	 */
	public void checkMalote(String numMalote, boolean isChecked) {

		MaloteDevolucao malote = MaloteDevolucaoModel
				.getMaloteDevolucaoByNumMalote(this, numMalote.toUpperCase());
		
		
		if (isChecked) {
			malotesChecked.add(malote);
			malotesString.add(malote.getNumMalote());
		} else {
			for (int i = 0; i < malotesChecked.size(); i++) {
				if (malote.get_id() == malotesChecked.get(i).get_id()) {
					MaloteDevolucao mlt = malotesChecked.remove(i);
					malotesString.remove(numMalote);
					Log.d("removeu", "objeto: " + mlt.getNumMalote());
				}
			}
		}
		
		// Same rule as in carregaLista: with zero checked malotes the finish button is disabled.
		if (malotesChecked.size() > 0) {
			btnFinalizarLeitura.setEnabled(true);
		} else {
			btnFinalizarLeitura.setEnabled(false);
		}

	}

}
