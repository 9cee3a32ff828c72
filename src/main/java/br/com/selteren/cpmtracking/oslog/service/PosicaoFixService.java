package br.com.selteren.cpmtracking.oslog.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.Posicao;
import br.com.selteren.cpmtracking.oslog.model.PosicaoModel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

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

public class PosicaoFixService extends Service implements
GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	
	private String numCel;
	private String idExp;
	
	// Location updates intervals in sec
    public static final int UPDATE_INTERVAL_IN_SECONDS = 240;

    // Milliseconds per second
    private static final int MILLISECONDS_PER_SECOND = 1000;

    // Update frequency in milliseconds
    private static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    // The fastest update frequency, in seconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 240;

    // A fast frequency ceiling in milliseconds
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    
	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;
	private Boolean servicesAvailable = false;
	private boolean mInProgress;
	
	@Override
	public void onCreate(){
		SharedPreferences settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");

		
		
	    mLocationRequest = LocationRequest.create();

	        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	        mLocationRequest.setInterval(UPDATE_INTERVAL);

	        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

	        servicesAvailable = servicesConnected();

	        mLocationClient = new LocationClient(this, this, this);
		
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		if (!servicesAvailable || mLocationClient.isConnected() || mInProgress)
	            return START_STICKY;

	        setUpLocationClientIfNeeded();
	        if (!mLocationClient.isConnected() || !mLocationClient.isConnecting() && !mInProgress)
	        {

	            mInProgress = true;
	            mLocationClient.connect();

	        }
	        
		return START_STICKY;
	}
	
	private void setUpLocationClientIfNeeded() {
        if(mLocationClient == null)
            mLocationClient = new LocationClient(
                    this,
                    this,  // ConnectionCallbacks
                    this); // OnConnectionFailedListener
    }
   
	
	
    public void onDestroy()
    {
        super.onDestroy();
        mLocationClient.disconnect();
        
        Log.d("PosicaofixService","fechou");
    }


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	public String enviaPosicao(String idCel, String lat, String lng, String provider){
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
	    params.add(new BasicNameValuePair("numCel", numCel));
	    params.add(new BasicNameValuePair("idExp", idExp));
	    params.add(new BasicNameValuePair("latitude", lat));
	    params.add(new BasicNameValuePair("longitude", lng));
	    params.add(new BasicNameValuePair("provider", provider));
	    
	    
	    String responseString = "erro";
	    
	    
		if(isOnline(PosicaoFixService.this)){
		    try {
		    	String url = "https://" + getString(R.string.urlDominio) + getString(R.string.pathMobile) + "gps.php";
		    	HttpPost httppost = new HttpPost(url);
		        httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

		        HttpClient httpclient = new DefaultHttpClient();
	            HttpResponse response = httpclient.execute(httppost);
	            HttpEntity responseEntity = response.getEntity();
	
		        responseString = EntityUtils.toString(responseEntity);
		        httpclient.getConnectionManager().shutdown();
		        Log.d("responseStringFix", responseString);
		        
		    } catch (ClientProtocolException e) {
		    	e.printStackTrace();
		    	responseString = "erro";
		    } catch (IOException e) {
		    		e.printStackTrace();
		    		responseString = "erro";
		    }
		    
		}else{
			responseString = "erro";
		}
	    return responseString; 
	    
    }
	
	 public boolean isOnline(Context context) {
		    ConnectivityManager cm =
		        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    return (netInfo != null && netInfo.isConnected());
	}

	@Override
	public void onConnected(Bundle bundle) {
		 mLocationClient.requestLocationUpdates(mLocationRequest,this);
	}


	@Override
	public void onDisconnected() {
		
	}


	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if(result.hasResolution()){
			
		}else{
			Toast.makeText(this, "deu erro", Toast.LENGTH_SHORT).show();
		}
		mInProgress = false;
		stopSelf();
		
	}
	
	private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode =
                GooglePlayServicesUtil.
                        isGooglePlayServicesAvailable(this);
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            Log.d("GooglePlay Services", "avaliable");
            return true;
        // Google Play services was not available for some reason
        } else {
            Log.d("GooglePlay Services", "unavaliable");
            return false;
        }
    }


	@Override
	public void onLocationChanged(Location location) {
		
		new PosicaoTask().execute(numCel, location.getLatitude()+"",location.getLongitude()+"",location.getProvider()+"");
	}
	
	
    class PosicaoTask extends AsyncTask<String, Void, String> {
 
        // a posição desta tarefa, guardada se o envio falhar
        private String[] dados;
 
        @Override
        protected String doInBackground(String... params) {
        	dados = params;
        	return enviaPosicao(params[0], params[1], params[2], params[3]);
        }
 
        @Override
        protected void onPostExecute(String result) {
        	
    		if(!result.equals("ok")){
    			String dtCadastro = new SimpleDateFormat("ddMMyyyyHHmm").format(new Date());
    			Posicao posicao = new Posicao();
    			posicao.setLatitude(dados[1]);
    	    	posicao.setLongitude(dados[2]);
    	    	posicao.setProvider(dados[3]);
    	    	posicao.setDtCadastro(dtCadastro);
    			PosicaoModel.inserePosicao(PosicaoFixService.this, posicao);
    		}

            stopSelf();
        }
    }


}
