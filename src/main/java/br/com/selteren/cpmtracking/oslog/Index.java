/*
 * Main screen of an open work shift. Its three buttons open the route, movement and bank screens,
 * and its options menu sends lunch start, lunch end and shift end to the server. All shift state
 * lives in the private settings preferences and is copied into fields in onCreate and again in
 * onResume. Each request runs in an AsyncTask: doInBackground calls syncAlmoco or fimTrabalho,
 * which POST form fields and read a JSON "confirma" value, and onPostExecute closes the shared
 * progress dialog and picks a toast. A confirmed shift end clears the shift keys and finishes the
 * activity.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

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
import org.json.JSONException;
import org.json.JSONObject;

public class Index extends Activity {

	/**
	 * Shared by both tasks: each onPreExecute replaces it and the matching onPostExecute dismisses
	 * it.
	 */
	private ProgressDialog dialog;
	private String numCel;
	private String idExp;
	private int idFolha;
	/**
	 * Lunch state: 0 means nothing reported, 1 started, 2 ended. syncAlmoco sets it on the
	 * background thread, and onPostExecute reads it to choose its message.
	 */
	private int almoco;
	/**
	 * Set by syncAlmoco in ddMMyyyyHHmmss form and empty until then; both are sent with the shift
	 * end.
	 */
	private String dtInicioAlmoco;
	private String dtFimAlmoco;

	private Button btnCarregarCarro;
	private Button btnEntregarMalotes;
	private Button btnDevolverMalotes;

	private SharedPreferences settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);

		settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");
		idFolha = settings.getInt("idFolha", 0);
		almoco = settings.getInt("almoco", 0);
		dtInicioAlmoco = settings.getString("dtInicioAlmoco", "");
		dtFimAlmoco = settings.getString("dtFimAlmoco", "");
		
		btnCarregarCarro = (Button) findViewById(R.id.btnCarregarCarro);
		btnEntregarMalotes = (Button) findViewById(R.id.btnEntregarMalotes);
		btnDevolverMalotes = (Button) findViewById(R.id.btnDevolverMalotes);

		btnCarregarCarro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Index.this,ListaRotas.class));
			}
		});

		btnEntregarMalotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Index.this,ListaMovimentacao.class));
			}
		});

		btnDevolverMalotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Index.this,ListaBancos.class));
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume so that values written by syncAlmoco or by other screens are
		// used by the next menu action; on the first start this repeats what onCreate read.
		settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");
		idFolha = settings.getInt("idFolha", 0);
		almoco = settings.getInt("almoco", 0);
		dtInicioAlmoco = settings.getString("dtInicioAlmoco", "");
		dtFimAlmoco = settings.getString("dtFimAlmoco", "");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.operacao, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = true;
		String dt;
		switch(item.getItemId()){
		case R.id.actionInicioAlmoco:
			// A start, type "1", is sent only while no lunch has been reported, so the state can
			// only move 0 to 1 to 2 through the menu.
			if(almoco == 0){
				// Day, month, four-digit year, 24-hour hour, minutes and seconds with no
				// separators, always 14 characters.
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
				dt = sdf.format(new Date());
				// The argument order must match the params indices in doInBackground, which passes
				// them to syncAlmoco as numCel, idFolha, tipo, idExp, dtAlmoco.
				new AlmocoTask().execute(numCel,String.valueOf(idFolha), "1", idExp, dt);
			}else{
				Toast.makeText(this, "Início de almoço já foi informado", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.actionFimAlmoco:
			if(almoco == 1){
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
				dt = sdf.format(new Date());
				// An end, type "2", is sent only after a start was stored.
				new AlmocoTask().execute(numCel,String.valueOf(idFolha), "2", idExp, dt);
			}else if(almoco == 2){
				Toast.makeText(this, "Final de almoço já foi informado", Toast.LENGTH_SHORT).show();
			}else if(almoco == 0){
				Toast.makeText(this, "é necessário informar o início do almoço", Toast.LENGTH_SHORT).show();				
			}
			break;
		
		case R.id.actionFimTrabalho:
			// Sent whatever the lunch state; lunch times that were never set go as empty strings.
			new FimTrabalhoTask().execute(numCel,String.valueOf(idFolha),idExp,dtInicioAlmoco,dtFimAlmoco);
			break;
		default:
			ok = super.onOptionsItemSelected(item); 
			break;
		}
		return ok;
	}
	
	private class AlmocoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			// Indeterminate and cancelable: a cancel only hides the dialog, while the request
			// keeps running.
			dialog = ProgressDialog.show(Index.this, "Aguarde...", "Enviando dados.", true, true);
		}

		@Override
		protected String doInBackground(String... params) {

			return syncAlmoco(params[0], params[1], params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// syncAlmoco returns "ok", "informado" or "erro".
			if(result.equals("ok")){
				// By now syncAlmoco has set almoco to the type it sent, so 1 means a confirmed
				// start and 2 a confirmed end.
				if(almoco == 1){
					Toast.makeText(Index.this, "Horário de almoço iniciado.", Toast.LENGTH_LONG).show();
				}else if(almoco == 2){
					Toast.makeText(Index.this, "Horário de almoço finalizado.", Toast.LENGTH_LONG).show();
				}
			}else if(result.equals("informado")){
				// For "informado" syncAlmoco leaves almoco unchanged, so 0 means a start was sent
				// and 1 an end.
				if(almoco == 0){
					Toast.makeText(Index.this, "Horário de início de almoço já foi informado.", Toast.LENGTH_LONG).show();
				}else if(almoco == 1){
					Toast.makeText(Index.this, "Horário de fim almoço já foi informado.", Toast.LENGTH_LONG).show();		
				}
			}else if(result.equals("erro")){
				// For "erro" syncAlmoco has still stored the sent type, so the same messages as
				// for "ok" are shown.
				if(almoco == 1){
					Toast.makeText(Index.this, "Horário de almoço iniciado.", Toast.LENGTH_LONG).show();
				}else if(almoco == 2){
					Toast.makeText(Index.this, "Horário de almoço finalizado.", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(Index.this, "Erro ao enviar dadoso. Tente Novamente", Toast.LENGTH_LONG).show();
			}

		}

	}

	private class FimTrabalhoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			dialog = ProgressDialog.show(Index.this, "Aguarde...", "Enviando dados.", true, true);
		}

		@Override
		protected String doInBackground(String... params) {

			return fimTrabalho(params[0], params[1], params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if(result.equals("ok")){
				Toast.makeText(Index.this, "Trabalho finalizado.", Toast.LENGTH_LONG).show();
				// Only after a confirmed end, by which time fimTrabalho has cleared the stored
				// shift.
				finish();
			}else{
				Toast.makeText(Index.this, "Erro ao finalizar trabalho. Tente Novamente", Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Runs on the background thread. It returns "ok" only when the server answers confirma "1";
	 * every other answer or failure gives "erro" and leaves the preferences as they were, so the
	 * shift end can be sent again.
	 */
	private String fimTrabalho(String numCel, String idFolha, String idExp, String dtInicioAlmoco, String dtFimAlmoco){
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("numCel", numCel));
		qparams.add(new BasicNameValuePair("idFolha", idFolha));
		qparams.add(new BasicNameValuePair("idExp", idExp));
		qparams.add(new BasicNameValuePair("dtAlmocoIni", dtInicioAlmoco));
		qparams.add(new BasicNameValuePair("dtAlmocoFim", dtFimAlmoco));

		
		JSONObject json;
		try {

			String url = "https://"+getString(R.string.urlDominio)+getString(R.string.pathMobile)+"syncFimFolha_v3.php";
			
			HttpPost httppost = new HttpPost(url);

			httppost.setEntity(new UrlEncodedFormEntity(qparams, HTTP.UTF_8));


			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse resp = httpclient.execute(httppost);


			HttpEntity ent = resp.getEntity();


			String text = EntityUtils.toString(ent);



			Log.d("response fimTrabalho", text);
			json = new JSONObject(text);
			// getString throws JSONException when "confirma" is missing, and that case also ends
			// as "erro".
			if(json.getString("confirma").equals("1")){

				SharedPreferences shared = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), MODE_PRIVATE);
				SharedPreferences.Editor ed = shared.edit();
				// Only the shift keys are reset; numCel and idExp stay stored for the next shift.
				ed.putInt("idFolha",0);
				ed.putInt("almoco",0);
				ed.putString("dtInicioAlmoco","");
				ed.putString("dtFimAlmoco","");
				
				// commit writes synchronously, which is acceptable on this background thread and
				// is finished before onPostExecute calls finish.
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

	// The lunch time is stored locally even when the server does not confirm it
	private String syncAlmoco(String numCel, String idFolha, String tipo, String idExp,String dtAlmoco){
		// Returns "ok" for confirma "1" and "informado" for "2". Any other answer, a network
		// failure or an unparsable body returns "erro".
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("numCel", numCel));
		qparams.add(new BasicNameValuePair("idFolha", idFolha));
		qparams.add(new BasicNameValuePair("tipo", tipo));
		qparams.add(new BasicNameValuePair("idExp", idExp));
		qparams.add(new BasicNameValuePair("dtAlmoco", dtAlmoco));
		
		JSONObject json;
		try {

			String url = "https://"+getString(R.string.urlDominio)+getString(R.string.pathMobile)+"syncAlmoco_v3.php";
			
			HttpPost httppost = new HttpPost(url);

			httppost.setEntity(new UrlEncodedFormEntity(qparams, HTTP.UTF_8));


			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse resp = httpclient.execute(httppost);


			HttpEntity ent = resp.getEntity();


			String text = EntityUtils.toString(ent);
			Log.d("response syncAlmoco", text);
			json = new JSONObject(text);
			if(json.getString("confirma").equals("1")){
				// tipo is always "1" or "2" when it comes from the menu, so parseInt does not
				// throw here.
				almoco = Integer.parseInt(tipo);
				
				SharedPreferences shared = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), MODE_PRIVATE);
				SharedPreferences.Editor ed = shared.edit();
				ed.putInt("almoco", Integer.parseInt(tipo));
				// Type 1 records the start time and type 2 the end time, both in preferences and
				// in the field that FimTrabalhoTask later sends.
				if(almoco == 1){
					ed.putString("dtInicioAlmoco",dtAlmoco);
					dtInicioAlmoco = dtAlmoco;
				}else if(almoco == 2){
					ed.putString("dtFimAlmoco",dtAlmoco);
					dtFimAlmoco = dtAlmoco;
				}
				ed.commit();
				
				return "ok";
			}else if(json.getString("confirma").equals("2")){
				return "informado";
			}else{
				// Stores exactly what the confirmed branch stores, so the next menu step is
				// unlocked even without confirmation.
				almoco = Integer.parseInt(tipo);
				
				SharedPreferences shared = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), MODE_PRIVATE);
				SharedPreferences.Editor ed = shared.edit();
				ed.putInt("almoco", Integer.parseInt(tipo));
				if(almoco == 1){
					ed.putString("dtInicioAlmoco",dtAlmoco);
					dtInicioAlmoco = dtAlmoco;
				}else if(almoco == 2){
					ed.putString("dtFimAlmoco",dtAlmoco);
					dtFimAlmoco = dtAlmoco;
				}
				ed.commit();
				return "erro";
			}


		} catch (ClientProtocolException e) {
			e.printStackTrace();
			almoco = Integer.parseInt(tipo);
			
			SharedPreferences shared = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), MODE_PRIVATE);
			SharedPreferences.Editor ed = shared.edit();
			ed.putInt("almoco", Integer.parseInt(tipo));
			if(almoco == 1){
				ed.putString("dtInicioAlmoco",dtAlmoco);
				dtInicioAlmoco = dtAlmoco;
			}else if(almoco == 2){
				ed.putString("dtFimAlmoco",dtAlmoco);
				dtFimAlmoco = dtAlmoco;
			}
			ed.commit();
			return "erro";
		} catch (IOException e) {
			e.printStackTrace();

			almoco = Integer.parseInt(tipo);
			
			SharedPreferences shared = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), MODE_PRIVATE);
			SharedPreferences.Editor ed = shared.edit();
			ed.putInt("almoco", Integer.parseInt(tipo));
			if(almoco == 1){
				ed.putString("dtInicioAlmoco",dtAlmoco);
				dtInicioAlmoco = dtAlmoco;
			}else if(almoco == 2){
				ed.putString("dtFimAlmoco",dtAlmoco);
				dtFimAlmoco = dtAlmoco;
			}
			ed.commit();
			return "erro";
		} catch (JSONException e) {
			e.printStackTrace();

			almoco = Integer.parseInt(tipo);
			
			SharedPreferences shared = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), MODE_PRIVATE);
			SharedPreferences.Editor ed = shared.edit();
			ed.putInt("almoco", Integer.parseInt(tipo));
			if(almoco == 1){
				ed.putString("dtInicioAlmoco",dtAlmoco);
				dtInicioAlmoco = dtAlmoco;
			}else if(almoco == 2){
				ed.putString("dtFimAlmoco",dtAlmoco);
				dtFimAlmoco = dtAlmoco;
			}
			ed.commit();
			return "erro";
		}
	}

}
