package br.com.selteren.cpmtracking.oslog.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.Posicao;
import br.com.selteren.cpmtracking.oslog.model.PosicaoModel;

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

public class PosicaoService extends Service {

	private String numCel;
	private String idExp;
	
	@Override
	public void onCreate(){
		SharedPreferences settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");
		
		List<Posicao> posicoes;
		posicoes = PosicaoModel.listaPosicao(PosicaoService.this);
		
			try {
				if(posicoes != null){
					JSONArray jArray = new JSONArray();
					for(Posicao p : posicoes){
						JSONObject jObject = new JSONObject();
						jObject.put("latitude", p.getLatitude());
						jObject.put("longitude", p.getLongitude());
						jObject.put("dt_cadastro", p.getDtCadastro());
						jArray.put(jObject);
					}
					JSONObject jsonMulti = new JSONObject();
					jsonMulti.put("posicoes", jArray);
					
				    new SyncPosTask().execute(jsonMulti+"");
				        
						
				}
			} catch (JSONException e) {
					e.printStackTrace();
			}
			
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	
    public String syncPos(String posicoes){
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
	    params.add(new BasicNameValuePair("numCel", numCel));
	    params.add(new BasicNameValuePair("idExp", idExp));
	    params.add(new BasicNameValuePair("posicoes", posicoes));
	    
	    String responseString = "";
	    
		
	    try {
	    	String url = "https://" + getString(R.string.urlDominio) + getString(R.string.pathMobile) + "gpsMulti.php";
	    	HttpPost httppost = new HttpPost(url);
	        httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

	        HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity responseEntity = response.getEntity();

            String json = EntityUtils.toString(responseEntity);
            JSONObject jObjectResponse = new JSONObject(json);
            String confirma = jObjectResponse.getString("confirma");
            if(confirma.equals("1")){
            	responseString = "ok";
            }else{
            	responseString = "erro";
            }
	
	    } catch (ClientProtocolException e) {
	    	e.printStackTrace();
	    	responseString = "erro";
	    } catch (IOException e) {
	    		e.printStackTrace();
	    		responseString = "erro";
	    } catch (JSONException e) {
    		e.printStackTrace();
    		responseString = "erro";
    	}
	    return responseString;
    }
	
	
	
    public class SyncPosTask extends AsyncTask<String, Void, String> {
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			return syncPos(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
				if(result.equals("ok")){
					PosicaoModel.deletaPosicao(PosicaoService.this);
				}
	
	            stopSelf();
	            
		}
		 
    }
	

}
