/*
 * Shows the route points held in the local store and lets the user start or continue a point, or
 * file an occurrence against one. It also fetches points and their pouches from a server and
 * collects GPS fixes. Tapping a point that has not arrived opens a dialog; dismiss then stamps the
 * arrival, connects the location client and, after a six-second Timer delay, FinalizaTask opens
 * the next screen. Occurrences come back through doPositiveClick, sometimes through an extra
 * confirmation step. FinalizaOcorrenciaTask writes them after the same delay, sends a broadcast
 * and closes the activity. The fields ponto, latitude, longitude, dialog and timer carry state
 * between these callbacks, so the dialog and timer must be set before a task runs.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.adapter.ListaMovimentacaoAdapter;
import br.com.selteren.cpmtracking.oslog.bean.Malote;
import br.com.selteren.cpmtracking.oslog.bean.Ocorrencia;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.MaloteModel;
import br.com.selteren.cpmtracking.oslog.model.OcorrenciaModel;
import br.com.selteren.cpmtracking.oslog.model.PontoModel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own dialog listener (dismiss and cancel) and as the callback target of the Play
 * services location client, so GPS fixes arrive in onLocationChanged on this instance.
 */
public class ListaMovimentacao extends FragmentActivity implements DialogInterface, GooglePlayServicesClient.ConnectionCallbacks,GooglePlayServicesClient.OnConnectionFailedListener, LocationListener{
	
	private ListView lv;
	private List<Ponto> pontos;
	/**
	 * Holds the point last tapped or long-pressed. dismiss, FinalizaTask and onLocationChanged
	 * read it later, so a tap must come before those.
	 */
	private Ponto ponto;
	/**
	 * Id of the point whose arrival has been recorded, or 0 when there is none. carregaLista
	 * recomputes it on each call.
	 */
	private long idMovimentacao = 0;
	private ProgressDialog dialog;
	private Timer timer;
	/**
	 * syncMovimentacao sets this to 99 when the server answers with confirma 99 and resets it to 0
	 * otherwise. SyncMalotesTask.onPostExecute reads it after the sync returns.
	 */
	private int confirma = 0;
	private String numCel, idExp;
	private SharedPreferences settings;
	private int idFolha = 0;
	private Ponto pontoSelecionado;
	private Boolean servicesAvailable = false;
	
	// Google Location
    private LocationRequest mLocationRequest;
    private LocationClient mLocationClient;
    private boolean mInProgress;
    /**
     * Both intervals are 1000 * 60 = 60000 ms, so fixes are requested about once a minute.
     */
    private static final long UPDATE_INTERVAL = 1000 * 60;
    private static final long FASTEST_INTERVAL = 1000 * 60;
    /**
     * Latest fix as decimal text, written by onLocationChanged. It is null until the first fix,
     * and FinalizaOcorrenciaTask copies it into points.
     */
    private String latitude;
	private String longitude;
	
	//Atributos para Ocorrencia
	private int ocoIdCategoria;
	/**
	 * These oco fields hold occurrence data from doPositiveClick while the confirmation dialog is
	 * open, so confirmaInoperancia can replay them later.
	 */
	private int ocoIdSubCategoria;
	private int ocoIdTipoMalote;
	private int ocoIdOrigemDestino;
	private String ocoDescricao;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_movimentacao);
		
		// Device number, idExp and idFolha come from the settings preferences. A missing key falls
		// back to an empty string or 0, and all three are sent to the server in syncMovimentacao.
		settings = getSharedPreferences(this.getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");
		idFolha = settings.getInt("idFolha", 0);
		
		lv = (ListView)findViewById(R.id.listPontos);
		
		// Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the update interval to 60 seconds
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        // Set the fastest update interval to 60 seconds
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        
        servicesAvailable = servicesConnected();
        
        // The client is created here but only connected later, in dismiss, doPositiveClick or
        // confirmaInoperancia. As a result, setUpLocationClientIfNeeded finds it non-null and does
        // nothing.
        mLocationClient = new LocationClient(this, this, this);
        
        setUpLocationClientIfNeeded();
	}
	
	public void carregaLista(){
		// The loop keeps the id of the last point in list order whose arrival date is non-empty.
		// That id marks the point in progress; if no point has arrived it stays 0.
		pontos = PontoModel.getPontosLeitura(this);
		idMovimentacao = 0;
		for(Ponto pontoConfere: pontos){
			if(!pontoConfere.getDtChegada().equals("")){
				idMovimentacao = pontoConfere.getIdMovimentacao(); 
			}
		}
		// A new adapter and new listeners are set on every call, which happens on each onResume
		// and after each sync.
		lv.setAdapter(new ListaMovimentacaoAdapter(this, pontos));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
				// Tap handling has three cases: no point in progress, the tapped point is the one
				// in progress, or another point is in progress, which only shows a toast.
				ponto = pontos.get(index);
				
				// Verifica se um ponto ja esta em andamento
				if (idMovimentacao == 0) { // Nao existe ponto em andamento
					// Verifica se o ponto ja foi dado baixa
					if (ponto.getDtChegada().equals("")) {
						// Only a point with an empty arrival date reaches this dialog. The arrival
						// itself is stamped later in dismiss.
						ChegadaDialogFragment dialog = new ChegadaDialogFragment();
						dialog.show(getSupportFragmentManager(), "Confirmar Chegada");
					} else {
						// An arrived point with idMovimentacao 99999999 opens KmFinal only when it
						// is the only point listed; otherwise the tap does nothing. Any other
						// arrived point opens EntregaMalotes.
						if (ponto.getIdMovimentacao() == 99999999) {
							if (pontos.size() == 1) {
								startActivity(new Intent(ListaMovimentacao.this, KmFinal.class).putExtra("ponto", ponto));
								finish();
							}
						} else {
							startActivity(new Intent(ListaMovimentacao.this, EntregaMalotes.class).putExtra("ponto", ponto));
							finish();
						}
					}

					// Ja existe um ponto que foi dada chegada, entao
					// continua no ponto em andamento
				} else if (idMovimentacao == ponto.getIdMovimentacao()) {
					// Same routing as for an arrived point above, applied to the point already in
					// progress.
					if (ponto.getIdMovimentacao() == 99999999) {
						if (pontos.size() == 1) {
							startActivity(new Intent(ListaMovimentacao.this, KmFinal.class).putExtra("ponto", ponto));
							finish();
						}
					} else {
						startActivity(new Intent(ListaMovimentacao.this, EntregaMalotes.class)
								.putExtra("ponto", ponto));
						finish();
					}

					// Ha um ponto em andamento e ainda nao foi dada baixa
					// nele
				} else {
					Toast.makeText(ListaMovimentacao.this,
							"Já existe um ponto em andamento. finalize antes de iniciar outro.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Listener no clique longo
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {				
				//Get the position
				pontoSelecionado = (Ponto) lv.getAdapter().getItem(position);
				
				// Both fields take the long-pressed item. pontoSelecionado feeds the occurrence
				// dialog, and ponto is what onLocationChanged updates once the location client is
				// connected.
				ponto = (Ponto) lv.getAdapter().getItem(position);
				
				// The list is registered for a context menu on this long press. Returning false
				// leaves the event unconsumed, so the list goes on to show that menu.
				registerForContextMenu(lv);
				
				return false;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		carregaLista();
	}
	
	/**
	 * Runs on the SyncMalotesTask background thread. It posts the ids of local points, applies the
	 * server's deletions and new points with their pouches to the local store, and returns the
	 * reloaded points. It returns null when the request or the JSON parsing fails.
	 */
	public List<Ponto> syncMovimentacao(String numCel){
		
		// If getPontos returns null, jsonPontos stays null and is still added as the pontos
		// parameter.
		List<Ponto> pontos = PontoModel.getPontos(this);
		String jsonPontos = null;
		
		if(pontos!=null){
			
			try{
				JSONArray jArray = new JSONArray();
				
				for(Ponto ponto:pontos){
					// Points with idMovimentacao 99999999 are left out. For example, local ids 10,
					// 11 and 99999999 give {"pontos":[{"idMov":10},{"idMov":11}]}.
					if(ponto.getIdMovimentacao()!=99999999){
						JSONObject jObject =  new JSONObject();
						jObject.put("idMov", ponto.getIdMovimentacao());
						jArray.put(jObject);
					}
				}
				
				JSONObject jsonMulti = new JSONObject();
				jsonMulti.put("pontos", jArray);
				
				jsonPontos = "" + jsonMulti;
			}catch(JSONException e){
				e.printStackTrace();
			}	
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("numCel",numCel));
		params.add(new BasicNameValuePair("idExp",idExp));
		params.add(new BasicNameValuePair("pontos",jsonPontos));
		params.add(new BasicNameValuePair("idFolha",idFolha+""));
		
		try {
			// The URL is built from two string resources plus the script name, always over HTTPS.
			String url = "https://"+getString(R.string.urlDominio)+getString(R.string.pathMobile)+"buscaMovimentacao_v3.php";
			
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpClient client = new DefaultHttpClient();
			// The whole response body is read as one string. Network errors land in the
			// IOException catch and make the method return null.
			String responseString = EntityUtils.toString(client.execute(post)
					.getEntity());
			Log.d("response Usuario", responseString);
			
			// confirma is reset before parsing so a 99 from an earlier sync does not persist. Any
			// response that carries confirma skips all local changes, and only the value "99" sets
			// the flag.
			confirma=0;
			JSONObject json = new JSONObject(responseString);
			if(json.has("confirma")){
				if(json.getString("confirma").equals("99")){
					confirma = 99;
				}
			}else{
				
				// org.json getString throws JSONException when a key is absent. A response without
				// excluidos or pontos therefore stops processing and returns null, while deletions
				// already applied stay in place.
				if(json.getString("excluidos")!=null){
					JSONArray jArrayExcluidos = json.getJSONArray("excluidos");
					for(int i=0; i < jArrayExcluidos.length(); i++){
			    		   JSONObject json_data_excluido = jArrayExcluidos.getJSONObject(i);
			    		   // Each id in excluidos deletes both the stored point and the pouches
			    		   // stored under that id.
			    		   PontoModel.deletarById(this,json_data_excluido.getLong("idMov"));
			    		   MaloteModel.deletarByIdRomaneio(this, json_data_excluido.getLong("idMov"));
			    	   }
				}
				
				if(json.getString("pontos")!=null){
			    	   JSONArray jArray = json.getJSONArray("pontos"); 
			    	   for(int i=0; i < jArray.length(); i++){
			    		   JSONObject json_data = jArray.getJSONObject(i);
			    		   
			    		   // Each server point starts with empty arrival and departure dates,
			    		   // which carregaLista reads as not yet arrived.
			    		   Ponto ponto = new Ponto();
			    		   ponto.setIdMovimentacao(json_data.getLong("idMov"));
			    		   ponto.setNomeBanco(json_data.getString("nomeBanco"));
			    		   ponto.setNomeAgencia(json_data.getString("nomeAgencia"));
			    		   ponto.setNumBanco(json_data.getString("numBanco"));
			    		   ponto.setNumAgencia(json_data.getString("numAgencia"));
			    		   ponto.setIdBanco(json_data.getInt("idBanco"));
			    		   ponto.setIdAgencia(json_data.getInt("idAgencia"));
			    		   ponto.setEnderecoAgencia(json_data.getString("enderecoAgencia"));
						   ponto.setConfVisor(json_data.getString("confVisor"));
			    		   ponto.setSituacao(json_data.getInt("situacao"));
			    		   ponto.setHorario(json_data.getString("horario"));
			    		   ponto.setSysId(json_data.getString("sysId"));
			    		   ponto.setDtChegada("");
			    		   ponto.setDtSaida("");
			    		   
			    		   // Points already stored locally are skipped entirely, so their pouches
			    		   // are not inserted again and their local dates are left as they are.
			    		   if(PontoModel.getPonto(this,ponto)==null){
			    			   PontoModel.insere(this, ponto);
			    			   
			    			   if(json_data.getString("malotes")!=null){
			    				   JSONArray jArray2 = json_data.getJSONArray("malotes");
			    				   for(int j=0; j < jArray2.length(); j++){
			    					   JSONObject json_data2 = jArray2.getJSONObject(j);
			    					   
			    					   Malote malote = new Malote();
			    					   malote.set_id(json_data2.getInt("idMalote"));
			    					   malote.setIdMovimentacao(ponto.getIdMovimentacao());
			    					   malote.setNumMalote(json_data2.getString("numMalote"));
			    					   malote.setNumLacre(json_data2.getString("numLacre"));
			    					   // Each new pouch starts with situacao 1 and an empty read
			    					   // date.
			    					   malote.setSituacao(1);
			    					   malote.setTipoEntregaColeta(json_data2.getString("tipoMalote"));
			    					   malote.setDtLeitura("");
			    					   
			    					   MaloteModel.insere(this, malote);
			    					   // A pouch of type C sets the point's coleta flag and type E
			    					   // sets entrega; any other type sets neither.
			    					   if(malote.getTipoEntregaColeta().equals("C")){
			    						   ponto.setColeta(1);
			    					   } else if (malote.getTipoEntregaColeta().equals("E")){
			    						   ponto.setEntrega(1);
			    					   }
			    				   }
			    			   }
			    			   
			    			   // The point is written a second time only when a flag was set,
			    			   // because insere ran before the pouches were read.
			    			   if(ponto.getColeta()==1||ponto.getEntrega()==1){
			    				   PontoModel.atualizar(this, ponto);
			    			   }
			    		   }
			    	   }
		    	}
			}
	    	// On success the field pontos is replaced with every stored point, not just the
	    	// reading list that carregaLista loads.
	    	this.pontos = PontoModel.getPontos(this);	   
			return this.pontos;
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.movimentacao, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean value =  false;
		switch (item.getItemId()) {
		case R.id.actionSincronizar:
			// The sync runs off the UI thread in SyncMalotesTask, which reloads the list when it
			// finishes.
			new SyncMalotesTask().execute();
			value = true;
			break;
		default:
			value = super.onOptionsItemSelected(item);
		}
		
		return value;
	}
	//--------------ocorrencia---------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    getMenuInflater().inflate(R.menu.ocorrencia, menu);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
	            .getMenuInfo();
	    boolean value = false;
	    switch (item.getItemId()) {
	        case R.id.actionOcorrencia:
	        	Bundle args = new Bundle();
	    		// The point saved by the long press is passed to the occurrence dialog as a
	    		// serializable argument.
	    		args.putSerializable("ponto", pontoSelecionado);
	    		OcorrenciaPontoDialog ocorrenciaDialog = new OcorrenciaPontoDialog();
	    		ocorrenciaDialog.setArguments(args);
	    		ocorrenciaDialog.show(getSupportFragmentManager(), "Ocorrência Ponto");
	            value = true;
	            break;
	        default:
	            value = super.onContextItemSelected(item);
	    }
	    return value;
	}
	
	/**
	 * Sub-category 102 is not processed at once. Its data is parked in the oco fields and a
	 * confirmation dialog is shown, then confirmaInoperancia resumes from there. Any other
	 * sub-category shows a progress dialog, starts the location client and schedules
	 * FinalizaOcorrenciaTask.
	 */
	public void doPositiveClick(Ponto ponto, int idCategoria,
			int idSubCategoria, int idOrigemDestino, int idTipoMalote,
			String descricao) {
		if(idSubCategoria == 102){
			ocoIdCategoria = idCategoria;
			ocoIdSubCategoria = idSubCategoria;
			ocoIdOrigemDestino = idOrigemDestino;
			ocoIdTipoMalote = idTipoMalote;
			ocoDescricao = descricao;
			pontoSelecionado = ponto;
			
			ConfirmaInoperanciaDialogFragment inoperanciaDialog = new ConfirmaInoperanciaDialogFragment();
			inoperanciaDialog.show(getSupportFragmentManager(), "Alerta");
		}else{
			dialog = ProgressDialog.show(this, "Aguarde", "Sincronizando dados.",	true, false);
			
			if (!mLocationClient.isConnected()||!mLocationClient.isConnecting()&&!mInProgress)
			{
				mInProgress = true;
		        mLocationClient.connect();
			}
			
			timer = new Timer();
			// The 6000 ms delay gives the location client time to connect and deliver a fix before
			// the task copies latitude and longitude into the point. If no fix has arrived by
			// then, whatever those fields hold is used.
			timer.schedule(new FinalizaOcorrenciaTask(ponto, idCategoria, idSubCategoria, idOrigemDestino, idTipoMalote, descricao),6000);
		}
		
	}
	
	//---------- click sim e nao no dialog chegada---------
	@Override
	public void dismiss() {
		// Shows an indeterminate, non-cancelable progress dialog that FinalizaTask closes.
		dialog = ProgressDialog.show(this, "Aguarde", "Sincronizando dados.",
				true, false);

		// registra a chegada caso ainda nao tenha sido registrada
		if (ponto.getDtChegada().equals("")) {
			// The arrival is stored before the delay, so carregaLista treats this point as in
			// progress even if the activity closes before FinalizaTask runs.
			String dtLeitura = new SimpleDateFormat("ddMMyyyyHHmmss")
					.format(new Date());
			ponto.setDtChegada(dtLeitura);
			ponto.setCodOcorrencia(0);

			PontoModel.atualizar(this, ponto);
		}
		
		if (!mLocationClient.isConnected()||!mLocationClient.isConnecting()&&!mInProgress)
		{
			mInProgress = true;
	        mLocationClient.connect();
		}
		
		timer = new Timer();
		// FinalizaTask runs once after 6000 ms on the Timer thread and opens the next screen for
		// ponto.
		timer.schedule(new FinalizaTask(), 6000);
	}
	
	/**
	 * Called once sub-category 102 is confirmed. It replays the values parked by doPositiveClick,
	 * so doPositiveClick must have run first, then follows the same delayed path.
	 */
	public void confirmaInoperancia(){
		
		Log.d("ponto", pontoSelecionado + "");
		Log.d("idCategoria", ocoIdCategoria + "");
		Log.d("idSubCategoria", ocoIdSubCategoria + "");
		Log.d("idOrigemDestino", ocoIdOrigemDestino + "");
		Log.d("idTipoMalote", ocoIdTipoMalote + "");
		Log.d("descricao", ocoDescricao + "");
		
		//Chama Ocorrencia sem dialog com idSubCategoria = 102
		
		dialog = ProgressDialog.show(this, "Aguarde", "Sincronizando dados.",	true, false);
		
		if (!mLocationClient.isConnected()||!mLocationClient.isConnecting()&&!mInProgress)
		{
			mInProgress = true;
	        mLocationClient.connect();
		}
		
		timer = new Timer();
		timer.schedule(new FinalizaOcorrenciaTask(pontoSelecionado, ocoIdCategoria, ocoIdSubCategoria, ocoIdOrigemDestino, ocoIdTipoMalote, ocoDescricao),6000);
	}
	
	@Override
	public void cancel() {
		
	}
	//---------- classe finalizar ----------------
	class FinalizaOcorrenciaTask extends TimerTask{
		/**
		 * The constructor copies its arguments into these fields, so the task uses the values from
		 * the moment it was scheduled.
		 */
		Ponto ponto;
		int idCategoria;
		int idSubCategoria;
		int idOrigemDestino;
		int idTipoMalote;
		String descricao;
		
		public FinalizaOcorrenciaTask(Ponto mPonto, int mIdCategoria, int mIdSubCategoria, int mIdOrigemDestino, int mIdTipoMalote, String mDescricao){
			ponto = mPonto;
			idCategoria = mIdCategoria;
			idSubCategoria = mIdSubCategoria;
			idOrigemDestino = mIdOrigemDestino;
			idTipoMalote = mIdTipoMalote;
			descricao = mDescricao;
		}
		
		@Override
		public void run() {
			// Cancelling the shared timer stops it after this single run; each schedule call site
			// creates a fresh Timer.
			timer.cancel();
			
			if(idSubCategoria == 102){
				
				//Numero de Agencias a ser considerado
				List<Ponto> pontosOcorrencia = PontoModel.getPontosLeitura(ListaMovimentacao.this);
				// Agency numbers of all reading points except 99999999 are joined with commas. For
				// example, agencies 0012, 0034 and 0056 give "0012,0034,0056", which is appended
				// to the description after a space.
				String agencias = "";
				for(Ponto pontoOcorrencia:pontosOcorrencia){
					if(pontoOcorrencia.getIdMovimentacao()!=99999999){
						if(agencias.equals("")){
							agencias = pontoOcorrencia.getNumAgencia();
						}else{
							agencias = agencias + "," + pontoOcorrencia.getNumAgencia();
						}
					}
				}
				String dtChegada = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());

				//Atualiza a data da chegada e saida do Ponto e situacao = 50
				ponto.setDtChegada(dtChegada);
				// The chosen point gets the same timestamp as arrival and departure, situacao 50,
				// the sub-category as its occurrence code, and the last fix as both start and end
				// position.
				ponto.setSituacao(50);
				ponto.setDtSaida(dtChegada);
				ponto.setCodOcorrencia(idSubCategoria);
				ponto.setLatitude(latitude);
				ponto.setLongitude(longitude);
				ponto.setLatitudeInicio(latitude);
				ponto.setLongitudeInicio(longitude);

				PontoModel.atualizar(ListaMovimentacao.this, ponto);
				
				//Registra Ocorrencia
				Ocorrencia ocorrencia = new Ocorrencia();
				// The point id is narrowed from long to int for the occurrence record.
				ocorrencia.setIdPonto((int) ponto.getIdMovimentacao());
				ocorrencia.setIdCategoria(idCategoria);
				ocorrencia.setIdSubCategoria(idSubCategoria);
				ocorrencia.setIdOrigemDestino(idOrigemDestino);
				ocorrencia.setIdTipoMalote(idTipoMalote);
				ocorrencia.setDescricao(descricao + " " + agencias);
				ocorrencia.setDtLeitura(dtChegada);

				// The other points are marked only when inserir returns 1 or more; otherwise only
				// the failure toast follows.
				if (OcorrenciaModel.inserir(ListaMovimentacao.this, ocorrencia) >= 1) {
					// Toasts are posted to the UI thread because this code runs on the Timer
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Ocorrência registrada com sucesso",
									Toast.LENGTH_SHORT).show();
						}
					});

					//Aplica a mesma ocorrencia aos demais pontos
					for (Ponto pontoOcorrencia : pontosOcorrencia) {
						// Every other reading point, skipping 99999999 and the chosen point, gets
						// the same code, timestamps and position, with nome and rg cleared.
						if (pontoOcorrencia.getIdMovimentacao() != 99999999&&pontoOcorrencia.getIdMovimentacao()!=ponto.getIdMovimentacao()) {
							pontoOcorrencia.setCodOcorrencia(idSubCategoria);
							pontoOcorrencia.setNome("");
							pontoOcorrencia.setRg("");
							
							pontoOcorrencia.setSituacao(50);
							pontoOcorrencia.setDtChegada(dtChegada);
							pontoOcorrencia.setDtSaida(dtChegada);
							
							pontoOcorrencia.setLatitude(latitude);
							pontoOcorrencia.setLongitude(longitude);
							pontoOcorrencia.setLatitudeInicio(latitude);
							pontoOcorrencia.setLongitudeInicio(longitude);

							PontoModel.atualizar(ListaMovimentacao.this, pontoOcorrencia);
						}
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Ocorrência não registrada, tente novamente", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}else{
				// Other sub-categories update only the chosen point and store the description
				// unchanged.
				String dtChegada = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
				
				// atualiza a data da chegada
				ponto.setDtChegada(dtChegada);
				ponto.setSituacao(50);
				ponto.setDtSaida(dtChegada);
				ponto.setLatitude(latitude);
				ponto.setLongitude(longitude);
				ponto.setLatitudeInicio(latitude);
				ponto.setLongitudeInicio(longitude);

				ponto.setCodOcorrencia(idSubCategoria);
				PontoModel.atualizar(ListaMovimentacao.this, ponto);
				
				//Registra Ocorrencia
				Ocorrencia ocorrencia = new Ocorrencia();
				ocorrencia.setIdPonto((int) ponto.getIdMovimentacao());
				ocorrencia.setIdCategoria(idCategoria);
				ocorrencia.setIdSubCategoria(idSubCategoria);
				ocorrencia.setIdOrigemDestino(idOrigemDestino);
				ocorrencia.setIdTipoMalote(idTipoMalote);
				ocorrencia.setDescricao(descricao);
				ocorrencia.setDtLeitura(dtChegada);

				if (OcorrenciaModel.inserir(ListaMovimentacao.this, ocorrencia) >= 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Ocorrência registrada com sucesso",
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Ocorrência não registrada, tente novamente", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			// envia os pontos
			Intent intentEnviaPontosBroadcast = new Intent();
			// The action is the projectPackage resource plus ".EnviaPontosBroadcast". It is sent
			// after either branch, whether or not the insert succeeded.
			intentEnviaPontosBroadcast.setAction(getResources().getString(R.string.projectPackage)+".EnviaPontosBroadcast");
			sendBroadcast(intentEnviaPontosBroadcast);
			// dialog must be the progress dialog shown by doPositiveClick or confirmaInoperancia;
			// after closing it the activity finishes.
			dialog.dismiss();
			
			finish();
		}			
	}
	
	class FinalizaTask extends TimerTask{

		@Override
		public void run() {
			// Routes ponto the same way as an arrived point in the tap handler. A 99999999 point
			// with other points still listed only closes the progress dialog and stays on this
			// screen.
			timer.cancel();
			dialog.dismiss();
			if (ponto.getIdMovimentacao() == 99999999) {
				if (pontos.size() == 1) {
					startActivity(new Intent(ListaMovimentacao.this, KmFinal.class).putExtra("ponto", ponto));
					finish();
				}
			} else {
				startActivity(new Intent(ListaMovimentacao.this, EntregaMalotes.class).putExtra("ponto", ponto));
				finish();
			}
		}		
	}
	
	class SyncMalotesTask extends AsyncTask<Void, Void, List<Ponto>>{

		@Override
		protected void onPreExecute() {
			// The progress dialog goes into the shared dialog field, replacing any earlier
			// reference, and onPostExecute closes it.
			dialog = ProgressDialog.show(ListaMovimentacao.this, "Aguarde", "Sincronizando dados.", true, false);
			super.onPreExecute();
		}

		@Override
		protected List<Ponto> doInBackground(Void... params) {
			// syncMovimentacao also sets confirma, which onPostExecute reads after this returns.
			return syncMovimentacao(numCel);
		}

		@Override
		protected void onPostExecute(List<Ponto> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A confirma of 99 shows its message and skips the reload. Otherwise a null result
			// shows an error toast, and the list is reloaded either way.
			if(confirma == 99){
				Toast.makeText(ListaMovimentacao.this, "É necessário finalizar a jornada de trabalho do dia anterior antes de iniciar uma nova.", Toast.LENGTH_LONG).show();
			}else{
				if(result == null){
					Toast.makeText(ListaMovimentacao.this, "Erro ao sincronizar. Tente Novamente", Toast.LENGTH_LONG).show();
				}
				carregaLista();
			}
		}
	}
	
	//GPS
	private boolean servicesConnected()
    {
        // Check that Google Play services is available
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode)
        {
            // Returns true only when Play services reports SUCCESS; onCreate stores the result in
            // servicesAvailable.
            Log.d("GooglePlay Services", "avaliable");
            return true;
        }
        else
        {
            Log.d("GooglePlay Services", "unavaliable");
            return false;
        }
    }
	
	private void setUpLocationClientIfNeeded()
    {
        // Creates a client only when none exists. Because onCreate has already built one, this
        // call leaves it as is.
        if (mLocationClient == null)
        {
            mLocationClient = new LocationClient(this, this, this);
        }
    }
	
	@Override
	public void onLocationChanged(Location location)
	{
		// Each fix updates the start position of the current ponto, saved at once through
		// PontoModel. It also updates the latitude and longitude fields that
		// FinalizaOcorrenciaTask reads.
		ponto.setLatitudeInicio(location.getLatitude() + "");
		ponto.setLongitudeInicio(location.getLongitude() + "");
		latitude = location.getLatitude() + "";
		longitude = location.getLongitude() + "";
		PontoModel.atualizar(this, ponto);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// Updates are requested only after the client connects, using the one-minute,
		// high-accuracy request built in onCreate, with this activity as the listener.
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}

	@Override
	public void onDisconnected()
	{
	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    // The client connected in dismiss or doPositiveClick is only disconnected here, so
	    // onLocationChanged keeps receiving fixes until the activity is destroyed.
	    mLocationClient.disconnect();
	}
}
