/*
 * Runs the delivery screen for one point, where the bags expected there are checked off by
 * scanning or typing their numbers. A bag counts as delivered when its row moves from situation 1
 * to 5 with a read time and this point's movement id. carregaLista shows the delivered bags and
 * the delivered-versus-expected counts, and it enables finishing only when the two counts match.
 * Finishing hands the same point to ColetaMalotes, so collection at that point follows delivery.
 */
package br.com.selteren.cpmtracking.oslog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.adapter.ListaMalotesAdapter;
import br.com.selteren.cpmtracking.oslog.bean.Malote;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.MaloteModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EntregaMalotes extends ActionBarActivity {
    private ListView lv;
    private List<Malote> malotes;
    private Ponto ponto;
    private Button btnIniciarLeitura;
    private Button btnFinalizarLeitura;
    /**
     * Bag last long-pressed in the list; the context-menu actions act on it.
     */
    private Malote maloteSelecionado;
    private TextView textMalotesLidos;
    private TextView textMalotesTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.entrega_malotes);

        // The "ponto" extra is required, since its name sets the title and it feeds every query
        // below.
        ponto = (Ponto)getIntent().getSerializableExtra("ponto");
        getSupportActionBar().setTitle(ponto.getNomeBanco());

        btnIniciarLeitura = (Button) findViewById(R.id.btnIniciarLeitura);
        btnFinalizarLeitura = (Button) findViewById(R.id.btnFinalizarLeitura);
        textMalotesLidos =(TextView) findViewById(R.id.textMalotesLidos);
        textMalotesTotal =(TextView) findViewById(R.id.textMalotesTotal);
        lv = (ListView) findViewById(R.id.listMalotes);
        
        btnIniciarLeitura.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                IntentIntegrator.initiateScan(EntregaMalotes.this);
            }
        });

        btnFinalizarLeitura.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
            	
            	Intent iFinalizar = new Intent(EntregaMalotes.this, ColetaMalotes.class).putExtra("ponto", ponto);
    			EntregaMalotes.this.startActivity(iFinalizar);
            	// Finishing removes this screen, so Back from collection does not return to
            	// delivery.
            	EntregaMalotes.this.finish();
            }
        });
    }
    protected void onResume(){
		super.onResume();
		carregaLista();
    }

    public void carregaLista(){
		// Lists this point's delivery bags that are already delivered (situation 5).
		malotes = MaloteModel.getMalotesTipoSituacao(this, ponto, "E", 5);
		
		lv.setAdapter(new ListaMalotesAdapter(this, malotes));

	    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	        public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
	            	maloteSelecionado = (Malote)lv.getAdapter().getItem(pos);
	            	registerForContextMenu(lv);
	            	// Returning false keeps the long click unconsumed, so the registered context
	            	// menu still opens.
	            	return false;
	        }
	    });

		// All delivery bags for this point, read or not, give the expected total.
		List <Malote> malotesTotal = MaloteModel.getMalotesPontoTipo(this, ponto, "E");
		
		textMalotesLidos.setText(""+ malotes.size());
		textMalotesTotal.setText(""+ malotesTotal.size());
		
		// Example: 3 read of 5 expected keeps finishing disabled, and 5 of 5 enables it. With no
		// expected bags, 0 equals 0, so finishing is enabled.
		if(malotes.size() == malotesTotal.size()){
			btnFinalizarLeitura.setEnabled(true);
		}else{
			btnFinalizarLeitura.setEnabled(false);
		}	

	}
    
    public void registrarMalote(String numMalote){
    	Malote maloteConfere = null;
    	long retornoLeitura = 0;
		
		// The number is uppercased before lookup; a null result leads to the not-found toast
		// below.
		maloteConfere = MaloteModel.getMaloteNaoLidoByNumMalote(this, ponto, numMalote.toUpperCase());
		Log.d("maloteConfere", numMalote);
		if(maloteConfere != null){
            // Only situation 1 is marked delivered; any other situation writes nothing and shows
            // no toast.
            if(maloteConfere.getSituacao() == 1){
            	String dtLeitura = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
            	
            	maloteConfere.setDtLeitura(dtLeitura);
            	maloteConfere.setSituacao(5);
	        	maloteConfere.setIdMovimentacao(ponto.getIdMovimentacao());

	        	// The update is keyed by id, so the row found above is the one changed; 1 or more
	        	// rows means success.
	        	retornoLeitura = MaloteModel.atualizarByIdMalote(this, maloteConfere);
	        	if(retornoLeitura >= 1){
	        		Toast.makeText(this, "Leitura feita com sucesso", Toast.LENGTH_SHORT).show();
	        	}else{
	            	Toast.makeText(this, "Malote não entregue, tente novamente", Toast.LENGTH_SHORT).show();
	        	}
            }
		}
		else{
			Toast.makeText(this, "Não existe malote com o número: " + numMalote+ " para ser entregue neste ponto" , Toast.LENGTH_SHORT).show();
		}
		
		// Reloads in every case, which also refreshes the counts and the finish button.
		carregaLista();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){

		switch(requestCode){
		case IntentIntegrator.REQUEST_CODE:
			// A cancelled scan is ignored; otherwise the scanned text is checked against the
			// expected bags.
			if(resultCode != RESULT_CANCELED){
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				if(scanResult != null){
					String retornoLeitura = scanResult.getContents();
					Log.d("retornoLeitura", retornoLeitura);
					registrarMalote(retornoLeitura);
				}
			}
			break;
		default:
			
			break;
		}
		
	}
	
	public void doPositiveClick(String numMalote) {
		registrarMalote(numMalote);
	}
	
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.malote_entrega, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case R.id.actionInserirManual:
			
			Bundle args1 = new Bundle();
			// The manual-entry dialog starts with an empty number.
			args1.putString("numMalote", "");
			MaloteEntregaDialog maloteDialog = new MaloteEntregaDialog();
			maloteDialog.setArguments(args1);
            //Mostra o Dialog ao usuário
			maloteDialog.show(getSupportFragmentManager(), "Num. Malote");
			return true;
		case R.id.actionMalotesNaoLidos:
			Bundle args = new Bundle();
            // The point goes to the dialog as a serialized argument.
            args.putSerializable("ponto", ponto);
            
            MalotesNaoLidosDialogFragment dialog = new MalotesNaoLidosDialogFragment();
            dialog.setArguments(args);
            //Mostra o Dialog ao usuário
            dialog.show(getSupportFragmentManager(), "Malotes não lidos");
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.malote_ocorrencia, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){	
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()){
			case R.id.actionDeletar:
	
				// Removing a delivery keeps the row but returns it to unread, with no read time,
				// situation 1 and no occurrence. It then counts as expected but not read.
				maloteSelecionado.setDtLeitura("");
				maloteSelecionado.setSituacao(1);
				maloteSelecionado.setCodOcorrencia(0);
					
				MaloteModel.atualizarByNumMalote(this, maloteSelecionado);
				carregaLista();
				
				return true;
			case R.id.actionOcorrencia:
				Bundle args = new Bundle();
				args.putSerializable("malote", maloteSelecionado);
				MaloteEntregaOcorrenciaDialog ocorrenciaDialog = new MaloteEntregaOcorrenciaDialog();
				ocorrenciaDialog.setArguments(args);
				ocorrenciaDialog.show(getSupportFragmentManager(), "Ocorrência Malote");
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}
	
	public void doPositiveClick(Malote malote, int codOcorrencia, int codOrigemDestino, int codTipoRota, int codTipoMalote) {
		
		// Saves the occurrence code on the bag by its number, then reloads so the list shows it.
		malote.setCodOcorrencia(codOcorrencia);
		MaloteModel.atualizarByNumMalote(this, malote);		
		carregaLista();
	}

}
