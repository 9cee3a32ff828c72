/*
 * Runs when its broadcast arrives and restarts the app's background work, but only once a phone
 * number has been saved in settings. In that case it starts the location and boot services and
 * then sends three broadcasts, one each for points, routes and return pouches. The preference
 * lookup happens on each call, so the fields only hold values from the latest delivery.
 */
package br.com.selteren.cpmtracking.oslog.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.service.BootService;
import br.com.selteren.cpmtracking.oslog.service.LocalizacaoService;

public class BootReceiver extends BroadcastReceiver {

	private String numCel;
	private SharedPreferences prefs;

	@Override
	public void onReceive(Context context,Intent intent) {
		Log.d("BootReceiver", "onReceive");
		// The preferences file name comes from a string resource, so every receiver that reads
		// numCel must use the same resource to see the same value.
		prefs = context.getSharedPreferences(context.getResources().getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = prefs.getString("numCel", null);

		// A missing numCel means nothing has been configured, and then no service starts and no
		// broadcast is sent.
		if (numCel != null) {
			// The application context is used so the started services are not tied to the
			// receiver's short-lived context.
			context.startService(new Intent(context.getApplicationContext(), LocalizacaoService.class));
			context.startService(new Intent(context.getApplicationContext(), BootService.class));
			
			Intent pontosIntent = new Intent();
			// Each action is the projectPackage string plus a fixed suffix, so it reaches only
			// receivers that filter on that exact string.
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
