/*
 * Checks how Inicio routes the user. With no numCel stored, it starts FormularioUsuario and
 * finishes itself. Once numCel is saved in the preferences, a fresh Inicio starts Login instead.
 */
package br.com.selteren.cpmtracking.oslog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InicioTest extends AppTeste {

	@Test
	public void celularNovoVaiParaAtivacaoEAtivadoParaLogin() {
		Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
		assertEquals(FormularioUsuario.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, inicio.isFinishing());

		preferencias().edit().putString("numCel", NUM_CEL).commit();
		Robolectric.buildActivity(Inicio.class).setup();
		assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
