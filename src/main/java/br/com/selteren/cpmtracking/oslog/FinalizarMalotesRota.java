/*
 * Closes out a route: it reads the courier's identity from the private settings file and takes the
 * route from the launching intent. Once the driver enters the vehicle odometer reading, it stamps
 * the route with that reading, status code 10 and the courier. It then saves the route through
 * RotaModel, hands it to EnviaRotasService and closes.
 */
package br.com.selteren.cpmtracking.oslog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.bean.Rota;
import br.com.selteren.cpmtracking.oslog.model.RotaModel;
import br.com.selteren.cpmtracking.oslog.service.EnviaRotasService;

public class FinalizarMalotesRota extends ActionBarActivity {
	private EditText editKmVeiculo;
	private Button btnFinalizar;
	private String numCel, idExp, nomeEntregador;
	private int idEntregador;
	private Rota rota;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finalizar_malote_rota);
		// Keys missing from the settings file fall back to an empty string or 0.
		SharedPreferences settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		this.numCel = settings.getString("numCel", "");
		this.idExp = settings.getString("idExp", "");
		this.nomeEntregador = settings.getString("nome", "");
		this.idEntregador = settings.getInt("idEntregador", 0);
		// The caller must supply a serializable "rota" extra; the title line below dereferences it
		// at once.
		this.rota = (Rota) getIntent().getSerializableExtra("rota");
		getSupportActionBar().setTitle(rota.getNomeRota());
		editKmVeiculo = (EditText) findViewById(R.id.editKmVeiculo);
		btnFinalizar = (Button) findViewById(R.id.btnFinalizar);
		btnFinalizar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, so "  " is rejected, while an accepted
				// reading is saved untrimmed.
				if(editKmVeiculo.getText().toString().trim().equals("")){
					editKmVeiculo.setError("Campo obrigatório");
					Toast.makeText(FinalizarMalotesRota.this, "Campo Km Veículo Obrigatório", Toast.LENGTH_SHORT).show();
				}else{
					rota.setKmVeiculo(editKmVeiculo.getText().toString());
					rota.setSituacao(10);
					rota.setIdEntregador(idEntregador);
					rota.setNomeEntregador(nomeEntregador);
					// The local save runs before the service starts, so the stored row already
					// holds the final values when the service gets its copy of the route.
					RotaModel.atualizar(FinalizarMalotesRota.this, rota);
					startService(new Intent(FinalizarMalotesRota.this, EnviaRotasService.class).putExtra("rota", rota));
					finish();
				}
			}
		});
	}

}
