/*
 * Reports to a server that the device has started, and keeps a local log entry when that report
 * does not succeed. onCreate reads the numCel and idExp settings and starts BootTask. BootTask
 * runs syncBoot on a background thread. On the main thread it then checks the reply, records a
 * failure log when the reply is not "ok", and stops the service.
 */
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

public class BootService extends Service
{
	/**
	 * Read once in onCreate from the settings preferences. It is an empty string when the key was
	 * never stored, and it is sent as the numCel form field.
	 */
	private String numCel;
	private String idExp;
	
	@Override
	public void onCreate()
	{
		SharedPreferences settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		this.numCel = settings.getString("numCel","");
		this.idExp = settings.getString("idExp","");
		
		// The upload is started from onCreate, not onStartCommand, so it runs once for each
		// service instance.
		new BootTask().execute();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Posts numCel and idExp as a UTF-8 form and returns the response body as it is. A protocol or
	 * I/O error returns "erro" instead. The call blocks, so it must run off the main thread, as
	 * BootTask does.
	 */
	public String syncBoot(){
    	String retorno;
    	
    	List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("numCel", this.numCel));
		param.add(new BasicNameValuePair("idExp", this.idExp));
		
		try
        {
			String path = "https://" + getString(R.string.urlDominio) + getString(R.string.pathMobile) + "bootService.php";
			HttpPost httppost = new HttpPost(path);
			httppost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			retorno = EntityUtils.toString(resEntity);
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        	retorno = "erro";
        } catch (IOException e) {
        	e.printStackTrace();
        	retorno = "erro";
        }
		
		return retorno;
	}
	
	public class BootTask extends AsyncTask<Void,Void,String> 
    {     
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return syncBoot();
        }


        protected void onPostExecute(final String result) {           
            // Any reply except exactly "ok" counts as a failure, including "erro". The log entry
            // gets type 1 and a 14-digit timestamp written as day, month, year, hour, minute and
            // second with no separators.
            if(!result.equals("ok")){
            	SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
    			Date date = new Date();
    			String dtLog = sdf.format(date);

    			LogCelular log = new LogCelular();
    			log.setTipoLog(1);
    			log.setDtLog(dtLog);
    			LogCelularModel.insereLog(BootService.this, log);
            }
            
            // Reached on both outcomes, so the service always stops after one attempt.
            stopSelf();
        }
    }
}
