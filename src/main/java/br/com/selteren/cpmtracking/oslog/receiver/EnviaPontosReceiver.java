/*
 * Starts the service that sends points when there is pending work. It first requires a stored
 * numCel, then loads the finished points from PontoModel. It passes only the first of them to
 * EnviaPontosService, and only when that service is not already running. One broadcast therefore
 * sends at most one point; the rest wait for a later broadcast.
 */
package br.com.selteren.cpmtracking.oslog.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.PontoModel;
import br.com.selteren.cpmtracking.oslog.service.EnviaPontosService;

import java.util.List;

public class EnviaPontosReceiver extends BroadcastReceiver {

	private String numCel;
	private SharedPreferences prefs;

	@Override
	public void onReceive(Context context,Intent intent) {
		prefs = context.getSharedPreferences(context.getResources().getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = prefs.getString("numCel", null);
		Log.d("EnviaPontosReceiver", "entrou");
		if (numCel != null) {
			List<Ponto> pontos = PontoModel.getPontoFinalizados(context);
			// Example: with three finished points and no send service running, only pontos.get(0)
			// goes out as the "ponto" extra. If the service is already running, nothing starts and
			// the list is dropped.
			if (pontos.size() > 0 && !isEnviaPontosRunning(context))
				context.startService(new Intent(context, EnviaPontosService.class).putExtra("ponto", pontos.get(0)));
		}
	}

	/**
	 * Scans the running services and compares each class name with EnviaPontosService. It returns
	 * true on the first match and false when none match.
	 */
	private boolean isEnviaPontosRunning(Context context) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (EnviaPontosService.class.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}
}
