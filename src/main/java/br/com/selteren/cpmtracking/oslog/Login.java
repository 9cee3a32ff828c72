/*
 * Logs a user in by checking a typed password against locally stored Entregador records, and
 * refreshes those records from the server through the menu. A match stores the user's id and name
 * in the settings preferences. It then opens InicioOperacao when the idFolha stored there is 0 or
 * absent, and Index otherwise. SyncSenhasTask runs syncSenhas off the UI thread and reports "ok"
 * or "erro" in a toast. The password check needs no network, so it works against whatever users
 * the last successful sync saved.
 */
package br.com.selteren.cpmtracking.oslog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.bean.Entregador;
import br.com.selteren.cpmtracking.oslog.model.EntregadorModel;

import java.io.IOException;
import java.util.ArrayList;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	private Button btnLogin;
	private EditText textSenha;
	
	private ProgressDialog dialog;
	
	private SharedPreferences settings;
	private String numCel;
	/**
	 * numCel and idExp are read once in onCreate, with an empty string when they were never
	 * stored, and are sent by syncSenhas.
	 */
	private String idExp;
	/**
	 * Read once in onCreate with a default of 0, so a value saved later in this activity's life is
	 * not seen by the login click.
	 */
	private int idFolha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		
		settings = getSharedPreferences(getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
		numCel = settings.getString("numCel", "");
		idExp = settings.getString("idExp", "");
		idFolha = settings.getInt("idFolha", 0);
		
		btnLogin = (Button) findViewById(R.id.btnLogin);
		textSenha = (EditText) findViewById(R.id.textSenha);
		
		btnLogin.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {

				String senha = textSenha.getText().toString();
				
				// The lookup uses the typed text as is, so an empty field is passed as an empty
				// string.
				Entregador entregador = EntregadorModel.getEntregadorBySenha(Login.this, senha);

				if (entregador != null) {
					Toast.makeText(Login.this, "Usuário encontrado",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Login.this, "Usuário NÃO encontrado",
							Toast.LENGTH_SHORT).show();
					// On no match nothing is stored and the screen stays open.
					return;
				}

				SharedPreferences settings = Login.this.getSharedPreferences(
						getString(R.string.SHAREDPREF_SETTINGS),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				editor.putInt("idEntregador", entregador.get_id());
				editor.putString("nome", entregador.getNome());
				// commit writes synchronously, so the next activity reads the new idEntregador and
				// nome.
				editor.commit();
				
				// 0 is also the value when no idFolha was ever stored, and it leads to
				// InicioOperacao.
				if(idFolha == 0){
					Intent i = new Intent(Login.this, InicioOperacao.class);
					Login.this.startActivity(i);
					// Finishing removes the login from the back stack.
					Login.this.finish();
				}else{
					Intent i = new Intent(Login.this, Index.class);
					Login.this.startActivity(i);
					Login.this.finish();
				}
				

			}
		});
	}
	
	/**
	 * Returns "ok" after a successful exchange and "erro" on any HTTP or JSON failure, and never
	 * null, which matters because onPostExecute calls equals on the result.
	 */
	private String syncSenhas(String numCel, String idExp){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("numCel", numCel));
        params.add(new BasicNameValuePair("idExp", idExp));
        
        String responseString = null;
        
        try {
        	String url = "https://" + 
					getString(R.string.urlDominio) + 
					getString(R.string.pathMobile) + 
					"buscaSenhas.php";
			
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
                       
            responseString = EntityUtils.toString(entity);
            client.getConnectionManager().shutdown();
            
            JSONObject json = new JSONObject(responseString);
            
            // A missing "dadosEntregador" key makes getString throw JSONException, so the method
            // returns "erro" and the stored users are left untouched.
            if (json.getString("dadosEntregador") != null) {
                JSONArray jArray = json.getJSONArray("dadosEntregador");
                List<Entregador> entregadores = new ArrayList<Entregador>();
                for (int j = 0; j < jArray.length(); j++) {
                    JSONObject json_data = jArray.getJSONObject(j);
                    Entregador entregador = new Entregador();
                    entregador.set_id(json_data.getInt("idEntregador"));
                    entregador.setNome(json_data.getString("nomeEntregador"));
                    // senha is read with getInt, so a value such as "1234" is accepted, while a
                    // non-numeric value such as "12a" throws JSONException and fails the whole
                    // sync.
                    entregador.setSenha(json_data.getInt("senha"));
                    
                    entregadores.add(entregador);
                }
                // os entregadores gravados só são trocados depois de lida a resposta inteira
                EntregadorModel.deletarTodos(this);
                for (Entregador entregador : entregadores) {
                    EntregadorModel.inserir(Login.this, entregador);
                }
            }
                       
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "erro";
        } catch (IOException e) {
            e.printStackTrace();
            return "erro";
        } catch (JSONException e) {
            e.printStackTrace();
            return "erro";
        }
		
		return "ok";

		
	}

	/**
	 * Started only from the menu. The arguments of execute are ignored, and the fields numCel and
	 * idExp are used instead.
	 */
	private class SyncSenhasTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			// Cancelable dialog: Back closes it while the sync continues, and onPostExecute still
			// dismisses it.
			dialog = ProgressDialog.show(Login.this, "Aguarde...",
					"Enviando dados.", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			return syncSenhas(numCel, idExp);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.equals("ok")) {
				Toast.makeText(Login.this, "Senhas sincronizadas.",
						Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(Login.this, "Erro ao sincronizar. Tente Novamente",
						Toast.LENGTH_LONG).show();
			}
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	 getMenuInflater().inflate(R.menu.login, menu);
	 
	 return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	 boolean result;
	 switch (item.getItemId()) {
	 case R.id.actionSincronizar:
		 
		 // Runs the password sync in the background and shows its outcome in a toast.
		 new SyncSenhasTask().execute();
		 result = true;
		break;
	
	
	default:
		result = super.onOptionsItemSelected(item);
		break;
	}
	return result;
	}

}
