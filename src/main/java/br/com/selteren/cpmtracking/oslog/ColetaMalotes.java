/*
 * Runs the collection screen for one pickup point. Bags that are scanned or typed in are stored as
 * collection records (type "C", situation 5) and listed back. The point arrives as the "ponto"
 * extra and supplies both the title and the movement id stamped on each bag. Every change (scan,
 * manual entry, seal, occurrence, deletion) writes through MaloteModel and then calls
 * carregaLista, so the list follows the database. Context-menu actions and seal callbacks act on
 * maloteSelecionado, which only a long click sets, so they depend on an item having been
 * long-pressed first.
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
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.adapter.ListaMalotesAdapter;
import br.com.selteren.cpmtracking.oslog.bean.Malote;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.MaloteModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ColetaMalotes extends ActionBarActivity {
    private ListView lv;
    private List<Malote> malotes;
    private Ponto ponto;
    private Button btnIniciarLeitura;
    private Button btnFinalizarLeitura;
    /**
     * Bag last long-pressed in the list, and the target of every context-menu and seal action. It
     * stays null until the first long click.
     */
    private Malote maloteSelecionado;
    private Malote maloteGlobal;
    /**
     * Request code that marks the return from NumLacreActivity in onActivityResult.
     */
    private final static int NUM_LACRE_REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coleta_malotes);

        // The point is dereferenced right away and again on every later reload, so this screen
        // cannot work without the "ponto" extra.
        ponto = (Ponto)getIntent().getSerializableExtra("ponto");
        getSupportActionBar().setTitle(ponto.getNomeBanco());

        btnIniciarLeitura = (Button) findViewById(R.id.btnIniciarLeitura);
        btnFinalizarLeitura = (Button) findViewById(R.id.btnFinalizarLeitura);
        lv = (ListView) findViewById(R.id.listMalotes);

        btnIniciarLeitura.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // Opens the barcode scanner; the code comes back through onActivityResult under
                // IntentIntegrator.REQUEST_CODE.
                IntentIntegrator.initiateScan(ColetaMalotes.this);
            }
        });

        btnFinalizarLeitura.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
            	
            	Intent iFinalizar = new Intent(ColetaMalotes.this, FinalizarMovimentacao.class).putExtra("ponto", ponto);
            	ColetaMalotes.this.startActivity(iFinalizar);
            	// Finishing removes this screen from the back stack, so Back from the next screen
            	// does not return to collection.
            	ColetaMalotes.this.finish();
            }
        });
    }
    protected void onResume(){
		super.onResume();
		// Reloading on every resume picks up rows changed while another screen or dialog was in
		// front.
		carregaLista();
    }

    public void carregaLista(){
		// Only this point's collection bags that are already read (type "C", situation 5) are
		// listed.
		malotes = MaloteModel.getMalotesTipoSituacao(this, ponto, "C", 5);
		
		lv.setAdapter(new ListaMalotesAdapter(this, malotes));

	    // The listener is set again on each reload and replaces the previous one, so only one is
	    // ever active.
	    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	        public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
	        			
	            	maloteSelecionado = (Malote)lv.getAdapter().getItem(pos);
	            	registerForContextMenu(lv);
	            	// Returning false leaves the long click unconsumed, so the list goes on to
	            	// open the context menu registered just above.
	            	return false;
	        }
	    });
	}
    
    public void registrarMalote(String numMalote){
    	long retornoLeitura = 0;
    	// Only 20-character codes are accepted; any other length gets the rejection toast and
    	// nothing is written.
    	if(numMalote.length() == 20){
	    	Malote malote = new Malote();
	    	// Read time is 14 digits in local time: day, month, year, hour, minute, second.
	    	String dtLeitura = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
	    	
	    	malote.setDtLeitura(dtLeitura);
	    	// The number is stored uppercased, so a code scanned in lower case and one typed in
	    	// upper case become the same number.
	    	malote.setNumMalote(numMalote.toUpperCase());
	    	malote.setIdMovimentacao(ponto.getIdMovimentacao());
	    	malote.set_id(0);
	    	malote.setTipoEntregaColeta("C");
	    	malote.setSituacao(5);
	    	
	    	retornoLeitura = MaloteModel.insere(this, malote);
	    	// A return of 1 or more counts as stored, and 0 or less gets the retry toast; the list
	    	// is reloaded either way.
	    	if(retornoLeitura >= 1){
	    		Toast.makeText(this, "Leitura feita com sucesso", Toast.LENGTH_SHORT).show();
	    	}else{
	        	Toast.makeText(this, "Malote não recebido, tente novamente", Toast.LENGTH_SHORT).show();
	    	}
	    	
	    	carregaLista();
    	}
    	else{
    		Toast.makeText(this, "Malote não recebido, número fora do padrão. Tente novamente", Toast.LENGTH_SHORT).show();
    	}
    }
    
    public void registraLacre(Malote malote, String numLacre){
    	long retorno = 0;
    	malote.setNumLacre(numLacre);
    	retorno = MaloteModel.atualizarByNumMaloteDtLeitura(this, malote);
    	// A result of 1 or more means the seal was saved; the list reloads in both cases.
    	if(retorno >=1){
    		Toast.makeText(this, "Lacre inserido com sucesso", Toast.LENGTH_SHORT).show();
    	}
    	else{
    		Toast.makeText(this, "Lacre não inserido, tente novamente", Toast.LENGTH_SHORT).show();
    	}
      	carregaLista();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
			case IntentIntegrator.REQUEST_CODE:
				// A cancelled scan is ignored; otherwise the parsed contents go through the same
				// 20-character check as a typed number.
				if(resultCode != RESULT_CANCELED){
					IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
					if(scanResult != null){
						String retornoLeitura = scanResult.getContents();
						Log.d("retornoLeitura", retornoLeitura);
						registrarMalote(retornoLeitura);
					}
				}
				break;
			case NUM_LACRE_REQUEST_CODE:
				// A return from the seal scanner only reloads the list, whatever its result code.
				carregaLista();
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Treats a number passed in from a dialog exactly like a scanned one, including the length
	 * check.
	 */
	public void doPositiveClick(String numMalote) {
		registrarMalote(numMalote);
	}
	
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.malote, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case R.id.actionInserirManual:
			MaloteColetaDialog maloteDialog = new MaloteColetaDialog();
            //Mostra o Dialog ao usuário
			maloteDialog.show(getSupportFragmentManager(), "Num. Malote");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.malote_context, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
			
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
			switch(item.getItemId()){
				
			case R.id.actionLacre:
	            //instancia do DialogFragment
	            LacreDialogFragment dialog = new LacreDialogFragment();
	            //Mostra o Dialog ao usuário
	            dialog.show(getSupportFragmentManager(), "Inserir Lacre");
	            
				return true;
			case R.id.actionDeletar:

				// Deletes the long-pressed collection record and reloads, without asking for
				// confirmation.
				MaloteModel.deletarColetaUnica(this, maloteSelecionado);
				carregaLista();
				
				return true;
			case R.id.actionOcorrencia:
				// The selected bag travels to the occurrence dialog as a serialized argument.
				Bundle args = new Bundle();
				args.putSerializable("malote", maloteSelecionado);
				MaloteColetaOcorrenciaDialog ocorrenciaDialog = new MaloteColetaOcorrenciaDialog();
				ocorrenciaDialog.setArguments(args);
				ocorrenciaDialog.show(getSupportFragmentManager(), "Ocorrência Malote");
				return true;
			default:
				return super.onContextItemSelected(item);
			}
	}
	
	/**
	 * Applies the occurrence code, persists the bag keyed by its number, then reloads the list.
	 */
	public void doPositiveClick(Malote malote, int codOcorrencia, int codOrigemDestino, int codTipoRota, int codTipoMalote) {
		
		malote.setCodOcorrencia(codOcorrencia);
		MaloteModel.atualizarByNumMalote(this, malote);		
		carregaLista();
	}

	public void lacreManual() {
        //instancia do DialogFragment
        NumLacreDialog numLacreDialog = new NumLacreDialog();
        //Mostra o Dialog ao usuário
        numLacreDialog.show(getSupportFragmentManager(), "Num. Lacre");
	}

	/**
	 * Scans the seal for the long-pressed bag in NumLacreActivity; the return is handled under
	 * NUM_LACRE_REQUEST_CODE.
	 */
	public void lacreCodigoDeBarras() {
		Intent iLacre = new Intent(this, NumLacreActivity.class);
		iLacre.putExtra("maloteParam", maloteSelecionado);
		this.startActivityForResult(iLacre, NUM_LACRE_REQUEST_CODE);
				
	}

	/**
	 * Applies the seal number to whichever bag was last long-pressed.
	 */
	public void lacrePositivo(String numLacre) {
		registraLacre(maloteSelecionado, numLacre);
	}
}
