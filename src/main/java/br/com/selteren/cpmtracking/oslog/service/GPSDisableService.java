package br.com.selteren.cpmtracking.oslog.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GPSDisableService extends Service {

    private String idExp, numCel;
    private NotificationManager mNotificationManager;
    private int idNotificacaoGPS = R.string.idNotificacaoGPS;

    @Override
    public void onCreate() {

        SharedPreferences settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Activity.MODE_PRIVATE);
        numCel = settings.getString("numCel", "");
        idExp = settings.getString("idExp", "");

        notificacaoGps();

        GPSTask task = new GPSTask();
        task.execute();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public String syncGPS() {

        String responseString;

        // Cria uma lista de nome-valor
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("numCel", numCel));
        nameValuePairs.add(new BasicNameValuePair("idExp", idExp));

        try {
            // Caminho do script de envio
            String webServiceUrl = "https://" + getString(R.string.urlDominio) + getString(R.string.pathMobile) + "gpsDisableService.php";
            HttpPost httppost = new HttpPost(webServiceUrl);

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Facilitamos a comunicação com o servidor em HTTP por meio do objeto HttpClient..
            HttpClient httpClient = new DefaultHttpClient();

            // Executamos este objeto para obter uma resposta...
            HttpResponse response = httpClient.execute(httppost);
            HttpEntity entity = response.getEntity();
            responseString = EntityUtils.toString(entity);
            httpClient.getConnectionManager().shutdown();
            Log.d("responseString GPS DISABLE", responseString);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            responseString = "erro";
        } catch (IOException e) {
            e.printStackTrace();
            responseString = "erro";
        }

        return responseString;

    }

    public void notificacaoGps() {

        // Monta a notificação para ser executada
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Cpmtracking")
                .setContentText("GPS Desabilitado. Toque para configurar");

        Intent resultIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        // Cria a pilha
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        // Recupera o pending intent contendo a pilha
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // define o pending intent na notificação
        mBuilder.setContentIntent(resultPendingIntent);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(idNotificacaoGPS, mBuilder.build());

    }

    public class GPSTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return syncGPS();
        }

        @Override
        protected void onPostExecute(String resultado) {

            if (!resultado.equals("ok")) {

                SimpleDateFormat dtLogFmt = new SimpleDateFormat("ddMMyyyyHHmmss");
                String dtLog = dtLogFmt.format(new Date());

                LogCelular logCelular = new LogCelular();
                logCelular.setTipoLog(4);
                logCelular.setDtLog(dtLog);
                LogCelularModel.insereLog(GPSDisableService.this, logCelular);

            }

            stopSelf();

        }

    }

}
