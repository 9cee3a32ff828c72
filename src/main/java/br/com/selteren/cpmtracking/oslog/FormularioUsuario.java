/*
 * Activates the phone by posting the entered number and password as a UTF-8 form to ativaCel.php
 * on the configured HTTPS host, from a background AsyncTask. When the JSON reply has confirma "1",
 * the number, idExp and a tracking time of "3" go into the private settings file. Any courier and
 * route arrays in the reply are then inserted through EntregadorModel and RotaModel. On success
 * the task starts LocalizacaoService and opens Login; any other outcome leaves the user on this
 * form with an error toast.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.bean.Entregador;
import br.com.selteren.cpmtracking.oslog.bean.Rota;
import br.com.selteren.cpmtracking.oslog.model.EntregadorModel;
import br.com.selteren.cpmtracking.oslog.model.RotaModel;
import br.com.selteren.cpmtracking.oslog.service.LocalizacaoService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public class FormularioUsuario extends Activity {
	private EditText editNumCel, editSenha;
	private Button btnEnviar;
	private ProgressDialog dialog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formulario_usuario);
		editNumCel = (EditText) findViewById(R.id.textNumCel);
		editSenha = (EditText) findViewById(R.id.textSenha);
		btnEnviar = (Button) findViewById(R.id.btnEnviar);
		btnEnviar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The number and password become params[0] and params[1], in that order.
				new AtivaCelTask().execute(editNumCel.getText().toString(), editSenha.getText().toString());
			}
		});
		
	}
	/**
	 * Returns "ok" or "erro"; protocol, I/O and JSON exceptions all print a stack trace and yield
	 * "erro". It does network I/O on the calling thread and is called only from doInBackground.
	 */
	private String ativaCelular(String numCel, String senha){
		String typeRetorno = "";
		//http post
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("numCel", numCel));
		params.add(new BasicNameValuePair("senha", senha));
		String url = "https://"+getString(R.string.urlDominio)+getString(R.string.pathMobile)+"ativaCel.php";
		
		try{
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			String responseString=EntityUtils.toString(client.execute(post).getEntity());
			Log.d("response Usuario", responseString);
		JSONObject json = new JSONObject(responseString);
		
		// A missing "confirma" key throws JSONException, which also ends as "erro".
		if(json.getString("confirma").equals("1")){
			SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE).edit();
			editor.putString("numCel", numCel);
			editor.putString("idExp", json.getString("idExp"));
			// Every successful activation stores the tracking time as the string "3".
			editor.putString("tempoRastreio", "3");
			editor.commit();
			// An empty string means no couriers; anything else must be an array, or getJSONArray
			// throws. Settings committed above stay saved in that case.
			if(!json.getString("dadosEntregador").equals("")){
				JSONArray jArray2 = json.getJSONArray("dadosEntregador");
				for (int j = 0; j < jArray2.length(); j++) {
					JSONObject json_data2 = jArray2.getJSONObject(j);
					Entregador entregador = new Entregador();
					entregador.set_id(json_data2.getInt("idEntregador"));
					entregador.setNome(json_data2.getString("nomeEntregador"));
					// The courier's password is read with getInt, so a non-numeric value throws
					// and the result is "erro".
					entregador.setSenha(json_data2.getInt("senha"));
					
					EntregadorModel.inserir(this, entregador);
				}
			}
			if(!json.getString("dadosRoteiro").equals("")){
				JSONArray jArray = json.getJSONArray("dadosRoteiro");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					Rota rota = new Rota();
					// Each route is created with only its id and name filled.
					rota.setIdRota(json_data.getLong("idRoteiro"));
					rota.setNomeRota(json_data.getString("nomeRoteiro"));
					
					RotaModel.insere(this, rota);
				}
			}
			
			typeRetorno = "ok";
		}else{
			typeRetorno = "erro";
		}
		
	}catch(ClientProtocolException e){
		e.printStackTrace();
		typeRetorno = "erro";
	}catch(IOException e){
		e.printStackTrace();
		typeRetorno = "erro";
	}
	catch(JSONException e){
		e.printStackTrace();
		typeRetorno = "erro";
	}
	
		return typeRetorno;
	}
	private class AtivaCelTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cancelable, and onPostExecute dismisses it before
			// checking the result.
			dialog = ProgressDialog.show(FormularioUsuario.this, "Aguarde...", "Enviando dados.", true, true);
		}
		@Override
		protected String doInBackground(String... params) {
			return  ativaCelular(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if(result.equals("ok")){
				Toast.makeText(FormularioUsuario.this, "Celular Ativado com sucesso!", Toast.LENGTH_LONG).show();
				startService(new Intent(FormularioUsuario.this, LocalizacaoService.class));
				startActivity(new Intent(FormularioUsuario.this, Login.class));
				finish();
			}else{
				Toast.makeText(FormularioUsuario.this, "Erro ao ativar. Tente Novamente", Toast.LENGTH_LONG).show();
			}
		}
		
	}
}
