package br.com.selteren.cpmtracking.oslog.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.LogCelular;
import br.com.selteren.cpmtracking.oslog.model.LogCelularModel;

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
import org.apache.http.util.EntityUtils;

public class ShutdownService extends Service {

	private String numCel;
	private String idExp;
	
	@Override
	public void onCreate(){
		SharedPreferences settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");
		new ShutdownTask().execute("");
			
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	
    public String syncShutdown(String posicoes){

    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
	    params.add(new BasicNameValuePair("numCel", numCel));
	    params.add(new BasicNameValuePair("idExp", idExp));
	    
	    String responseString = "";
	    
		
	    try {
	    	String url = "https://" + getString(R.string.urlDominio) + getString(R.string.pathMobile) + "shutdownService.php";
	    	HttpPost httppost = new HttpPost(url);
	        httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

	        HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity responseEntity = response.getEntity();

            responseString = EntityUtils.toString(responseEntity);
            httpclient.getConnectionManager().shutdown();
	
	    } catch (ClientProtocolException e) {
	    	e.printStackTrace();
	    	responseString = "erro";
	    } catch (IOException e) {
	    		e.printStackTrace();
	    		responseString = "erro";
	    } 
	    return responseString;
    }
	
	
	
    public class ShutdownTask extends AsyncTask<String, Void, String> {
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			return syncShutdown(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
				if(!result.equals("ok")){
					String dtLog = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
					LogCelular logCelular = new LogCelular();
					logCelular.setTipoLog(2);
					logCelular.setDtLog(dtLog);
					LogCelularModel.insereLog(ShutdownService.this, logCelular);
				}
				
				stopSelf();
		}
		 
    }
	

}
