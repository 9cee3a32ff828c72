/*
 * Reads a vehicle code by barcode scan for a Rota from the Intent and, when the reading passes a
 * format check, stores it as the route's plate, saves the Rota and moves on to ListaMalotesRota.
 * The button starts the scan through IntentIntegrator, and the reply arrives in onActivityResult
 * under IntentIntegrator.REQUEST_CODE. Cancelled scans and null parses are ignored.
 */
package br.com.selteren.cpmtracking.oslog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.bean.Rota;
import br.com.selteren.cpmtracking.oslog.model.RotaModel;

public class LerVeiculo extends ActionBarActivity {

	private Rota rota;
	private Button btnLerVeiculo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ler_carro);

		rota = (Rota) getIntent().getSerializableExtra("rota");
		getSupportActionBar().setTitle(rota.getNomeRota());
		
		
		btnLerVeiculo = (Button) findViewById(R.id.btnLerVeiculo);

		btnLerVeiculo.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				IntentIntegrator.initiateScan(LerVeiculo.this);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case IntentIntegrator.REQUEST_CODE:
			// A cancelled scan returns silently, leaving the user on this screen to try again.
			if (resultCode != RESULT_CANCELED) {
				IntentResult scanResult = IntentIntegrator.parseActivityResult(
						requestCode, resultCode, data);
				if (scanResult != null) {
					String retornoLeitura = scanResult.getContents();
					Log.d("retornoLeitura",retornoLeitura);
					// Accepted only when exactly 12 characters long and starting with 7291; a
					// 13-character reading, or one starting 7290, shows the error toast instead.
					if (retornoLeitura.length() == 12 && retornoLeitura.substring(0, 4).equals("7291")) {
						rota.setPlacaVeiculo(retornoLeitura);
						RotaModel.atualizar(this, rota);
						// The updated Rota travels to the next screen, and this one finishes right
						// after, so Back from the list does not return to the scan.
						startActivity(new Intent(LerVeiculo.this,
								ListaMalotesRota.class).putExtra("rota",
								rota));
						// chama a próxima activity
						finish();

					} else {
						Toast.makeText(LerVeiculo.this,
								"Leutura inválida, tente novamente.",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	}

}
