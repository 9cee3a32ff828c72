/*
 * Lists the occurrences recorded for one Ponto received in the launching Intent and lets the user
 * add or delete them. The add button opens an OcorrenciaDialog carrying the same Ponto, and
 * doPositiveClick hands a set of values to registrarOcorrencia, which builds and stores an
 * Ocorrencia and then rebuilds the list through carregaLista. A long press remembers the pressed
 * item in ocorrenciaSelecionada and registers the list for the context menu. That menu's delete
 * action removes the remembered item and reloads. The list is reloaded on every onResume, so
 * returning to this screen shows the stored state.
 */
package br.com.selteren.cpmtracking.oslog;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.adapter.ListaOcorrenciaAdapter;
import br.com.selteren.cpmtracking.oslog.bean.Ocorrencia;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.OcorrenciaModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InserirOcorrencia extends ActionBarActivity {

	private Ponto ponto;
	private Button btnInserirOcorrencia;
	private Button btnFinalizarOcorrencia;
	private ListView lv;
	private List<Ocorrencia> ocorrencias;
	/**
	 * Set only by the long-press listener; the delete action reads it, so it must come from the
	 * long press that opened the menu.
	 */
	private Ocorrencia ocorrenciaSelecionada;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inserir_ocorrencia);

		// The Ponto extra is required, since the title line below reads its name straight away.
		ponto = (Ponto) getIntent().getSerializableExtra("ponto");
		getSupportActionBar().setTitle(ponto.getNomeBanco());

		btnInserirOcorrencia = (Button) findViewById(R.id.btnInserirOcorrencia);
		btnFinalizarOcorrencia = (Button) findViewById(R.id.btnFinalizarOcorrencia);
		lv = (ListView) findViewById(R.id.listaOcorrencias);

		btnInserirOcorrencia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle args = new Bundle();
				args.putSerializable("ponto", ponto);
				OcorrenciaDialog ocorrenciaDialog = new OcorrenciaDialog();
				ocorrenciaDialog.setArguments(args);
				ocorrenciaDialog.show(getSupportFragmentManager(),
						"Ocorrência Ponto");

			}
		});

		btnFinalizarOcorrencia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means occurrences changed while the screen was
		// paused appear on return.
		carregaLista();
	}

	public void carregaLista() {

		ocorrencias = OcorrenciaModel.listaOCorrenciasByPonto(this, ponto);
		lv.setAdapter(new ListaOcorrenciaAdapter(this, ocorrencias));
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view,
					int position, long id) {

				ocorrenciaSelecionada = (Ocorrencia) lv.getAdapter().getItem(
						position);
				// Registering before returning false lets the list's own long-press handling open
				// the menu built in onCreateContextMenu on this same press.
				registerForContextMenu(lv);

				return false;
			}
		});

	}
	
	public void registrarOcorrencia(int idCategoria, int idSubCategoria, int idOrigemDestino,
			int idTipoRota, int idTipoMalote, String descricao, int subCategoriaInfo, String subCategoriaDescricao){
		
		// Timestamp of 14 digits: day, month, four-digit year, hour, minute and second with no
		// separators.
		String dtLeitura = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());

		Ocorrencia ocorrencia = new Ocorrencia();
		ocorrencia.setIdPonto((int)ponto.getIdMovimentacao());
		ocorrencia.setIdCategoria(idCategoria);
		ocorrencia.setIdSubCategoria(idSubCategoria);
		ocorrencia.setIdOrigemDestino(idOrigemDestino);
		ocorrencia.setIdTipoRota(idTipoRota);
		ocorrencia.setIdTipoMalote(idTipoMalote);
		ocorrencia.setDescricao(descricao);
		ocorrencia.setDtLeitura(dtLeitura);
		
		// Sub-category info is attached only for a positive id; zero or below leaves both fields
		// at their defaults.
		if(subCategoriaInfo > 0){
			ocorrencia.setIdSubCategoriaInfo(subCategoriaInfo);
			ocorrencia.setDescricaoSubCategoriaInfo(subCategoriaDescricao);
		}
		
		long insereOc = OcorrenciaModel.inserir(this, ocorrencia);
		
		// Any insert result below 1 counts as failure, and the list is reloaded in either case.
		if(insereOc >= 1){
			Toast.makeText(this, "Ocorrência registrada com sucesso", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "Ocorrência não registrada, tente novamente", Toast.LENGTH_SHORT).show();
		}
		
		carregaLista();
		
		
	}

	public void doPositiveClick(int idCategoria, int idSubCategoria, int idOrigemDestino,
			int idTipoRota, int idTipoMalote, String descricao, int subCategoriaInfo, String subCategoriaDescricao) {
		registrarOcorrencia(idCategoria, idSubCategoria, idOrigemDestino,
				idTipoRota, idTipoMalote, descricao,subCategoriaInfo,subCategoriaDescricao);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_ocorrencia, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean result = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.actionExcluir:
			// Deletes by the id saved on long press rather than by the menu info.
			OcorrenciaModel.deletarById(this, ocorrenciaSelecionada.get_id());
			carregaLista();
			result = true;
			break;

		default:
			result = super.onContextItemSelected(item);
			break;
		}

		return result;

	}

}
