/*
 * Starts ShutdownService when its broadcast arrives, but only if a phone number has been saved in
 * the settings preferences.
 */
package br.com.selteren.cpmtracking.oslog.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.service.ShutdownService;

public class ShutdownReceiver extends BroadcastReceiver {

	private String numCel;
	private SharedPreferences prefs;

	@Override
	public void onReceive(Context context,Intent intent) {
		prefs = context.getSharedPreferences(context.getResources().getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = prefs.getString("numCel", null);

		// With no stored number the broadcast is ignored and no service starts.
		if (numCel != null) {
			context.startService(new Intent(context.getApplicationContext(), ShutdownService.class));
		}
	}
}
