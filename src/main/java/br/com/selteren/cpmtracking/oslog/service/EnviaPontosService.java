/*
 * Uploads one locally stored stop (ponto) to the server, with its malotes, its ocorrencias and,
 * for most stops, its signature. A start command with a serialized Ponto extra runs PontoTask only
 * when the device is online. PontoTask reads the linked records from the local models, turns them
 * into JSON and posts them together with the ponto's fields. On an "ok" reply, stops with certain
 * id or code values have their local records deleted right away; any other stop hands over to
 * SyncAssinaturaTask, which sends the signature in chunks and deletes the records only when every
 * chunk is confirmed. Every path that reaches the server ends with a notification, a toast and a
 * FinalizaTask that broadcasts and stops the service after a delay.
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
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.Malote;
import br.com.selteren.cpmtracking.oslog.bean.Ocorrencia;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.MaloteModel;
import br.com.selteren.cpmtracking.oslog.model.OcorrenciaModel;
import br.com.selteren.cpmtracking.oslog.model.PontoModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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

public class EnviaPontosService extends Service {
	/**
	 * Resource id reused as the notification id, so each notificacao call replaces the previous
	 * notification instead of adding one; EnviaRotasService uses the same id, so the two services
	 * share one notification slot.
	 */
	private int idNotificacaoMovimentacao = R.string.idNotificacaoMovimentacao; 
	private NotificationManager mNotificationManager;
	/**
	 * Read once in onCreate from the settings preferences, empty string when never saved, and sent
	 * as is in every request.
	 */
	private String numCel;
	private String idExp;
	private List<Malote> malotes;
	private List<Ocorrencia> ocorrencias;
	/**
	 * Set from the start intent and read by both background tasks and their onPostExecute
	 * handlers, so it must be set before PontoTask runs.
	 */
	private Ponto ponto;
	/**
	 * Number of chunks the signature string is cut into; it is also sent with each chunk as
	 * "partes".
	 */
	private static int PARTES_FOTO = 10;
	/**
	 * Holds the Timer of the pending FinalizaTask so the task can cancel its own timer when it
	 * fires.
	 */
	private Timer timer;
	/**
	 * Set by the first start command; while it is true, further start commands launch no new
	 * upload.
	 */
	private boolean mRunning;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d("EnviaPontosService", "onCreate");
		mRunning = false;	
		SharedPreferences settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
    	numCel =  settings.getString("numCel", "");
    	idExp = settings.getString("idExp", "");		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(!mRunning){
		mRunning = true;	    	
    	// When the device is offline or there is no ponto extra, the service stops at once, with
    	// no server call and no finish broadcast.
    	if (isOnline(getApplicationContext())){ // verifica se esta online
            // receber o objeto Ponto desserializado
    		ponto = intent != null ? (Ponto) intent.getSerializableExtra("ponto") : null;
    		if(ponto != null){
    			new PontoTask().execute(); // executa o envio do ponto
    		    Log.d("operacao", "sim");
    		}else{
    			Log.d("operacao", "nao");
    			stopSelf();
    		}
    	}else{
    		Log.d("offline", "sim");
			stopSelf();    		
    	}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	//envia movimentacao ao servidor
	public String syncPonto(String jsonMalotes, String jsonOcorrencias) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("numCel", numCel));		
		params.add(new BasicNameValuePair("idExp", idExp));		
		// ponto must be non-null here; numeric ids are turned into text with String.valueOf.
		params.add(new BasicNameValuePair("nome", ponto.getNome()));
		params.add(new BasicNameValuePair("rg",ponto.getRg()));
		params.add(new BasicNameValuePair("idMov",String.valueOf(ponto.getIdMovimentacao())));		
		params.add(new BasicNameValuePair("dtChegada", ponto.getDtChegada()));
		params.add(new BasicNameValuePair("dtFinaliza", ponto.getDtSaida()));				
		params.add(new BasicNameValuePair("latitude", ponto.getLatitude()));
		params.add(new BasicNameValuePair("longitude", ponto.getLongitude()));
		params.add(new BasicNameValuePair("latitudeInicio", ponto.getLatitudeInicio()));
		params.add(new BasicNameValuePair("longitudeInicio", ponto.getLongitudeInicio()));		
		params.add(new BasicNameValuePair("numBanco", ponto.getNumBanco()));
		params.add(new BasicNameValuePair("idBanco",String.valueOf(ponto.getIdBanco())));	
		params.add(new BasicNameValuePair("numAgencia",ponto.getNumAgencia()));
		params.add(new BasicNameValuePair("idAgencia",String.valueOf(ponto.getIdAgencia())));
		params.add(new BasicNameValuePair("sysId", String.valueOf(ponto.getSysId())));
		params.add(new BasicNameValuePair("codOcorrencia", String.valueOf(ponto.getCodOcorrencia())));
		params.add(new BasicNameValuePair("malotes", jsonMalotes));
		params.add(new BasicNameValuePair("ocorrencias", jsonOcorrencias));		
		Log.d("jsonMalotes", jsonMalotes);
		Log.d("jsonOcorrencias", jsonOcorrencias);
		String responseString = "";
		try {
			String url = "https://"+ getString(R.string.urlDominio)+ getString(R.string.pathMobile) +"syncMalotes40_v4.php";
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
	
	/**
	 * Posts one chunk of the signature with its 1-based index and its length. It always returns
	 * JSON text that holds "confirma", falling back to {"confirma":0} on network errors or on a
	 * reply that is not JSON or lacks that field.
	 */
	private String syncFoto(Ponto p, String arquivoFoto, int parte) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("numCel", numCel));		
		params.add(new BasicNameValuePair("idExp", String.valueOf(idExp)));	
		params.add(new BasicNameValuePair("idMov",String.valueOf(p.getIdMovimentacao())));	
		params.add(new BasicNameValuePair("foto", arquivoFoto));
		params.add(new BasicNameValuePair("tamanho", String.valueOf(arquivoFoto.length())));
		params.add(new BasicNameValuePair("parte", String.valueOf(parte)));
		params.add(new BasicNameValuePair("partes", String.valueOf(PARTES_FOTO)));
		String responseString = "";
		try {
			String url = "https://"+ getString(R.string.urlDominio)+ getString(R.string.pathMobile) +"syncAssinatura.php";
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();	
			responseString = EntityUtils.toString(resEntity);
			Log.d("responseStringFoto", responseString);
			Log.d("parte", String.valueOf(parte));
			Log.d("tamanho", String.valueOf(arquivoFoto.length()));
			// garante que a resposta seja um JSON com o campo "confirma"
			new JSONObject(responseString).getString("confirma");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseString = "{\"confirma\":0}";
		} catch (IOException e) {
			e.printStackTrace();
			responseString = "{\"confirma\":0}";
		} catch (JSONException e) {
			e.printStackTrace();
			responseString = "{\"confirma\":0}";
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
	 * First stage of the upload: builds the JSON payloads off the main thread and sends them, then
	 * in onPostExecute, on the main thread, chooses between finishing and the signature upload.
	 */
	public class PontoTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
				
		@Override
		protected String doInBackground(Void... params) {			
			malotes = MaloteModel.getMalotesPonto(EnviaPontosService.this, ponto);
			ocorrencias = OcorrenciaModel.listaOCorrenciasByPonto(EnviaPontosService.this, ponto);
			// The payloads are wrapper objects, {"malotes":[...]} and {"ocorrencias":[...]}, sent
			// as their JSON text; an empty list yields an empty array.
			JSONObject jObject = new JSONObject();
			JSONObject jObjectOcorrencia = new JSONObject();
		    try { 
		    	JSONArray jArray = new JSONArray();
		    	for(Malote m : malotes){
		    		JSONObject jObjectMalote = new JSONObject();
		    		jObjectMalote.put("idMalote", m.get_id());
		    		jObjectMalote.put("numMalote", m.getNumMalote());
		    		jObjectMalote.put("numLacre", m.getNumLacre());
		    		jObjectMalote.put("dtLeitura", m.getDtLeitura());
		    		jObjectMalote.put("idMov", m.getIdMovimentacao());
		    		jObjectMalote.put("tipoEntregaColeta", m.getTipoEntregaColeta());
		    		jObjectMalote.put("codOcorrencia", m.getCodOcorrencia());
		    		jArray.put(jObjectMalote);
		    	}
		    	jObject.put("malotes", jArray);
		    	JSONArray jArrayOcorrencia = new JSONArray();
		    	for(Ocorrencia o : ocorrencias){
		    		JSONObject jObjectOco = new JSONObject();
		    		jObjectOco.put("idCategoria", o.getIdCategoria());
		    		jObjectOco.put("idSubCategoria", o.getIdSubCategoria());
		    		jObjectOco.put("idOrigemDestino", o.getIdOrigemDestino());
		    		jObjectOco.put("idTipoMalote", o.getIdTipoMalote());
		    		jObjectOco.put("idTipoRota", o.getIdTipoRota());
		    		jObjectOco.put("descricao", o.getDescricao());
		    		jObjectOco.put("dtLeitura", o.getDtLeitura());
		    		// The last two keys differ from their getter names; the server receives
		    		// idDetalhamentoAdicional and detalhamentoOutros.
		    		jObjectOco.put("idDetalhamentoAdicional", o.getIdSubCategoriaInfo());
		    		jObjectOco.put("detalhamentoOutros", o.getDescricaoSubCategoriaInfo());
		    		jArrayOcorrencia.put(jObjectOco);
		    	}
		    	jObjectOcorrencia.put("ocorrencias", jArrayOcorrencia);
			} catch (JSONException e) {
				e.printStackTrace();
			}		    
			notificacao("Enviando dados...");
			return syncPonto(jObject+"", jObjectOcorrencia+"");			
		}
		@Override
		protected void onPostExecute(String result) {
			// Any reply other than exactly "ok", including "erro" from a failed request, counts as
			// a failure and leaves the local records in place.
			if(result.equals("ok")){
				// Stops with these idMovimentacao or codOcorrencia values skip the signature
				// upload and are deleted locally at once; every other stop keeps its records until
				// the signature is accepted.
				if(ponto.getIdMovimentacao() == 99999999 || ponto.getCodOcorrencia() == 101 || ponto.getCodOcorrencia() == 102){
					notificacao("Dados enviados.");
					Toast.makeText(EnviaPontosService.this, "Dados enviados.", Toast.LENGTH_SHORT).show();
					MaloteModel.deletarByPonto(EnviaPontosService.this, ponto);
					PontoModel.deletar(EnviaPontosService.this, ponto);	
					// FinalizaTask fires once after 5000 ms on the timer's thread.
					timer = new Timer();
					timer.schedule(new FinalizaTask(), 5000);					
				}else{
					//enviar foto e depois atualizar dados
					Toast.makeText(EnviaPontosService.this, "Enviando assinatura.", Toast.LENGTH_SHORT).show();
					new SyncAssinaturaTask().execute(ponto);
				}
			}else{
				notificacao("Dados não enviados. Tente novamente");
				Toast.makeText(EnviaPontosService.this, "Dados não enviados. Tente novamente", Toast.LENGTH_SHORT).show();
				timer = new Timer();
				timer.schedule(new FinalizaTask(), 5000);				
			}
		}
	}
	
	/**
	 * Second stage: splits the ponto's base64 signature into PARTES_FOTO chunks and posts them in
	 * order. It succeeds only when every chunk is confirmed and the last reply carries a non-zero
	 * idMov.
	 */
	class SyncAssinaturaTask extends AsyncTask<Ponto, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Ponto ... p) {
			// The signature comes from the ponto field; the p argument only supplies the idMov
			// sent with each chunk.
			String arquivo64 = ponto.getAssinatura();
	        int partes = PARTES_FOTO;
	        int tamanhoArquivo64 = arquivo64.length();
	        // Integer division: a length of 105 gives a chunk size of 10, so chunks 1 to 9 take 10
	        // characters each and the last takes indices 90 to 105, 15 characters. A string
	        // shorter than 10 gives size 0, which leaves the first nine chunks empty and puts the
	        // whole string in the last.
	        int tamanhoParte = tamanhoArquivo64/partes;
			String[] arrayArquivo = new String[partes];
			for(int i=0; i<partes; i++){
				if(i == 0){
					arrayArquivo[i] = arquivo64.substring(0, tamanhoParte);	
				}else if(i > 0 && i <= partes-1){
					// a ultima parte leva o restante da divisao
					arrayArquivo[i] = arquivo64.substring(tamanhoParte * i, i == partes-1 ? tamanhoArquivo64 : tamanhoParte*(i+1));
				}
			}	
			JSONObject jsonObjectRetorno;
			// Starts at 2, meaning neither success nor failure. Any chunk whose "confirma" is not
			// "1" sets it to 0 for good, and only a confirmed last chunk with no earlier failure
			// sets it to 1.
			int confirma = 2;
			int parte = 0;					
			int idMov = 0;
			// Every chunk is sent even after a failure; the failure is only recorded.
			for(int i=0; i<partes; i++){
				String retorno = syncFoto(p[0], arrayArquivo[i], i + 1);	
				try {
					jsonObjectRetorno = new JSONObject(retorno);
					if(!jsonObjectRetorno.getString("confirma").equals("1")){
						confirma = 0;
					}else if(jsonObjectRetorno.getString("confirma").equals("1") && 
							partes == i+1 && 
							confirma != 0){
						confirma = 1;
						parte = i+1;
						if(parte == PARTES_FOTO){
							// getInt throws when idMov is missing or not a number, and the catch
							// then leaves idMov at 0, so the upload counts as failed.
							idMov = jsonObjectRetorno.getInt("idMov");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
				
			}
			String statusToSend; 
			// Example: ten replies of {"confirma":"1"}, the last one also carrying "idMov":5, give
			// confirma 1, parte 10 and idMov 5, and so "ok".
			if(confirma == 1 && parte == PARTES_FOTO && idMov != 0){
				Log.d("EnviaFotosService", "enviou foto");
				statusToSend = "ok";
			}else{
				statusToSend = "erro";
			}			
			return statusToSend;
		}
		@Override
		protected void onPostExecute(String result) {
			if(result.equals("ok")){
				notificacao("Dados enviados.");
				Toast.makeText(EnviaPontosService.this, "Dados enviados.", Toast.LENGTH_SHORT).show();
				// Local malote and ponto records are deleted only after the signature has been
				// accepted.
				MaloteModel.deletarByPonto(EnviaPontosService.this, ponto);
				PontoModel.deletar(EnviaPontosService.this, ponto);	
				stopSelf();
			}else{
				notificacao("Dados não enviados. Tente novamente");
				Toast.makeText(EnviaPontosService.this, "Dados não enviados. Tente novamente", Toast.LENGTH_SHORT).show();
			}
			// Both outcomes schedule FinalizaTask, so the finish broadcast goes out after 5000 ms
			// either way.
			timer = new Timer();
			timer.schedule(new FinalizaTask(), 5000);			
		}		
	}	
	
	/**
	 * Shows or replaces the single notification with the given text, the default sound and a blue
	 * light; it is called from both the background thread and the main thread.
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

    //classe para controle de finalizacao da Service
    class FinalizaTask extends TimerTask {
        @Override
        public void run() {
        	// Each timer carries only this one task, so cancelling it ends the timer's thread.
        	timer.cancel();        	
			Intent intentEnviaPontosBroadcast = new Intent();			
			// The action is the package-name string resource plus ".EnviaPontosBroadcast";
			// receivers of that action learn that this upload attempt is over.
			intentEnviaPontosBroadcast.setAction(getResources().getString(R.string.projectPackage)+".EnviaPontosBroadcast");
			sendBroadcast(intentEnviaPontosBroadcast);
        	EnviaPontosService.this.stopSelf();
        }
    }	
}
