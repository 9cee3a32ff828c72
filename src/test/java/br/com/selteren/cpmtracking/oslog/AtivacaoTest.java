/*
 * Checks phone activation against the test backend. A good activation stores the phone number,
 * idExp 7 and tempoRastreio 3 in preferences and loads two couriers and two routes. A wrong
 * password shows an error toast, leaves preferences untouched and starts no activity.
 */
package br.com.selteren.cpmtracking.oslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import br.com.selteren.cpmtracking.oslog.model.EntregadorModel;
import br.com.selteren.cpmtracking.oslog.model.RotaModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AtivacaoTest extends AppTeste {

	@Test
	public void ativaCelularGuardaDadosEAbreLogin() {
		ativar();
		assertEquals(NUM_CEL, preferencias().getString("numCel", ""));
		assertEquals("7", preferencias().getString("idExp", ""));
		assertEquals("3", preferencias().getString("tempoRastreio", ""));
		assertEquals(2, EntregadorModel.listaEntregadores(app).size());
		assertEquals(2, RotaModel.getRotas(app).size());
	}

	@Test
	public void senhaErradaMostraErroEFica() {
		// Inicio is set up first so that FormularioUsuario opens the way it does from the app's
		// start screen.
		Robolectric.buildActivity(Inicio.class).setup();
		FormularioUsuario formulario = abrir(FormularioUsuario.class);
		digitar(formulario, R.id.textNumCel, NUM_CEL);
		digitar(formulario, R.id.textSenha, "9999");
		clicar(formulario, R.id.btnEnviar);

		assertEquals("Erro ao ativar. Tente Novamente", ultimoToast());
		// An empty result means numCel was never written, because "" is also the default passed to
		// getString.
		assertEquals("", preferencias().getString("numCel", ""));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
