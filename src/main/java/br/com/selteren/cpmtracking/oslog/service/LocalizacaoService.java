package br.com.selteren.cpmtracking.oslog.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.Posicao;
import br.com.selteren.cpmtracking.oslog.model.PosicaoModel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

@SuppressLint("SimpleDateFormat") public class LocalizacaoService extends Service {

    private LocationManager locationManagerGps, locationManagerNetwork;
    private Posicao posicaoCache;
    private String idExp, numCel;
    private int tempoIntervalo, tempoIntervaloFix;
    private NotificationManager mNotificationManager;
    private int idNotificacaoGPS = R.string.idNotificacaoGPS;
    private TimerTask posicaoFixTask;
    private Timer timer;

    @Override
    public void onCreate() {

        Log.d("LocalizacaoService", "onCreate");

        SharedPreferences settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Activity.MODE_PRIVATE);
        numCel = settings.getString("numCel", "");
        idExp = settings.getString("idExp", "");

        posicaoCache = new Posicao();

        // 3 min
        tempoIntervalo = 1000 * 60 * 3;
        // 10 min
        tempoIntervaloFix = 1000 * 60 * 10;

        timer = new Timer();
        posicaoFixTask = new TimerTask() {

            @Override
            public void run() {

                String dtLocalizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                String dtInicio = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
                String dtFim = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                try {

                    Date dataLocalizacao = sdf.parse(dtLocalizacao);
                    Date dataInicio = sdf.parse(dtInicio + " 06:00:00");
                    Date dataFim = sdf.parse(dtFim + " 20:00:00");

                    if ((dataLocalizacao.after(dataInicio)) && (dataLocalizacao.before(dataFim))) {
                        startService(new Intent(getApplicationContext(), PosicaoFixService.class));

                    }

                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

            }
        };

        timer.schedule(posicaoFixTask, 60000, tempoIntervaloFix);

        coordenadasGps();

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void coordenadasGps() {

        locationManagerGps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // provider , tempo minimo de atualizacao, distancia minima, listener

        locationManagerGps.requestLocationUpdates(LocationManager.GPS_PROVIDER, tempoIntervalo, 0, locationListenerGps);

        // Recupera a última localização do usuário
        locationManagerGps.getLastKnownLocation(LocationManager.GPS_PROVIDER);

    }

    public void cancelCoordenadasGps() {

        locationManagerGps.removeUpdates(locationListenerGps);

    }

    public void coordenadasNetwork() {

        locationManagerNetwork = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // provider , tempo minimo de atualizacao, distancia minima, listener

        locationManagerNetwork.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, tempoIntervalo, 0, locationListenerNetwork);

        // Recupera a última localização do usuário
        locationManagerGps.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

    }

    public void cancelCoordenadasNetwork() {

        // a rede só é ouvida depois que o GPS foi desligado
        if (locationManagerNetwork != null) {
            locationManagerNetwork.removeUpdates(locationListenerNetwork);
        }

    }

    /*Define os listeners para obter os dados do celular*/
    private LocationListener locationListenerGps = new LocationListener() {

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
            cancelaNotificacaoGps();
            cancelCoordenadasNetwork();
            startService(new Intent(getApplicationContext(), GPSEnableService.class));

        }

        public void onProviderDisabled(String provider) {
            // pede para ligar o GPS
            notificacaoGps();
            coordenadasNetwork();
            startService(new Intent(getApplicationContext(), GPSDisableService.class));

        }

        public void onLocationChanged(Location location) {

            String dtLocalizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
            String dtInicio = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            String dtFim = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            try {

                Date dataLocalizacao = sdf.parse(dtLocalizacao);
                Date dataInicio = sdf.parse(dtInicio + " 06:00:00");
                Date dataFim = sdf.parse(dtFim + " 20:00:00");

                if ((dataLocalizacao.after(dataInicio)) && (dataLocalizacao.before(dataFim))) {

                    if (location != null) {
                        atualizaPosicao(location, "gps");
                    }

                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    };

    private LocationListener locationListenerNetwork = new LocationListener() {

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onLocationChanged(Location location) {

            String dtLocalizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
            String dtInicio = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            String dtFim = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            try {

                Date dataLocalizacao = sdf.parse(dtLocalizacao);
                Date dataInicio = sdf.parse(dtInicio + " 06:00:00");
                Date dataFim = sdf.parse(dtFim + " 20:00:00");

                if ((dataLocalizacao.after(dataInicio)) && (dataLocalizacao.before(dataFim))) {

                    if (location != null) {
                        atualizaPosicao(location, "network");
                    }

                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    };

    private void atualizaPosicao(Location location, String providerName) {

        if (location != null) {

            posicaoCache.setLatitude(String.valueOf(location.getLatitude()));
            posicaoCache.setLongitude(String.valueOf(location.getLongitude()));
            posicaoCache.setProvider(providerName);

            PosicaoTask task = new PosicaoTask();
            task.execute(numCel, posicaoCache.getLatitude(), posicaoCache.getLongitude(), posicaoCache.getProvider());

        }

    }

    class PosicaoTask extends AsyncTask<String, Void, String> {

        // a posição desta tarefa, que o cache pode trocar antes do fim do envio
        private String[] dados;

        @Override
        protected String doInBackground(String... params) {
            dados = params;
            return enviaPosicao(params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(String retorno) {

            if (!retorno.equals("ok")) {

                SimpleDateFormat dtCadastroFmt = new SimpleDateFormat("ddMMyyyyHHmm");
                String dtCadastro = dtCadastroFmt.format(new Date());

                Posicao posicao = new Posicao();
                posicao.setLatitude(dados[1]);
                posicao.setLongitude(dados[2]);
                posicao.setProvider(dados[3]);
                posicao.setDtCadastro(dtCadastro);

                PosicaoModel.inserePosicao(LocalizacaoService.this, posicao);

            }

        }

    }

    public String enviaPosicao(String idCel, String lat, String lng, String provider) {

        String responseString = "";

        // Cria uma lista de nome-valor
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("numCel", numCel));
        nameValuePairs.add(new BasicNameValuePair("idExp", idExp));
        nameValuePairs.add(new BasicNameValuePair("latitude", lat));
        nameValuePairs.add(new BasicNameValuePair("longitude", lng));
        nameValuePairs.add(new BasicNameValuePair("provider", provider));

        if (isOnline(this)) {

            try {
                // Caminho do script de envio
                String webServiceUrl = "https://" + getString(R.string.urlDominio) + getString(R.string.pathMobile) + "gps.php";
                HttpPost httppost = new HttpPost(webServiceUrl);

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                // Facilitamos a comunicação com o servidor em HTTP por meio do objeto HttpClient..
                HttpClient httpClient = new DefaultHttpClient();

                // Executamos este objeto para obter uma resposta...
                HttpResponse response = httpClient.execute(httppost);
                HttpEntity entity = response.getEntity();
                responseString = EntityUtils.toString(entity);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                responseString = "erro";
            } catch (IOException e) {
                e.printStackTrace();
                responseString = "erro";
            }

        } else {
            responseString = "erro";
        }

        return responseString;

    }

    public boolean isOnline(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return (netInfo != null && netInfo.isConnected());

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

    public void cancelaNotificacaoGps() {

        // o gerenciador só existe se a notificação já tiver sido exibida
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.cancel(idNotificacaoGPS);

    }

    @Override
    public void onDestroy() {

        Intent intentVerificaLocalizacao = new Intent();
        intentVerificaLocalizacao.setAction(getString(R.string.projectPackage) + ".VerificaLocalizacaoFixBroadcast");
        sendBroadcast(intentVerificaLocalizacao);

        cancelaNotificacaoGps();

        timer.cancel();
        cancelCoordenadasGps();
        cancelCoordenadasNetwork();

        super.onDestroy();
    }

}
