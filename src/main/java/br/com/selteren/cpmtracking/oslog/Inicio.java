package br.com.selteren.cpmtracking.oslog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Início do aplicativo: um celular ainda não ativado vai para a ativação, um ativado para o login.
 */
public class Inicio extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String numCel = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), MODE_PRIVATE).getString("numCel", "");

		if (numCel.equals("")) {
			startActivity(new Intent(this, FormularioUsuario.class));
		} else {
			startActivity(new Intent(this, Login.class));
		}
		finish();
	}
}
