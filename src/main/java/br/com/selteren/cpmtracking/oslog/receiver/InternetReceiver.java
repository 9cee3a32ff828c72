/*
 * Reacts to its broadcast by restarting network-dependent work when a connection is available.
 * After a stored numCel and an active connected network are both confirmed, it starts the position
 * and log services. It then sends the same three send broadcasts that BootReceiver sends, for
 * points, routes and return pouches.
 */
package br.com.selteren.cpmtracking.oslog.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.service.LogService;
import br.com.selteren.cpmtracking.oslog.service.PosicaoService;

public class InternetReceiver extends BroadcastReceiver {

	private String numCel;
	private SharedPreferences prefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The settings file is read on every delivery, so a number saved or cleared in the
		// meantime takes effect on the next broadcast.
		prefs = context.getSharedPreferences(context.getResources().getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = prefs.getString("numCel", null);
		Log.d("InternetReceiver", "entrou");
		
		if (numCel != null) {
			// Only with a connected active network are the position and log services and the three
			// send broadcasts started. Going offline does nothing here.
			if (isOnline(context)) {
				// The services are started before the broadcasts are sent. Starting a service that
				// is already running does not create a second instance, so repeated connectivity
				// events are tolerated.
				context.startService(new Intent(context.getApplicationContext(), PosicaoService.class));
				context.startService(new Intent(context.getApplicationContext(), LogService.class));
				Intent pontosIntent = new Intent();
				pontosIntent.setAction(context.getResources().getString(R.string.projectPackage) + ".EnviaPontosBroadcast");
				context.sendBroadcast(pontosIntent);
				
				Intent rotasIntent = new Intent();
				rotasIntent.setAction(context.getResources().getString(R.string.projectPackage) + ".EnviaRotasBroadcast");
				context.sendBroadcast(rotasIntent);
								
				Intent malotesIntent = new Intent();
				malotesIntent.setAction(context.getResources().getString(R.string.projectPackage) + ".MalotesDevolucaoBroadcast");
				context.sendBroadcast(malotesIntent);
			}
		}
	}

	/**
	 * getActiveNetworkInfo returns null when there is no default network, and the null check keeps
	 * that case from throwing. A network that is still connecting is reported as not connected, so
	 * this returns false.
	 */
	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		return netInfo != null && netInfo.isConnected();
	}
}
