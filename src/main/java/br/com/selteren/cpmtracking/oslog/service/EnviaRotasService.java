/*
 * Uploads one locally stored route (rota) and its malotes to the server. A start command with a
 * serialized Rota extra runs RotaTask only when the device is online and no upload has been
 * started yet. RotaTask loads the route's malotes, wraps them in JSON and posts them with the
 * route's fields; an exact "ok" reply deletes the local route and malote records. Both outcomes
 * show a notification and a toast, then wait 15 seconds on the main thread before broadcasting and
 * stopping the service.
 */
package br.com.selteren.cpmtracking.oslog.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.MaloteRota;
import br.com.selteren.cpmtracking.oslog.bean.Rota;
import br.com.selteren.cpmtracking.oslog.model.MaloteRotaModel;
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

public class EnviaRotasService extends Service {
	/**
	 * Same id as EnviaPontosService, so notifications from the two services replace each other.
	 */
	private int idNotificacaoMovimentacao = R.string.idNotificacaoMovimentacao; 
	private NotificationManager mNotificationManager;
	private String numCel;
	private String idExp;
	private List<MaloteRota> malotes;
	private Rota rota;
	/**
	 * Defaults to false and is set by the first start command; this class never clears it, so an
	 * instance ignores later start commands until it is destroyed and created again.
	 */
	private boolean mRunning;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d("EnviaRotasService", "onCreate");
		SharedPreferences settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
    	numCel =  settings.getString("numCel", "");
    	idExp = settings.getString("idExp", "");		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// uma rota por vez: as outras ficam na situacao 10 e vao no proximo broadcast
		if(mRunning) return super.onStartCommand(intent, flags, startId);
		mRunning = true;
    	// The intent can be null when the system restarts the service under the default sticky
    	// mode, hence the null check below.
    	if (isOnline(getApplicationContext())){ // verifica se esta online
            // receber o objeto Rota desserializado
    		rota = intent != null ? (Rota) intent.getSerializableExtra("rota") : null;
    		// When the device is offline or there is no rota extra, the service stops at once,
    		// with no server call and no finish broadcast.
    		if(rota != null){
    			new RotaTask().execute(); // executa o envio da rota
    		    Log.d("rota", "sim");
    		}else{
    			Log.d("rota", "nao");
    			stopSelf();
    		}
    	}else{
    		Log.d("offline", "sim");
    		stopSelf();
    	}
		return super.onStartCommand(intent, flags, startId);
	}
	
	//envia rota ao servidor
	public String syncRota(String jsonMalotes) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("numCel", numCel));		
		params.add(new BasicNameValuePair("idExp", idExp));	
		params.add(new BasicNameValuePair("nomeEntregador", rota.getNomeEntregador()));
		params.add(new BasicNameValuePair("idEntregador", String.valueOf(rota.getIdEntregador())));
		params.add(new BasicNameValuePair("nomeRoteiro", rota.getNomeRota()));	
		params.add(new BasicNameValuePair("idRoteiro", String.valueOf(rota.getIdRota())));	
		params.add(new BasicNameValuePair("placaVeiculo", rota.getPlacaVeiculo()));			
		// The vehicle km value is sent under the key kmInicial.
		params.add(new BasicNameValuePair("kmInicial", rota.getKmVeiculo()));	
		params.add(new BasicNameValuePair("malotes", jsonMalotes));		
		Log.d("jsonMalotes", jsonMalotes);
		String responseString = "";
		try {
			String url = "https://"+ getString(R.string.urlDominio)+ getString(R.string.pathMobile) +"syncMalotes20.php";
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();	
			responseString = EntityUtils.toString(resEntity);
			Log.d("responseString", responseString);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseString = "erro";
		} catch (IOException e) {
			e.printStackTrace();
			responseString = "erro";
		}
		return responseString;
	}
	
	//verifica se esta online
	public boolean isOnline(Context context) {
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}	
	
	/**
	 * Builds and sends the payload in the background, then in onPostExecute, on the main thread,
	 * deletes local data on success and schedules the finish.
	 */
	public class RotaTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {			
			// Each malote becomes an object with four keys inside {"malotes":[...]}; an empty list
			// sends an empty array.
			malotes = MaloteRotaModel.getMaloteRotas(EnviaRotasService.this, rota);
			JSONObject jObject = new JSONObject();
		    try { 
		    	JSONArray jArray = new JSONArray();
		    	for(MaloteRota m : malotes){
		    		JSONObject jObjectMalote = new JSONObject();
		    		jObjectMalote.put("idMalote", m.get_id());
		    		jObjectMalote.put("numMalote", m.getNumMalote());
		    		jObjectMalote.put("dtLeitura", m.getDtLeitura());
		    		jObjectMalote.put("idMov", m.getIdMovimentacao());
		    		jArray.put(jObjectMalote);
		    	}
		    	jObject.put("malotes", jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}		    
			notificacao("Enviando dados...");
			return syncRota(jObject+"");			
		}
		@Override
		protected void onPostExecute(String result) {
			// Only an exact "ok" deletes the local route and its malotes; any other reply leaves
			// them stored.
			if(result.equals("ok")){
				notificacao("Dados enviados.");
				Toast.makeText(EnviaRotasService.this, "Dados enviados.", Toast.LENGTH_SHORT).show();
				MaloteRotaModel.deletarRota(EnviaRotasService.this, rota);
				RotaModel.deletar(EnviaRotasService.this, rota);					
			}else{
				notificacao("Dados não enviados. Tente novamente");
				Toast.makeText(EnviaRotasService.this, "Dados não enviados. Tente novamente", Toast.LENGTH_SHORT).show();
			}
			// espera 15 segundos para finalizar o Service
			Handler handler = new Handler();
	        // The Handler is created in onPostExecute, on the main thread, so the runnable runs
	        // there after 15000 ms on success and failure alike.
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() { 
	            	Log.d("Dormiu", "dormiu");
	    			Intent intentEnviaRotasBroadcast = new Intent();			
	    			// The action is the package-name string resource plus ".EnviaRotasBroadcast",
	    			// sent just before the service stops.
	    			intentEnviaRotasBroadcast.setAction(getResources().getString(R.string.projectPackage)+".EnviaRotasBroadcast");
	    			sendBroadcast(intentEnviaRotasBroadcast);     
	    			stopSelf();
	            }
	        }, 15000); //15 segundos	
		}
	}
	
	/**
	 * Shows or replaces the single notification with the given text, the default sound and a blue
	 * light.
	 */
	public void notificacao(String mensagem) {
		Uri som = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("Cpmtracking")
		        .setContentText(mensagem)
		        .setSound(som)
		        .setAutoCancel(true)
		        .setLights(Color.BLUE, 500, 500);		
		// The manager is obtained here, so cancelaNotificacao works only after notificacao has run
		// at least once in this instance.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// envia a notificacao
		mNotificationManager.notify(idNotificacaoMovimentacao, mBuilder.build());		
	}
	
	/**
	 * Removes the notification posted under the shared id.
	 */
	public void cancelaNotificacao(){
		// cancela a notificacao
		mNotificationManager.cancel(idNotificacaoMovimentacao);
	}
}
