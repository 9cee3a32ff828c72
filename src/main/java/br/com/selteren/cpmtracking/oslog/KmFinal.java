/*
 * Takes the text typed in the km field for a Ponto received in the Intent, closes that Ponto
 * locally and hands it to EnviaPontosService. On the send button the typed text, situation 50 and
 * a departure timestamp are written to the Ponto, PontoModel.atualizar saves it, the service is
 * started with the updated Ponto as extra, and the screen finishes.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.PontoModel;
import br.com.selteren.cpmtracking.oslog.service.EnviaPontosService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KmFinal extends Activity {

	private SharedPreferences settings;
	private String numCel;
	private String idExp;
	private ProgressDialog dialog;
	private EditText textKmFinal;
	private Button btnEnviar;
	/**
	 * Replaced in onCreate by the Intent's Ponto; this new instance only remains if that extra is
	 * absent.
	 */
	private Ponto ponto = new Ponto();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.km_final);

		settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS),
				Context.MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");
		ponto = (Ponto) getIntent().getSerializableExtra("ponto");

		btnEnviar = (Button) findViewById(R.id.btnEnviar);
		textKmFinal = (EditText) findViewById(R.id.textKmFinal);

		btnEnviar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String kmFinal = textKmFinal.getText().toString();
				String dtSaida = new SimpleDateFormat("ddMMyyyyHHmmss")
						.format(new Date());
				// The typed text is stored as entered, with no number check, so empty input is
				// saved as an empty string.
				ponto.setNome(kmFinal);
				ponto.setSituacao(50);
				ponto.setDtSaida(dtSaida);
				
				// Saved locally before the service starts, so the stored row already carries the
				// new values when the service receives its copy.
				PontoModel.atualizar(KmFinal.this, ponto);
				
				Intent intentService = new Intent(KmFinal.this, EnviaPontosService.class);
				intentService.putExtra("ponto",ponto);
				startService(intentService);
				
				finish();
				
			}
		});

	}


}
