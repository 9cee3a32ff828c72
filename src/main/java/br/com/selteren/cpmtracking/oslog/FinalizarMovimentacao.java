/*
 * Completes a stop (Ponto): the user may record occurrences on another screen, must capture a
 * signature through AssinaturaActivity, and then finishes. Finishing saves name, ID number, exit
 * timestamp and status code 50 through PontoModel. It also connects a Play services location
 * client whose updates write latitude and longitude into the same Ponto and save it again. Six
 * seconds later a timer task broadcasts the project's EnviaPontosBroadcast action and closes the
 * screen, so a location fix has only that window to arrive. The signature travels as a Base64 JPEG
 * string in the Ponto, and an empty string means none has been captured.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.bean.Ocorrencia;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.OcorrenciaModel;
import br.com.selteren.cpmtracking.oslog.model.PontoModel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FinalizarMovimentacao extends ActionBarActivity  implements
GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener, LocationListener{

	/**
	 * This instance is replaced in onCreate by the one carried in the intent.
	 */
	private Ponto ponto = new Ponto();
	private Button btnOcorrencia, btnAssinar, btnFinalizar, btnExcluirAssinatura;
	/**
	 * Holds the image view's tag read at creation, which is treated as a signature file path when
	 * set.
	 */
	private String assin = null;
	private EditText textNome, textRg;
	private TextView textOcorrencia;
	/**
	 * Request code that onActivityResult matches to recognise the signature screen's result.
	 */
	private static final int ASSINATURA = 101;

	/**
	 * Directory and timestamp file name handed to the signature screen.
	 */
	private String path, file;
	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;
	/**
	 * Set to true when the finish button starts a location connection.
	 */
	private boolean mInProgress;
	private Boolean servicesAvailable = false;
	/**
	 * Created and scheduled on each accepted finish click; FinalizaTask cancels it when it runs.
	 */
	Timer timer;
	private List<Ocorrencia> ocorrencias; 
	// Milliseconds per second
	private static final int MILLISECONDS_PER_SECOND = 1000;
	// Update frequency in minutes
	private static final int UPDATE_INTERVAL_IN_MINUTES = 1;
	// Update frequency in milliseconds
	private static final long UPDATE_INTERVAL =
			MILLISECONDS_PER_SECOND * 60 * UPDATE_INTERVAL_IN_MINUTES;
	// A fast frequency ceiling in milliseconds
	private static final long FASTEST_INTERVAL =
			MILLISECONDS_PER_SECOND * 60 * UPDATE_INTERVAL_IN_MINUTES;
	private ImageView imgAssinatura;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finalizar_movimentacao);
		ponto = (Ponto) getIntent().getSerializableExtra("ponto");
		// Clears any signature the incoming Ponto carried, so the finish check sees none until one
		// is captured here.
		ponto.setAssinatura("");
		getSupportActionBar().setTitle(ponto.getNomeBanco());

		imgAssinatura = (ImageView) findViewById(R.id.imgAssinatura);
		btnAssinar = (Button) findViewById(R.id.btnAssinar);
		btnExcluirAssinatura = (Button) findViewById(R.id.btnExcluirAssinatura);
		btnFinalizar = (Button) findViewById(R.id.btnFinalizar);
		btnOcorrencia = (Button) findViewById(R.id.btnOcorrencia);
		textNome = (EditText) findViewById(R.id.textNome);
		textRg = (EditText) findViewById(R.id.textRg);
		textOcorrencia = (TextView) findViewById(R.id.textOcorrencia);

		// Create the LocationRequest object
		mLocationRequest = LocationRequest.create();
		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Set the update interval to 1 minute
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		// Set the fastest update interval to 1 minute
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

		servicesAvailable = servicesConnected();

		/*
		 * Create a new location client, using the enclosing class to
		 * handle callbacks.
		 */
		mLocationClient = new LocationClient(this, this, this);
		setUpLocationClientIfNeeded();
		// If the image view already carries a tag, that file is decoded, shown scaled to 200x120
		// and its path stored as the signature.
		assin =  (String) imgAssinatura.getTag();
		if (assin != null) {
			Log.d("assin", assin);
			Bitmap bm = BitmapFactory.decodeFile(assin);
			bm = Bitmap.createScaledBitmap(bm, 200, 120, true);
			imgAssinatura.setImageBitmap(bm);
			ponto.setAssinatura(assin);
		}
		btnOcorrencia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current Ponto so new occurrences are linked to it; onResume re-reads
				// the count when this screen comes back.
				startActivity(new Intent(FinalizarMovimentacao.this, InserirOcorrencia.class).putExtra("ponto", ponto));

			}
		});
		btnAssinar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The signature screen gets the app's private files directory and a fourteen-digit
				// year-first timestamp as the file name.
				path = getApplicationContext().getFilesDir()
						.toString() + File.separator;
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

				file = timeStamp;

				Intent iAssinatura = new Intent(FinalizarMovimentacao.this, AssinaturaActivity.class);
				iAssinatura.putExtra("path", path);
				iAssinatura.putExtra("file", file);
				startActivityForResult(iAssinatura, ASSINATURA);
			}
		});
		btnExcluirAssinatura.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(imgAssinatura.getTag() != ""){
					// Resets to the placeholder image and clears the signature, which blocks
					// finishing until a new one is captured.
					imgAssinatura.setImageResource(R.drawable.ic_launcher);
					ponto.setAssinatura("");
					btnFinalizar.setEnabled(false);
					btnAssinar.setEnabled(true);
					btnExcluirAssinatura.setEnabled(false);
				}
			}
		});
		btnFinalizar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Finishing is allowed only when the Ponto holds a non-empty signature string.
				int libera = 0;
				if(!ponto.getAssinatura().equals("")){
					libera = 1;
				}
				if(libera == 1){
					// The dialog cannot be cancelled by the user and stays up until FinalizaTask
					// dismisses it.
					dialog = ProgressDialog.show(FinalizarMovimentacao.this, "Aguarde", "Sincronizando dados.", true, false);
					Date currentDate = new Date();
				    SimpleDateFormat dateFormat =
				            new SimpleDateFormat("ddMMyyyyHHmmss");
				    String dtSaida = dateFormat.format(currentDate);
					ponto.setNome(textNome.getText().toString());
					ponto.setRg(textRg.getText().toString());
					ponto.setSituacao(50);
					ponto.setDtSaida(dtSaida);
					Log.d("ocorrencia",ponto.getCodOcorrencia()+"");
					// Saved before location starts, so the finished state is stored even if no fix
					// ever arrives.
					PontoModel.atualizar(FinalizarMovimentacao.this, ponto);
					if (!mLocationClient.isConnected() || !mLocationClient.isConnecting() && !mInProgress) {
						mInProgress = true;
						mLocationClient.connect();
					}
					timer = new Timer();
					// 6000 ms is the window in which onLocationChanged can add coordinates before
					// the broadcast and finish.
					timer.schedule(new FinalizaTask(), 6000);
				}else{
					Toast.makeText(FinalizarMovimentacao.this, "É necessário coletar uma assinatura..", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including after InserirOcorrencia; a count of one
		// gives the singular text and zero the "none" text.
		ocorrencias = OcorrenciaModel.listaOCorrenciasByPonto(this, ponto);
		if(ocorrencias.size() > 0){
			if(ocorrencias.size() ==  1){
				textOcorrencia.setText(ocorrencias.size()+" ocorrência registrada.");
			}else{
				textOcorrencia.setText(ocorrencias.size()+" ocorrências registradas.");
			}
		}else{
			textOcorrencia.setText("Nenhuma ocorrência registrada.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ASSINATURA && resultCode == RESULT_OK){
			// The signature screen returns its saved file path in the "arquivo" extra.
			String assinatura = data.getStringExtra("arquivo");
			Bitmap bitmapArquivo = BitmapFactory.decodeFile(assinatura);

			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// Encoded as JPEG at quality 90, then Base64 with default flags, which inserts line
			// breaks in the string.
			bitmapArquivo.compress(Bitmap.CompressFormat.JPEG, 90, bao);
			byte[] ba = bao.toByteArray();
			String arquivo64 = Base64.encodeToString(ba, Base64.DEFAULT);
			ponto.setAssinatura(arquivo64);
			// The file is decoded a second time for the 200x120 preview before being deleted
			// below; the tag keeps the path after deletion.
			Bitmap bm = BitmapFactory.decodeFile(assinatura);
			bm = Bitmap.createScaledBitmap(bm, 200, 120, true);
			imgAssinatura.setImageBitmap(bm);
			imgAssinatura.setTag(assinatura);
			File fileDel = new File(assinatura);
			fileDel.delete();
			// After a capture, finish and delete are enabled and signing is disabled until delete
			// reverses this.
			btnFinalizar.setEnabled(true);
			btnAssinar.setEnabled(false);
			btnExcluirAssinatura.setEnabled(true);
		}
	}

	/**
	 * Verify that Google Play services is available before making a request.
	 *
	 * @return true if Google Play services is available, otherwise false
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode =
				GooglePlayServicesUtil.
				isGooglePlayServicesAvailable(this);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			Log.d("GooglePlay Services", "avaliable");
			return true;

			// Google Play services was not available for some reason
		} else {
			Log.d("GooglePlay Services", "unavaliable");
			return false;
		}
	}
	private void setUpLocationClientIfNeeded() {
		if(mLocationClient == null)
			mLocationClient = new LocationClient(this, this, this);
	}
	@Override
	public void onLocationChanged(Location location) {
		// Coordinates are stored as decimal strings, and every update re-saves the Ponto, so the
		// stored row holds the latest fix.
		ponto.setLatitude(location.getLatitude()+"");
		ponto.setLongitude(location.getLongitude()+"");
		PontoModel.atualizar(this, ponto);
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}
	@Override
	public void onConnected(Bundle dataBundle) {
		// Updates start only after the connection succeeds, using the high-accuracy, one-minute
		// request built in onCreate.
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}
	@Override
	public void onDisconnected() {
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the location client whenever the screen is destroyed, including after FinalizaTask
		// calls finish().
		mLocationClient.disconnect();
	}
	/**
	 * Runs once, on the Timer's own thread, six seconds after an accepted finish click.
	 */
	class FinalizaTask extends TimerTask{

		@Override
		public void run() {
			// This is the timer's only task, so cancelling lets its thread end.
			timer.cancel();
			Intent intentEnviaPontosBroadcast = new Intent();
			// The action name is the projectPackage string resource followed by
			// ".EnviaPontosBroadcast".
			intentEnviaPontosBroadcast.setAction(getResources().getString(R.string.projectPackage)+".EnviaPontosBroadcast");
			sendBroadcast(intentEnviaPontosBroadcast);
			dialog.dismiss();
			finish();
		}

	}
}
