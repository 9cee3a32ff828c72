/*
 * Lists the stored Rota records and opens LerVeiculo with the tapped route passed under "rota".
 * Each time the activity resumes, SyncRotasTask posts numCel and idExp to the server in the
 * background and replaces the stored routes with the returned ones. Back on the UI thread it calls
 * carregaLista, which shows whatever is in the database. A menu action starts the same sync by
 * hand.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.adapter.ListaRotaAdapter;
import br.com.selteren.cpmtracking.oslog.bean.Rota;
import br.com.selteren.cpmtracking.oslog.model.RotaModel;

import java.io.IOException;
import java.util.ArrayList;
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

public class ListaRotas extends Activity {

	/**
	 * Routes currently shown; only carregaLista sets this, on the UI thread, and the click
	 * listener reads it to pick the tapped route.
	 */
	private List<Rota> rotas;
	private ListView lv;
	private SharedPreferences settings;
	/**
	 * Progress dialog shared between onPreExecute and onPostExecute of the sync task.
	 */
	private ProgressDialog dialog;
	private String numCel;
	/**
	 * Read once in onCreate from the settings preferences, with an empty string when nothing is
	 * stored, and sent with every sync.
	 */
	private String idExp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_rotas);
		
		settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");
		
		lv = (ListView) findViewById(R.id.listRotas);

	}

	
	/**
	 * Reloads the routes from the database and rebinds the adapter. The listener reads the field
	 * at click time, so a position always indexes the list that was just bound.
	 */
	public void carregaLista(){
		rotas = RotaModel.getRotas(this);
		lv.setAdapter(new ListaRotaAdapter(this, rotas));
		
		lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                startActivity(new Intent(ListaRotas.this, LerVeiculo.class).putExtra("rota", rotas.get(position)));
            }
        });
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Syncing here rather than in onCreate means that coming back from LerVeiculo or any other
		// screen refreshes the routes every time.
		new SyncRotasTask().execute();
		
	}
	
	/**
	 * Background part of the sync: returns the stored routes after a successful exchange, or null
	 * on an HTTP or JSON failure. The local rotas variable is separate from the field.
	 */
	public List<Rota> syncRotas(String numCel){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("numCel", numCel));
        params.add(new BasicNameValuePair("idExp", idExp));
                
        String responseString = null;
        List<Rota> rotas = null;
               
        try {
        	String url = "https://" + getString(R.string.urlDominio) +
					getString(R.string.pathMobile) + "buscaRoteiros.php";
			
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
                       
            responseString = EntityUtils.toString(entity);
            // The connection manager is shut down once the body has been read into a string.
            client.getConnectionManager().shutdown();
            Log.d("response Usuario", responseString);
            
            JSONObject json = new JSONObject(responseString);
            
            // A missing "dadosRoteiro" key makes getString throw JSONException, so the method
            // returns null and the stored routes stay as they were.
            if (json.getString("dadosRoteiro") != null) {
                JSONArray jArray = json.getJSONArray("dadosRoteiro");
                List<Rota> rotasServidor = new ArrayList<Rota>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    Rota rota = new Rota();
                    
                    rota.setIdRota(json_data.getLong("idRoteiro"));                    
                    rota.setNomeRota(json_data.getString("nomeRoteiro"));                    
                    // Every route coming from the server starts in situation 1.
                    rota.setSituacao(1);
                   
                    
                    rotasServidor.add(rota);
                    
                }
                // as rotas gravadas só são trocadas depois de lida a resposta inteira
                RotaModel.deletarTodos(this);
                for (Rota rota : rotasServidor) {
                    RotaModel.insere(this, rota);
                }
            }
            // Read back from the database, so the result reflects what was actually stored.
            rotas = RotaModel.getRotas(this);
            
                       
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
		
		return rotas;
		
	}
	
	
	
	class SyncRotasTask extends AsyncTask<Void, Void, List<Rota>> {
		@Override
		protected void onPreExecute() {
			// Cancelable dialog: Back closes it but the task keeps running, and onPostExecute
			// still dismisses it and reloads the list.
			dialog = ProgressDialog.show(ListaRotas.this, "Aguarde",
					"Sincronizando dados.", true, true);
			super.onPreExecute();
		}
		@Override
		protected List<Rota> doInBackground(Void... params) {
			return syncRotas(numCel);
		}
		@Override
		protected void onPostExecute(List<Rota> result) {			
			super.onPostExecute(result);
			dialog.dismiss();
			// A null result from syncRotas means failure, and the list is still filled from the
			// routes already stored.
			if (result == null) {
				Toast.makeText(ListaRotas.this, "Erro ao sincronizar. Tente Novamente", Toast.LENGTH_LONG).show();
			}
			carregaLista();
		}

	}
		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	 getMenuInflater().inflate(R.menu.rota, menu);
	 
	 return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	 boolean result;
	 switch (item.getItemId()) {
	 case R.id.actionSincronizar:
		 
		 // Same task that onResume starts.
		 new SyncRotasTask().execute();
		 result = true;
		break;
	
	
	default:
		result = super.onOptionsItemSelected(item);
		break;
	}
	return result;
	}
		
	
}
