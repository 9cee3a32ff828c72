/*
 * Starts the service that sends routes when a finished route is waiting. With a stored numCel, it
 * reads the routes with situacao 10 from RotaModel. It hands only the first one to
 * EnviaRotasService, and only while that service is not already running, so each broadcast sends
 * at most one route.
 */
package br.com.selteren.cpmtracking.oslog.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.Rota;
import br.com.selteren.cpmtracking.oslog.model.RotaModel;
import br.com.selteren.cpmtracking.oslog.service.EnviaRotasService;

import java.util.List;

public class EnviaRotasReceiver extends BroadcastReceiver {

	private String numCel;
	private SharedPreferences prefs;

	@Override
	public void onReceive(Context context,Intent intent) {
		prefs = context.getSharedPreferences(context.getResources().getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = prefs.getString("numCel", null);
		Log.d("EnviaRotasReceiver", "entrou");
		if (numCel != null) {
			// An empty list means nothing is finished, and then no service is started.
			List<Rota> rotas = RotaModel.getRotasFinalizadas(context);
			// Example: two finished routes and no send service running start EnviaRotasService
			// with rotas.get(0) as the "rota" extra. The second route waits for a later broadcast.
			if (rotas.size() > 0 && !isEnviaRotasRunning(context))
				context.startService(new Intent(context, EnviaRotasService.class).putExtra("rota", rotas.get(0)));
		}
	}

	/**
	 * Matches running services by fully qualified class name against EnviaRotasService. It returns
	 * true on the first match.
	 */
	private boolean isEnviaRotasRunning(Context context) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (EnviaRotasService.class.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}
}
