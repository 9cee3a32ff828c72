package br.com.selteren.cpmtracking.oslog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Inicia o aplicativo no Robolectric (o README diz como) contra o servidor de apoio que já está
 * rodando, e mostra a tela que o início abre. Não faz parte da suíte de testes.
 */
@RunWith(HospedeiroApp.class)
public class IniciaApp {

	@Test
	public void iniciar() throws Exception {
		Robolectric.buildActivity(Inicio.class).setup();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> tela = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(tela, intent).setup().get();

		System.out.println("Servidor: https://" + activity.getString(R.string.urlDominio) + activity.getString(R.string.pathMobile));
		System.out.println("Tela mostrada: " + tela.getSimpleName());
		mostrar(activity.getWindow().getDecorView());
	}

	private void mostrar(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView texto = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (texto.getText().length() > 0 ? texto.getText() : "(" + texto.getHint() + ")"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				mostrar(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
