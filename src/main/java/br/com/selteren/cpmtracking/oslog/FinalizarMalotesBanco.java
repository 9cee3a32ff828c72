/*
 * Closes the return of bags to a bank. It collects a signature plus the receiver's name and RG,
 * marks the bank and each listed bag finished, and hands the bank to a background sending service.
 * The bank arrives as the "banco" extra and the bag numbers as "malotesString". The signature is
 * drawn in AssinaturaActivity and comes back as a file path. It is then stored on the bank as a
 * Base64 JPEG, shown as a thumbnail and deleted from disk. Capturing a signature enables
 * finishing, and removing it disables finishing again.
 */
package br.com.selteren.cpmtracking.oslog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.selteren.cpmtracking.oslog.bean.Banco;
import br.com.selteren.cpmtracking.oslog.bean.MaloteDevolucao;
import br.com.selteren.cpmtracking.oslog.model.BancoModel;
import br.com.selteren.cpmtracking.oslog.model.MaloteDevolucaoModel;
import br.com.selteren.cpmtracking.oslog.service.EnviaMalotesDevolucaoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class FinalizarMalotesBanco extends ActionBarActivity {

	/**
	 * Request code that identifies the return from AssinaturaActivity.
	 */
	private static final int ASSINATURA = 101;
	private Button btnAssinar;
	private Button btnExcluirAssinatura;
	private Button btnFinalizar;
	private ImageView imgAssinatura;
	private String assin = null;
	private String path;
	private String file;
	private EditText textNome;
	private EditText textRg;
	private Banco banco = new Banco();
	private ArrayList<String> malotesString = new ArrayList<String>();
	Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.finalizar_movimentacao);
		
		malotesString = getIntent().getStringArrayListExtra("malotesString");
		
		banco = (Banco) getIntent().getSerializableExtra("banco");
		// The signature starts empty each time the screen is created.
		banco.setAssinatura("");
		
		getSupportActionBar().setTitle(banco.getNomeBanco());
		
		imgAssinatura = (ImageView)findViewById(R.id.imgAssinatura);
		btnAssinar = (Button)findViewById(R.id.btnAssinar);
		btnExcluirAssinatura = (Button)findViewById(R.id.btnExcluirAssinatura);
		btnFinalizar = (Button)findViewById(R.id.btnFinalizar);
		
		textNome = (EditText)findViewById(R.id.textNome);
		textRg = (EditText)findViewById(R.id.textRg);
		
		assin = (String) imgAssinatura.getTag();

		if(assin != null){
			Log.d("assin", assin);
			Bitmap bm = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(assin), 200, 120, true);
			imgAssinatura.setImageBitmap(bm);
			banco.setAssinatura(assin);
		}
		
		btnAssinar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The signature file goes under the app's private files directory, named by a
				// 14-digit timestamp with the year first, so the name changes every second.
				path = getApplicationContext().getFilesDir().toString() + File.separator;
				
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				
				file = timeStamp;
				
				Intent iAssinatura = new Intent(FinalizarMalotesBanco.this, AssinaturaActivity.class);
				iAssinatura.putExtra("path", path);
				iAssinatura.putExtra("file", file);
			
				FinalizarMalotesBanco.this.startActivityForResult(iAssinatura, ASSINATURA);
				
			}
		});
		
		btnExcluirAssinatura.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(imgAssinatura.getTag() != ""){
					imgAssinatura.setImageResource(R.drawable.ic_launcher);
					banco.setAssinatura("");
					btnFinalizar.setEnabled(false);
					btnAssinar.setEnabled(true);
					btnExcluirAssinatura.setEnabled(false);
				}
				
			}
		});
		
		btnFinalizar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Exit time uses the same 14-digit, day-first layout as the read times elsewhere.
				String dtSaida = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
				banco.setNome(textNome.getText().toString());
				banco.setRg(textRg.getText().toString());
				banco.setSituacao(100);
				banco.setDtSaida(dtSaida);
				
				// The bank row is updated to situation 100 before any of its bags.
				BancoModel.atualizar(FinalizarMalotesBanco.this, banco);
				
				for(String numMalote : malotesString){
					Log.d("numMalote", numMalote);
					
					MaloteDevolucao mal = MaloteDevolucaoModel.getMaloteDevolucaoByNumMalote(FinalizarMalotesBanco.this, numMalote);
					mal.setSituacao(100);
					// Each listed bag number is looked up and its return row set to situation 100.
					MaloteDevolucaoModel.atualizar(FinalizarMalotesBanco.this, mal);
					
				}
				
				Intent intentService = new Intent(FinalizarMalotesBanco.this,EnviaMalotesDevolucaoService.class);
				intentService.putExtra("banco", banco);
				// The service receives the bank, with its Base64 signature, as an extra; this
				// screen finishes at once without waiting for it.
				FinalizarMalotesBanco.this.startService(intentService);
				FinalizarMalotesBanco.this.finish();
			}
		});
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case ASSINATURA:
			// Any result other than OK leaves the signature and the buttons as they were.
			if(resultCode == RESULT_OK){
				
				String assinatura = data.getStringExtra("arquivo");
				
				Bitmap bitmapArquivo = BitmapFactory.decodeFile(assinatura);
				
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
			 	// JPEG at quality 90, then Base64 with default flags, is the form stored on the
			 	// bank.
			 	bitmapArquivo.compress(Bitmap.CompressFormat.JPEG, 90, bao);
			 	byte[] ba = bao.toByteArray();
			 	
			 	String arquivo64 = Base64.encodeToString(ba, Base64.DEFAULT);
			 	
			 	banco.setAssinatura(arquivo64);
				
				// The thumbnail is scaled to 200 by 120 whatever the aspect of the drawing.
				Bitmap bm = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(assinatura), 200, 120, true);
				imgAssinatura.setImageBitmap(bm);
				imgAssinatura.setTag(assinatura);
				
				File fileDel = new File(assinatura);
				// The file is deleted after being read twice, so only the Base64 copy and the
				// thumbnail remain.
				fileDel.delete();
				
				
				// With a signature in hand, finishing and removal are allowed, and a new signature
				// is blocked until this one is removed.
				btnFinalizar.setEnabled(true);
				btnAssinar.setEnabled(false);
				btnExcluirAssinatura.setEnabled(true);
				
			}
			break;
		}
	}

}
