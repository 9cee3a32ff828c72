/*
 * Shows the banks with a movement for the numCel and idExp values stored in shared settings, after
 * pulling them from the server. onCreate and the sync menu item run SyncMalotesTask, which shows a
 * blocking progress dialog, calls syncBancos off the UI thread and then reloads the list, warning
 * when the result is null. syncBancos posts numCel and idExp, replaces the stored situation-70
 * banks and return malotes with those in the reply, and returns the stored banks. Tapping a bank
 * stamps its arrival time the first time and opens ListaMalotesBanco for it.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.adapter.ListaBancoAdapter;
import br.com.selteren.cpmtracking.oslog.bean.Banco;
import br.com.selteren.cpmtracking.oslog.bean.MaloteDevolucao;
import br.com.selteren.cpmtracking.oslog.model.BancoModel;
import br.com.selteren.cpmtracking.oslog.model.MaloteDevolucaoModel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaBancos extends Activity {

	private ListView lv;
	private List<Banco> bancos;
	private String numCel;
	private SharedPreferences settings;
	private String idExp;
	/**
	 * Shared by onPreExecute and onPostExecute of SyncMalotesTask; each new task replaces it.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_rotas);

		settings = getSharedPreferences(
				getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");

		lv = (ListView) findViewById(R.id.listRotas);

		// onResume also fills the list right after onCreate, so the stored banks show while the
		// sync runs and are reloaded once it ends.
		new SyncMalotesTask().execute();

	}

	public void carregaLista() {

		bancos = BancoModel.getBancosMovimentacao(this);
		lv.setAdapter(new ListaBancoAdapter(this, bancos));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Banco banco = bancos.get(position);
				
				// Arrival is stamped only while empty, so reopening a bank keeps its first arrival
				// time.
				if (banco.getDtChegada().equals("")) {
					String dtChegada = new SimpleDateFormat("ddMMyyyyHHmmss")
							.format(new Date());
					banco.setDtChegada(dtChegada);
					BancoModel.atualizar(ListaBancos.this, banco);
				}

				startActivity(new Intent(ListaBancos.this,
						ListaMalotesBanco.class).putExtra("banco",banco));

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		carregaLista();
	}

	/**
	 * Runs on the task's background thread and uses only the network, the models and fields, never
	 * views; numCel arrives as an argument while idExp is read from the field.
	 */
	public List<Banco> syncBancos(String numCel) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("numCel", numCel));
		params.add(new BasicNameValuePair("idExp", idExp));

		List<Banco> bancos;

		try {

			String url = "https://" + getString(R.string.urlDominio)
					+ getString(R.string.pathMobile) + "buscaMovimentacao70.php";

			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResp = client.execute(post);
			HttpEntity respEntity = httpResp.getEntity();
			String responseString = EntityUtils.toString(respEntity);

			Log.d("response Usuario", responseString);

			JSONObject json = new JSONObject(responseString);

			// org.json getString throws JSONException when the key is missing, so a reply without
			// pontos ends in the catch below and returns null.
			if (json.getString("pontos") != null) {

				JSONArray jArray = json.getJSONArray("pontos");

				// apaga os bancos e malotes de devolução gravados na situação 70
				BancoModel.deletar70(this);
				// Both tables lose their situation-70 rows before the loop, so banks absent from
				// the reply disappear.
				MaloteDevolucaoModel.deletar70(this);

				for (int i = 0; i < jArray.length(); i++) {

					JSONObject json_data = jArray.getJSONObject(i);
					Banco banco = new Banco();
					banco.setIdBanco(json_data.getLong("idBanco"));
					banco.setNomeBanco(json_data.getString("nomeBanco"));
					banco.setNumBanco(json_data.getString("numBanco"));
					banco.setIdMovimentacao(json_data.getInt("idMov"));
					banco.setSituacao(70);

					// Only when getBanco finds no stored match is the bank inserted and its
					// malotes read; otherwise both are skipped.
					if (BancoModel.getBanco(this, banco) == null) {
						BancoModel.insere(this, banco);

						if (json_data.getString("malotes") != null) {

							JSONArray jArray2 = json_data
									.getJSONArray("malotes");

							for (int j = 0; j < jArray2.length(); j++) {

								JSONObject json_data2 = jArray2
										.getJSONObject(j);
								MaloteDevolucao malote = new MaloteDevolucao();
								malote.set_id(json_data2.getInt("idMalote"));
								// Each malote takes its movement id from the parent bank entry,
								// which links it to that bank.
								malote.setIdMovimentacao(json_data
										.getInt("idMov"));
								malote.setNumMalote(json_data2
										.getString("numMalote"));
								malote.setSituacao(70);
								MaloteDevolucaoModel
										.insere(this, malote);

							}
						}
					}
				}

			}

			// Reloads every stored bank, not only those in this reply, and both the field and the
			// return value get this list.
			this.bancos = BancoModel.getBancos(this);
			bancos = this.bancos;

		} catch (ClientProtocolException e) {
			// Any network or parse error yields null, which onPostExecute turns into the error
			// toast.
			bancos = null;
			e.printStackTrace();
		} catch (IOException e) {
			bancos = null;
			e.printStackTrace();
		} catch (JSONException e) {
			bancos = null;
			e.printStackTrace();
		}

		return bancos;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.banco, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {

		case R.id.actionSincronizar:
			new SyncMalotesTask().execute();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	class SyncMalotesTask extends AsyncTask<Void, Void, List<Banco>> {

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			dialog = ProgressDialog.show(ListaBancos.this, "Aguarde",
					"Sincronizando dados.", true, false);
			super.onPreExecute();
		}

		@Override
		protected List<Banco> doInBackground(Void... params) {

			return syncBancos(numCel);

		}

		@Override
		protected void onPostExecute(List<Banco> result) {
			super.onPostExecute(result);

			dialog.dismiss();
			if (result == null) {
				Toast.makeText(ListaBancos.this, "Erro ao sincronizar. Tente Novamente", Toast.LENGTH_LONG).show();
			}
			// The list is reloaded even after an error, showing whatever is stored.
			carregaLista();

		}

	}

}
