package br.com.selteren.cpmtracking.oslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import br.com.selteren.cpmtracking.oslog.service.LocalizacaoService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorBackend;

/**
 * Base dos testes: sobe o servidor de apoio e leva o aplicativo pelas telas como o entregador faz,
 * começando pela activity de início.
 */
@RunWith(HospedeiroApp.class)
public abstract class AppTeste {

	protected static final String NUM_CEL = "11987654321";
	protected static final String SENHA_ATIVACAO = "4321";
	protected static final String SENHA_JOAO = "1111";

	protected ServidorBackend servidor;
	protected Application app;
	protected PausedExecutorService executor;

	@Before
	public void iniciarServidor() throws Exception {
		servidor = ServidorBackend.iniciar(ServidorBackend.PORTA, "stubs/backend/dados.json");
		app = RuntimeEnvironment.getApplication();
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void pararServidor() {
		servidor.parar();
		executor.shutdownNow();
	}

	/** Roda as AsyncTasks pendentes e a fila da thread principal até não sobrar nada. */
	protected void rodar() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (executor.runAll() == 0) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Espera uma tarefa de Timer da tela terminar. */
	protected void esperar(long millis) throws InterruptedException {
		Thread.sleep(millis);
		rodar();
	}

	/** Abre a tela que o aplicativo pediu por último, como o Android faria. */
	protected <T extends Activity> T abrir(Class<T> tela) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("nenhuma tela foi aberta", intent);
		assertEquals(tela.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(tela, intent).setup().get();
		rodar();
		return activity;
	}

	/** Cria e inicia o serviço que o aplicativo pediu, como o Android faria. */
	protected <T extends Service> T iniciar(Class<T> classe) {
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("nenhum serviço foi iniciado", intent);
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		T servico = Robolectric.buildService(classe, intent).create().startCommand(0, 1).get();
		rodar();
		return servico;
	}

	protected void digitar(Activity tela, int id, String texto) {
		((EditText) tela.findViewById(id)).setText(texto);
	}

	protected void clicar(Activity tela, int id) {
		View botao = tela.findViewById(id);
		botao.performClick();
		rodar();
	}

	protected String ultimoToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected android.content.SharedPreferences preferencias() {
		return app.getSharedPreferences(app.getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
	}

	/** Do início do aplicativo até a tela de login, com o celular ativado. */
	protected Login ativar() {
		Robolectric.buildActivity(Inicio.class).setup();
		FormularioUsuario formulario = abrir(FormularioUsuario.class);
		digitar(formulario, R.id.textNumCel, NUM_CEL);
		digitar(formulario, R.id.textSenha, SENHA_ATIVACAO);
		clicar(formulario, R.id.btnEnviar);
		assertEquals(LocalizacaoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		return abrir(Login.class);
	}

	/** Ativa, entra com a senha do João e inicia o dia de trabalho: devolve o Index. */
	protected Index iniciarDia() {
		Login login = ativar();
		digitar(login, R.id.textSenha, SENHA_JOAO);
		clicar(login, R.id.btnLogin);
		InicioOperacao inicio = abrir(InicioOperacao.class);
		clicar(inicio, R.id.btnInicioOperacao);
		return abrir(Index.class);
	}
}
