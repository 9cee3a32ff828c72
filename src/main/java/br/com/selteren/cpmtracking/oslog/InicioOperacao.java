/*
 * Start-of-shift screen. Its single button sends the stored numCel, idExp and idEntregador to the
 * server in InicioTrabalhoTask. When the answer has confirma "1", the idFolha returned by the
 * server is saved, Index is opened and this screen finishes. Any other outcome leaves the user
 * here with a toast so the start can be retried.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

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
import org.json.JSONException;
import org.json.JSONObject;

public class InicioOperacao extends Activity {

	private Button btnInicioOperacao;
	private String numCel;
	private String idExp;
	/**
	 * Read from preferences with a default of 0, which is still sent when the key was never
	 * stored.
	 */
	private int idEntregador;
	private SharedPreferences settings;
	
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inicio_operacao);
		
		settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");
		idEntregador = settings.getInt("idEntregador", 0);
		
		btnInicioOperacao = (Button) findViewById(R.id.btnInicioOperacao);
		
		btnInicioOperacao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each click starts a separate task and request.
				new InicioTrabalhoTask().execute(numCel,idExp);
				
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		// fecha o diálogo com a tela, antes que a tarefa tente fechá-lo numa janela destruída
		if(dialog != null) dialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Runs on the background thread and returns "ok" or "erro"; only a confirmed answer writes
	 * anything to preferences.
	 */
	private String inicioTrabalho(String numCel, String idExp){
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("numCel", numCel));
		qparams.add(new BasicNameValuePair("idExp", idExp));
		qparams.add(new BasicNameValuePair("idEntregador", String.valueOf(idEntregador)));
		
		JSONObject json;
		try {

			String url = "https://"+getString(R.string.urlDominio)+getString(R.string.pathMobile)+"syncInicioFolha.php";
			
			HttpPost httppost = new HttpPost(url);

			httppost.setEntity(new UrlEncodedFormEntity(qparams, HTTP.UTF_8));


			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse resp = httpclient.execute(httppost);


			HttpEntity ent = resp.getEntity();


			String text = EntityUtils.toString(ent);
			Log.d("response syncInicioFolha", text);
			json = new JSONObject(text);
			if(json.getString("confirma").equals("1")){

				SharedPreferences shared = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), MODE_PRIVATE);
				SharedPreferences.Editor ed = shared.edit();
				// getInt throws JSONException when idFolha is missing or not a number, and nothing
				// is stored in that case.
				ed.putInt("idFolha", json.getInt("idFolha"));
				// commit is synchronous, so idFolha is saved before onPostExecute starts Index,
				// which reads it in onCreate.
				ed.commit();
				
				return "ok";
			}else{
				return "erro";
			}


		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "erro";
		} catch (IOException e) {
			e.printStackTrace();

			return "erro";
		} catch (JSONException e) {
			e.printStackTrace();

			return "erro";
		}
	}
	
	private class InicioTrabalhoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			dialog = ProgressDialog.show(InicioOperacao.this, "Aguarde...", "Enviando dados.", true, true);
		}

		@Override
		protected String doInBackground(String... params) {

			return inicioTrabalho(params[0],params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// dialog is the one set in onPreExecute of this same task.
			dialog.dismiss();
			if(result.equals("ok")){
				Toast.makeText(InicioOperacao.this, "Trabalho iniciado.", Toast.LENGTH_LONG).show();
				// Index is started first and this screen is then finished, so Back from Index does
				// not return to the start screen.
				startActivity(new Intent(InicioOperacao.this, Index.class));
				finish();
			}else{
				Toast.makeText(InicioOperacao.this, "Erro ao iniciar trabalho. Tente Novamente", Toast.LENGTH_LONG).show();
			}

		}

	}
	
	
	
}
