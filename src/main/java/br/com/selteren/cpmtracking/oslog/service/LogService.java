package br.com.selteren.cpmtracking.oslog.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.LogCelular;
import br.com.selteren.cpmtracking.oslog.model.LogCelularModel;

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

public class LogService extends Service {

    private String numCel;

    @Override
    public void onCreate() {

        SharedPreferences settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Activity.MODE_PRIVATE);
        numCel = settings.getString("numCel", "");

        List<LogCelular> logs = LogCelularModel.listaLogs(this);

        try {

            if (logs != null) {

                JSONArray jArray = new JSONArray();

                for (LogCelular l : logs) {

                    JSONObject jObject = new JSONObject();
                    jObject.put("tipoLog", l.getTipoLog());
                    jObject.put("dtLog", l.getDtLog());

                    jArray.put(jObject);

                }

                JSONObject jsonMulti = new JSONObject();
                jsonMulti.put("logs", jArray);
                Log.d("LogService", "" + jsonMulti);

                // Synchronizes the JSON with the server using a PHP script
                SyncLogTask task = new SyncLogTask();
                task.execute("" + jsonMulti);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public String syncLog(String logs) {

        String responseString;

        // lista de nome-valor
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("numCel", numCel));
        nameValuePairs.add(new BasicNameValuePair("logs", logs));

        try {
            String webServiceUrl = "https://" + getString(R.string.urlDominio) + getString(R.string.pathMobile) + "logMulti.php";
            HttpPost httppost = new HttpPost(webServiceUrl);

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Facilitamos a comunicaçao com o servidor em HTTP por meio do objeto HttpClient..
            HttpClient httpClient = new DefaultHttpClient();

            // Executamos este objeto para obter uma resposta...
            HttpResponse response = httpClient.execute(httppost);
            HttpEntity entity = response.getEntity();
            responseString = EntityUtils.toString(entity);

            // Get the response from the server side
            JSONObject jObject = new JSONObject(responseString);

            String confirma = jObject.getString("confirma");
            if (confirma.equals("1")) {
                responseString = "ok";
            } else {
                responseString = "erro";
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            responseString = "erro";
        } catch (IOException e) {
            e.printStackTrace();
            responseString = "erro";
        } catch (JSONException jsone) {
            jsone.printStackTrace();
            responseString = "erro";
        }

        return responseString;

    }

    public class SyncLogTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Synchronizes the JSON in a new thread
        @Override
        protected String doInBackground(String... params) {
            return syncLog(params[0]);
        }

        @Override
        protected void onPostExecute(String resultado) {

            if (resultado.equals("ok")) {

                LogCelularModel.deletaLog(LogService.this);

            }

            stopSelf();

        }

    }
}
