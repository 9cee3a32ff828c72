/*
 * Starts the service that sends return pouches when a finished Banco record is pending. With a
 * stored numCel, it loads the finished records from BancoModel. It passes only the first one, as
 * the "banco" extra, to EnviaMalotesDevolucaoService, and only if that service is not already
 * running.
 */
package br.com.selteren.cpmtracking.oslog.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.Banco;
import br.com.selteren.cpmtracking.oslog.model.BancoModel;
import br.com.selteren.cpmtracking.oslog.service.EnviaMalotesDevolucaoService;

import java.util.List;

public class MalotesDevolucaoReceiver extends BroadcastReceiver {

	private String numCel;
	private SharedPreferences prefs;

	@Override
	public void onReceive(Context context,Intent intent) {
		prefs = context.getSharedPreferences(context.getResources().getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = prefs.getString("numCel", null);
		Log.d("MalotesDevolucaoReceiver", "entrou");
		if (numCel != null) {
			// An empty result skips the start. The running check is done only when at least one
			// record exists, because the size test comes first in the condition.
			List<Banco> bancos = BancoModel.getBancosFinalizados(context);
			// Example: four finished records with the service idle send bancos.get(0). While the
			// service runs, later broadcasts start nothing.
			if (bancos.size() > 0 && !isMaloteDevolucaoRunning(context))
				context.startService(new Intent(context, EnviaMalotesDevolucaoService.class).putExtra("banco", bancos.get(0)));
		}
	}

	/**
	 * Compares every running service's class name with EnviaMalotesDevolucaoService and returns
	 * true on the first match.
	 */
	private boolean isMaloteDevolucaoRunning(Context context) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (EnviaMalotesDevolucaoService.class.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}
}
