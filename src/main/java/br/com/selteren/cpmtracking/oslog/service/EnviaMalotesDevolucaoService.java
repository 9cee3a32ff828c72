/*
 * Uploads the data of one Banco, passed in the start intent, to a server in two HTTPS stages.
 * onStartCommand checks the running flag and connectivity, then starts BancoTask. BancoTask posts
 * a JSON list of the banco's finalized return pouches together with the banco's own fields. Only
 * an exact "ok" reply starts SyncAssinaturaTask, which cuts the signature string into PARTES_FOTO
 * pieces and posts them in order. When every piece is confirmed, the local pouch and banco records
 * are deleted. Each outcome is reported by notification and toast, and a delayed runnable then
 * sends a MalotesDevolucaoBroadcast and stops the service. Both tasks share the banco field and
 * the numCel and idExp values read at creation.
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
import br.com.selteren.cpmtracking.oslog.bean.Banco;
import br.com.selteren.cpmtracking.oslog.bean.MaloteDevolucao;
import br.com.selteren.cpmtracking.oslog.model.BancoModel;
import br.com.selteren.cpmtracking.oslog.model.MaloteDevolucaoModel;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnviaMalotesDevolucaoService extends Service
{
	private String numCel;
	private String idExp;
	private Banco banco;
	private List<MaloteDevolucao> malotes;
	private NotificationManager mNotificationManager;
	/**
	 * This holds a string resource id that is reused as the notification id. Each notificacao call
	 * therefore replaces the same notification instead of adding a new one.
	 */
	private int idNotificacaoMovimentacao = R.string.idNotificacaoMovimentacao;
	/**
	 * The number of pieces the signature is split into. It is sent as "partes" so the server knows
	 * how many to expect, and the piece with this number is the one that must confirm success.
	 */
	private static int PARTES_FOTO = 10;
	/**
	 * Set when a start is accepted. While it is true, later start commands return at once and
	 * leave banco and the running tasks untouched.
	 */
	private boolean mRunning;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d("EnviaMalotesDevolucaoService", "onCreate");
		SharedPreferences settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		this.numCel = settings.getString("numCel","");
		this.idExp = settings.getString("idExp","");
	}
	
	/**
	 * Every path returns the superclass default, including the early return for an upload already
	 * in progress.
	 */
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// um banco por vez: os outros ficam na situacao 100 e vao no proximo broadcast
		if (mRunning) return super.onStartCommand(intent, flags, startId);
		mRunning = true;
		if (isOnline(this.getApplicationContext())) {
			// The intent can be null, for example when the system restarts the service. banco then
			// stays null and the service stops without uploading.
			this.banco = intent != null ? (Banco) intent.getSerializableExtra("banco") : null;

			if (this.banco != null) {
				new BancoTask().execute();
				Log.d("operacao", "sim");
			} else {
				Log.d("operacao", "nao");
				
				stopSelf();
			}
		} else {
			Log.d("offline", "sim");
		
			stopSelf();
		}
	    return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Sends the device settings, the banco's movement id, name, rg, arrival and finish dates, and
	 * the pouch JSON as a UTF-8 form. It returns the body unchanged, or "erro" on a protocol or
	 * I/O failure. It blocks, so only BancoTask's background thread calls it.
	 */
	public String syncBanco(String jsonMalotes){
    	String retorno;
    	
    	List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("numCel", this.numCel));
		param.add(new BasicNameValuePair("idExp", this.idExp));
		param.add(new BasicNameValuePair("idMov", this.banco.getIdMovimentacao()+""));
		param.add(new BasicNameValuePair("nome", this.banco.getNome()));
		param.add(new BasicNameValuePair("rg", this.banco.getRg()));
		param.add(new BasicNameValuePair("dtChegada", this.banco.getDtChegada()));
		param.add(new BasicNameValuePair("dtFinaliza", this.banco.getDtSaida()));
		param.add(new BasicNameValuePair("malotes", jsonMalotes));
		Log.d("jsonMalotes", jsonMalotes);
		
		try
        {
			String path = "https://" + getString(R.string.urlDominio) + getString(R.string.pathMobile) + "syncMovimentacao70.php";
			HttpPost httppost = new HttpPost(path);
			httppost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			retorno = EntityUtils.toString(resEntity);
			Log.d("responseString", retorno);
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        	retorno = "erro";
        } catch (IOException e) {
        	e.printStackTrace();
        	retorno = "erro";
        }
		
		return retorno;
	}
	
    /**
     * Posts one signature piece, numbered from 1 by parte. The reply is returned only if it parses
     * as JSON with a "confirma" field. Otherwise the canned {"confirma":0} is returned, so the
     * caller can always parse the result.
     */
    private String syncFoto(Banco banco, String arquivoFoto, int parte){
    	String retorno;    	
    	List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("numCel", this.numCel));
		param.add(new BasicNameValuePair("idExp", this.idExp+""));
		param.add(new BasicNameValuePair("idMov", banco.getIdMovimentacao()+""));
		param.add(new BasicNameValuePair("foto", arquivoFoto));
		// This is the length of this piece alone, not of the whole signature.
		param.add(new BasicNameValuePair("tamanho", arquivoFoto.length()+""));
		param.add(new BasicNameValuePair("parte", parte+""));
		param.add(new BasicNameValuePair("partes", PARTES_FOTO+""));
		
		try
        {
			String path = "https://" + getString(R.string.urlDominio) + getString(R.string.pathMobile) + "syncAssinatura.php";
			HttpPost httppost = new HttpPost(path);
			httppost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			retorno = EntityUtils.toString(resEntity);
			Log.d("responseStringFoto", retorno);
			
			Log.d("parte", parte+"");
			Log.d("tamanho", arquivoFoto.length()+"");
			
			// garante que a resposta seja um JSON com o campo "confirma"
			new JSONObject(retorno).getString("confirma");
			
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        	retorno = "{\"confirma\":0}";
        } catch (IOException e) {
        	e.printStackTrace();
        	retorno = "{\"confirma\":0}";
        } catch (JSONException e) {
        	e.printStackTrace();
        	retorno = "{\"confirma\":0}";
        }
		
		return retorno;
	}
		
	/**
	 * Returns true only when an active network exists and reports itself connected. A null active
	 * network means there is no connection.
	 */
	public boolean isOnline(Context context) {
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	public class BancoTask extends AsyncTask<Void,Void,String> 
    {     
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
        	// The result is kept in the malotes field. An empty list still produces {"malotes":[]}
        	// and the upload goes ahead.
        	malotes = MaloteDevolucaoModel.getMaloteDevolucaoFinalizadosBanco(EnviaMalotesDevolucaoService.this, banco);
        	
        	JSONObject jObject = new JSONObject();
        	try {
        		JSONArray jArray = new JSONArray();
				for (MaloteDevolucao malote : malotes) {
					JSONObject jObjectMalote = new JSONObject();
					jObjectMalote.put("idMalote", malote.get_id());
					jObjectMalote.put("numMalote", malote.getNumMalote());
					jArray.put(jObjectMalote);
				}
				jObject.put("malotes", jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	notificacao("Enviando dados...");  	
        	// jObject+"" gives the JSON text, shaped like
        	// {"malotes":[{"idMalote":…,"numMalote":…}]}. If building it failed, a partly filled
        	// or empty object is sent.
        	return syncBanco(jObject+"");
        }


        protected void onPostExecute(String result) {                    	
        	// Only an exact "ok" moves on to the signature stage. That path returns early, so the
        	// retry scheduled below runs only after a failure.
        	if(result.equals("ok")){
        		Toast.makeText(EnviaMalotesDevolucaoService.this, "Enviando assinatura.", Toast.LENGTH_SHORT).show();
        		SyncAssinaturaTask t = new SyncAssinaturaTask();
        		t.execute(banco);
        		// o envio da assinatura agenda a parada do servico quando terminar
        		return;
        	} else{
        		notificacao("Dados nÃ£o enviados. Tente novamente");
        		Toast.makeText(EnviaMalotesDevolucaoService.this, "Dados nÃ£o enviados. Tente novamente", Toast.LENGTH_SHORT).show();
        	}
        	
        	// After 15000 ms the broadcast is sent to start a new attempt, and this instance
        	// stops.
        	final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
			    Log.d("Dormiu", "dormiu");
			    
			    Intent intentMalotesDevolucaoBroadcast = new Intent();
                intentMalotesDevolucaoBroadcast.setAction(getResources().getString(R.string.projectPackage)+".MalotesDevolucaoBroadcast");
                sendBroadcast(intentMalotesDevolucaoBroadcast);
			    
			    stopSelf();
			  }
			}, 15000);
        }
    }
	
	class SyncAssinaturaTask extends AsyncTask<Banco, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Banco... params) {
			// A value of 2 means undecided. Any rejected piece sets it to 0, and it becomes 1 only
			// on the last piece when no earlier piece was rejected.
			int confirma = 2;
			int confirmaParte = 0;
			int idFoto = 0;
			// The signature is read from the banco field, while syncFoto receives params[0]. Both
			// refer to the banco passed to execute in BancoTask.
			String arquivo64 = banco.getAssinatura();
			JSONObject jObject;
			String data = "";
			int partes = PARTES_FOTO;
			int tamanhoArquivo64, tamanhoParte;
			String[] arrayArquivo = new String[partes];
			
			tamanhoArquivo64 = arquivo64.length();
			// Integer division puts the remainder in the last piece. For 25 characters and 10
			// pieces, tamanhoParte is 2: pieces 1 to 9 cover characters 0 to 17, and piece 10
			// takes the last 7 from index 18. With fewer than 10 characters, tamanhoParte is 0, so
			// the first nine pieces are empty and the last holds everything.
			tamanhoParte = tamanhoArquivo64 / partes;
			
			for(int i = 0; i < partes; i++){
				if(i == 0) arrayArquivo[i] = arquivo64.substring(0,tamanhoParte);
				else if(i > 0 && i < partes-1){
					arrayArquivo[i] = arquivo64.substring(tamanhoParte * i, tamanhoParte * (i+1));
				}
				// a ultima parte leva tambem o resto da divisao
				else if(i == partes-1){
					arrayArquivo[i] = arquivo64.substring(tamanhoParte * i);
				}
			}
			
			// Pieces are posted one after another, each waiting for its reply. A rejected piece
			// does not stop the loop, so all pieces are always sent.
			for(int i = 0; i < partes; i++){
				data = syncFoto(params[0], arrayArquivo[i], i+1);

				try {
					jObject = new JSONObject(data);
					if (jObject.getString("confirma").equals("1")) {
						if (jObject.getString("confirma").equals("1") && partes == i+1 && confirma != 0) {
							confirma = 1;
							confirmaParte = i+1;
							// The id comes from the last reply's "idMov". If that key is missing,
							// getInt throws and the catch leaves idFoto at 0, so the result is
							// "erro" even though confirma is 1.
							if(confirmaParte == PARTES_FOTO) idFoto = jObject.getInt("idMov");
						} 
					} else {
						confirma = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			String retorno;
			
			// All three conditions must hold: no piece rejected, the final piece confirmed, and a
			// nonzero id returned.
			if(confirma == 1 && confirmaParte == PARTES_FOTO && idFoto != 0){
				Log.d("EnviaFotosService", "enviou foto");
				retorno = "ok";
			}else retorno = "erro";
			
			return retorno;
		}

		@Override
		protected void onPostExecute(final String result) {
			if(result.equals("ok")){
				notificacao("Dados enviados.");
				Toast.makeText(EnviaMalotesDevolucaoService.this, "Dados enviados.", Toast.LENGTH_SHORT).show();
				// Local pouches and the banco are removed only after both the data and every
				// signature piece were accepted by the server.
				MaloteDevolucaoModel.deletarByBanco(EnviaMalotesDevolucaoService.this, banco);
				BancoModel.deletar(EnviaMalotesDevolucaoService.this, banco);
				
				stopSelf();
			}else{
				notificacao("Dados nÃ£o enviados. Tente novamente");
				Toast.makeText(EnviaMalotesDevolucaoService.this, "Dados nÃ£o enviados. Tente novamente", Toast.LENGTH_SHORT).show();
			}
			
			// This runnable is posted whatever the result, so a broadcast follows 15000 ms later
			// in both cases.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
			    Log.d("Dormiu", "dormiu");
			    
			    Intent intentMalotesDevolucaoBroadcast = new Intent();
                intentMalotesDevolucaoBroadcast.setAction(getResources().getString(R.string.projectPackage)+".MalotesDevolucaoBroadcast");
                sendBroadcast(intentMalotesDevolucaoBroadcast);
			    
			    stopSelf();
			  }
			}, 15000);
		}
	}
	
	/**
	 * Shows or replaces the notification with the given text, using the default notification sound
	 * and a blue LED blinking 500 ms on and 500 ms off. It is auto-cancelled when tapped.
	 */
	public void notificacao(String msg) {

		// Usa a notificacao padrao do sistema. Tambem pode utilizar uma uri que aponte para uma midia
		// no aparelho para posteriormente toca-la.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("Cpmtracking")
		        .setContentText(msg)
		        .setSound(notification) // define o uri que aponta para midia a ser tocada.
		        .setAutoCancel(true) // a notificacao ira ser cancelada no momento em que o usuario clicar nela.
		        .setLights(Color.BLUE, 500, 500); // define o led do aparelho.

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// o id permite atualizar a notificacao depois.
		mNotificationManager.notify(idNotificacaoMovimentacao, mBuilder.build());
	  }
	
	/**
	 * Depends on mNotificationManager having been set by an earlier notificacao call. Before that,
	 * the field is null.
	 */
	public void cancelaNotificacao(){
		mNotificationManager.cancel(idNotificacaoMovimentacao);		
	}
}
