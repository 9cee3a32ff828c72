package br.com.selteren.cpmtracking.oslog;

import android.app.Activity;
import android.content.Intent;

/**
 * Pede a leitura de um código de barras ao aplicativo leitor instalado no celular. O resultado
 * chega ao onActivityResult da activity com o request code 1.
 */
public final class IntentIntegrator {

	public static final int REQUEST_CODE = 1;

	private IntentIntegrator() {
	}

	public static void initiateScan(Activity activity) {
		Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
		intentScan.addCategory(Intent.CATEGORY_DEFAULT);
		activity.startActivityForResult(intentScan, REQUEST_CODE);
	}

	/**
	 * Devolve o texto lido, ou null quando o resultado não é de uma leitura concluída.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
			return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
		}
		return null;
	}
}
