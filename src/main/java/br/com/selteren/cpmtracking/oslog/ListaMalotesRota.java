/*
 * Shows the MaloteRota records of one Rota, received in the launching Intent under "rota", and
 * lets the user mark them by barcode scan or by a typed number. On creation SyncMalotesTask runs
 * syncMalotes off the UI thread. syncMalotes posts the locally stored ids to the server, deletes
 * the ids returned as removed and inserts new ones in situation 1, and onPostExecute then calls
 * carregaLista. A scan returns through onActivityResult to registrarMalote, which moves a matching
 * situation-1 record to situation 5 and reloads the list. The finish button is enabled only when
 * the situation-5 count equals the route's total count.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.adapter.ListaMalotesRotaAdapter;
import br.com.selteren.cpmtracking.oslog.bean.MaloteRota;
import br.com.selteren.cpmtracking.oslog.bean.Rota;
import br.com.selteren.cpmtracking.oslog.model.MaloteRotaModel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaMalotesRota extends ActionBarActivity {
	
	/**
	 * Records of this route in situation 5, as loaded by carregaLista; this is the list the
	 * adapter shows.
	 */
	private List<MaloteRota> malotes;
	private ListView lv;
	private SharedPreferences settings;
	private ProgressDialog dialog;
	/**
	 * Read once in onCreate from the settings preferences, with an empty string when nothing is
	 * stored, and sent with every sync.
	 */
	private String numCel;
	private String idExp;
	/**
	 * The launching Intent must carry a serializable Rota under "rota", because onCreate reads its
	 * name at once and the sync, the counters and the dialogs all depend on it.
	 */
	private Rota rota;
	private TextView textMalotesLidos;
	private TextView textMalotesTotal;
	private Button btnIniciarLeitura;
	private Button btnFinalizarLeitura;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_malotes_rota);
		
		settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");
		
		rota = (Rota) getIntent().getSerializableExtra("rota");
		
		getSupportActionBar().setTitle(rota.getNomeRota());
		
		btnIniciarLeitura = (Button) findViewById(R.id.btnIniciarLeitura); 
		btnFinalizarLeitura = (Button) findViewById(R.id.btnFinalizarLeitura);
		textMalotesLidos = (TextView) findViewById(R.id.textMalotesLidos);
		textMalotesTotal = (TextView) findViewById(R.id.textMalotesTotal);
		lv = (ListView) findViewById(R.id.listMalotes);
		
		btnIniciarLeitura.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts a scan, whose outcome comes back in onActivityResult under
				// IntentIntegrator.REQUEST_CODE.
				IntentIntegrator.initiateScan(ListaMalotesRota.this);
				
				
			}
		});
		
		btnFinalizarLeitura.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the same route on and finishes this screen, so Back from the next screen
				// does not return here.
				startActivity(new Intent(ListaMalotesRota.this, FinalizarMalotesRota.class).putExtra("rota", rota));
				finish();
				
			}
		});
		
		// Sync runs on each creation, and the list is first filled when the task completes,
		// whether or not the sync succeeded.
		new SyncMalotesTask().execute();
		
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			
		
	}
	
	/**
	 * Reloads from the local database: the list and the read counter use the situation-5 records,
	 * and the total counter uses every record of the route. It touches views, so it must run on
	 * the UI thread, as it does from registrarMalote and from the task's onPostExecute.
	 */
	public void carregaLista(){
		malotes = MaloteRotaModel.getMaloteRotaSituacao(this,rota, 5);
		lv.setAdapter(new ListaMalotesRotaAdapter(this, malotes));
		
		List<MaloteRota> malotesRotaTotal = MaloteRotaModel.getMaloteRotas(this,rota);
		
		textMalotesLidos.setText("" + malotes.size() );
		textMalotesTotal.setText("" + malotesRotaTotal.size() );
		
		// Finish follows the counts: 3 of 5 keeps it disabled and 5 of 5 enables it, and a route
		// with no records gives 0 of 0, which also enables it.
		if(malotes.size() == malotesRotaTotal.size()){
			btnFinalizarLeitura.setEnabled(true);
		}else{
			btnFinalizarLeitura.setEnabled(false);
		}
		
	}
	
	public void registrarMalote(String numMalote){
		
		// The number is uppercased before the lookup, so "ab12" and "AB12" find the same stored
		// number, while the miss toast shows the number as it was given.
		MaloteRota maloteConfere = MaloteRotaModel.getMaloteRotaNaoLidoByNumMalote(this, numMalote.toUpperCase());
		
		if(maloteConfere != null){
			Log.d("idMalote", maloteConfere.get_id() + "");
			
			// Only a situation-1 record is changed; a match in any other situation gets no toast
			// but still reloads the list.
			if(maloteConfere.getSituacao() == 1){
				// Read time as 14 digits with no separators: two-digit day, two-digit month,
				// four-digit year, then 24-hour hour, minutes and seconds, in the device's default
				// time zone.
				String dtLeitura = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
				
				maloteConfere.setDtLeitura(dtLeitura);
				maloteConfere.setSituacao(5);
				
				long returnSql = MaloteRotaModel.atualizarByIdMalote(this, maloteConfere);
				
				// The update result is taken as a row count, so zero or a negative value shows the
				// failure toast.
				if(returnSql >= 1){
					Toast.makeText(this, "Leitura feita com sucesso", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "Malote não entregue, tente novamente", Toast.LENGTH_SHORT).show();
				}
								
			}
			// Runs for every match, so the counters and the Finish button reflect the new state.
			carregaLista();
			
			
		}else{
			Toast.makeText(this, "Não existe malote com o número: "+ numMalote +" para ser entregue neste ponto", Toast.LENGTH_SHORT).show();
		}
		
		
			
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the scanner's request code is handled; a cancelled scan or a null parsed result
		// changes nothing.
		switch (requestCode) {
			case IntentIntegrator.REQUEST_CODE:
			if(resultCode != RESULT_CANCELED){
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				if (scanResult != null) {
					// handle scan result
					String retornoLeitura = scanResult.getContents();
					Log.d("retornoLeitura", retornoLeitura);
					registrarMalote(retornoLeitura);
				}
			}
			
			break;
		}
	}
	
	
	
	
	/**
	 * Runs on the background thread of SyncMalotesTask and returns "ok" on success or null on any
	 * HTTP or JSON failure. The numCel argument is sent, while idExp and the route id come from
	 * fields.
	 */
	public String syncMalotes(String numCel){
		JSONObject json;
		
		String jsonMalotes = null;
		
		List<MaloteRota> malotesRotas = MaloteRotaModel.getMaloteRotas(this, rota);
		if(malotesRotas != null){
			// Builds the body from every stored record of the route, e.g. ids 7 and 9 give
			// {"malotes":[{"idMalote":7},{"idMalote":9}]}; when the model returns null or a JSON
			// error occurs, jsonMalotes stays null.
			try{
	        	JSONArray jArray = new JSONArray();
	    		
	    		for (MaloteRota maloteRota : malotesRotas) {
	    			JSONObject jObject = new JSONObject();
	    			jObject.put("idMalote", maloteRota.get_id());
	    			
	    			jArray.put(jObject);
				}
	    		
	    		JSONObject jsonMulti = new JSONObject();
	    		jsonMulti.put("malotes", jArray);
	
	    		jsonMalotes = "" + jsonMulti;
	    		
	    	}catch(JSONException e){e.printStackTrace(); }
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("numCel", numCel));
        params.add(new BasicNameValuePair("idExp", idExp));
        params.add(new BasicNameValuePair("idRoteiro", rota.getIdRota() + ""));
        params.add(new BasicNameValuePair("malotes", jsonMalotes));
        
        String responseString = null;
               
        try {
        	// The endpoint is built from two string resources, and the form is posted encoded as
        	// UTF-8.
        	String url = "https://" + 
					getString(R.string.urlDominio) + 
					getString(R.string.pathMobile) + 
					"buscaMalotes20.php";
			
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
                       
            responseString = EntityUtils.toString(entity);
            Log.d("response Usuario", responseString);
            
            json = new JSONObject(responseString);
                        
            
            // getString throws JSONException when the key is absent, so a response without
            // "excluidos" or "dadosMalotes" lands in the catch below and the method returns null.
            // Deletes and inserts made before that point stay in the database.
            if (json.getString("excluidos") != null) {
            	JSONArray jArrayExcluidos = json.getJSONArray("excluidos");
                for (int i = 0; i < jArrayExcluidos.length(); i++) {
                    JSONObject json_data_excluido = jArrayExcluidos.getJSONObject(i);
                    // Each idMalote listed under "excluidos" is passed to
                    // MaloteRotaModel.deletarById, whatever its local situation.
                    MaloteRotaModel.deletarById(this, json_data_excluido.getLong("idMalote"));
                                        
                }
            }
            
            
            if (json.getString("dadosMalotes") != null) {
                JSONArray jArray = json.getJSONArray("dadosMalotes");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    MaloteRota maloteRota = new MaloteRota();
                    
                    maloteRota.setIdMovimentacao(json_data.getLong("idMov"));                    
                    maloteRota.set_id(json_data.getInt("idMalote"));
                    maloteRota.setNumMalote(json_data.getString("numMalote"));
                    // New records start in situation 1, the state that registrarMalote requires
                    // before it records a read.
                    maloteRota.setSituacao(1);
                    maloteRota.setIdRota(json_data.getInt("idRoteiro"));
                    maloteRota.setNumLacre(json_data.getString("numLacre"));
                    
                    // Only ids not already stored are inserted, so a record already in situation 5
                    // keeps its state and read time across syncs, and server changes to an
                    // existing record's fields are not applied.
                    if(MaloteRotaModel.getMaloteRotaByIdMalote(this, maloteRota.get_id()) == null){
                    	MaloteRotaModel.insere(this, maloteRota);
                    }
                   
                    
                }
            }
                       
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
		
		return "ok";
		
	}
	
	/**
	 * Registers a number supplied by a caller through the same path a scan takes.
	 */
	public void doPositiveClick(String numMalote) {
	    registrarMalote(numMalote);
	} 
	
		
	
	class SyncMalotesTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog is not cancelable, so the user waits on this screen until onPostExecute
			// dismisses it.
			dialog = ProgressDialog.show(ListaMalotesRota.this, "Aguarde",
					"Sincronizando dados.", true, false);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			return syncMalotes(numCel);
		}
		@Override
		protected void onPostExecute(String result) {			
			super.onPostExecute(result);
			dialog.dismiss();
			// A null result is the failure signal from syncMalotes, and the list is still reloaded
			// from local data.
			if (result == null) {
				Toast.makeText(ListaMalotesRota.this, "Erro ao sincronizar. Tente Novamente", Toast.LENGTH_LONG).show();
			}
			carregaLista();
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	 getMenuInflater().inflate(R.menu.malote_rota, menu);
	 
	 return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	 boolean result;
	 MaloteRotaDialog maloteDialog;
	 
	 switch (item.getItemId()) {
	case R.id.actionMalotesNaoLidos:
			android.support.v4.app.DialogFragment dialog;
			
			Bundle args = new Bundle();
			// The dialog fragment receives the route in its arguments under "rota".
			args.putSerializable("rota", rota);
			
			dialog = new MalotesNaoLidosRotaDialogFragment();
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "Malotes não lidos");
			result = true;
			break;
	
	 case R.id.actionSincronizar:
		 
		 // A manual resync runs the same task as onCreate.
		 new SyncMalotesTask().execute();
		 result = true;
		break;
	
	case R.id.actionInserirManual:
		// Opens the dialog for entering a number by hand.
		maloteDialog = new MaloteRotaDialog();
		maloteDialog.show(getSupportFragmentManager(), "Num. Malote");
		result = true;
		break;
	
	default:
		result = super.onOptionsItemSelected(item);
		break;
	}
	return result;
	}

}
