/*
 * Runs the work-day flow against the ServidorBackend stub: login by password, password sync,
 * opening the day's folha, lunch start and end, and closing the day. Each test drives real
 * activities through the inherited helpers, runs the pending background work with rodar, and then
 * checks three things: the last toast, the values left in the shared preferences, and what the
 * stub recorded in its folhas and requisicoes lists. Several tests stop the stub or change its
 * data to reach the failure paths.
 */
package br.com.selteren.cpmtracking.oslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import br.com.selteren.cpmtracking.oslog.bean.Entregador;
import br.com.selteren.cpmtracking.oslog.model.EntregadorModel;


import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;

import servidor.ServidorBackend;

/** Login, senhas, início do dia, almoço e fim do dia. */
public class JornadaTest extends AppTeste {

	@Test
	public void loginGuardaEntregadorEAbreInicioOuIndexConformeAFolha() {
		Login login = ativar();
		digitar(login, R.id.textSenha, "2222");
		clicar(login, R.id.btnLogin);
		// Password 2222 maps to entregador 12, so the login stores id 12 and the name Maria Souza
		// in the preferences.
		assertEquals(12, preferencias().getInt("idEntregador", 0));
		assertEquals("Maria Souza", preferencias().getString("nome", ""));
		// With no open folha yet, login leads to InicioOperacao, and its button opens the folha on
		// the stub before Index starts.
		InicioOperacao inicio = abrir(InicioOperacao.class);
		clicar(inicio, R.id.btnInicioOperacao);
		abrir(Index.class);

		// com a folha aberta, o próximo login vai direto ao Index
		Robolectric.buildActivity(Inicio.class).setup();
		login = abrir(Login.class);
		digitar(login, R.id.textSenha, SENHA_JOAO);
		clicar(login, R.id.btnLogin);
		// The stored id is overwritten with 11, so idEntregador follows the latest login, not the
		// first one.
		assertEquals(11, preferencias().getInt("idEntregador", 0));
		abrir(Index.class);
	}

	@Test
	public void senhaDesconhecidaNaoEntra() {
		Login login = ativar();
		digitar(login, R.id.textSenha, "5555");
		clicar(login, R.id.btnLogin);
		// An unknown password only shows the toast: Login stays open and no activity is started.
		assertEquals("Usuário NÃO encontrado", ultimoToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sincronizarSenhasTrocaOsEntregadoresPelosDaEmpresa() {
		Login login = ativar();
		Entregador antigo = new Entregador();
		antigo.set_id(99);
		antigo.setSenha(3333);
		antigo.setNome("Ex-entregador");
		// A local entregador with id 99 and password 3333 that the stub does not list; a
		// successful sync must delete it.
		EntregadorModel.inserir(app, antigo);

		shadowOf(login).clickMenuItem(R.id.actionSincronizar);
		rodar();
		assertEquals("Senhas sincronizadas.", ultimoToast());
		assertNull(EntregadorModel.getEntregadorBySenha(app, "3333"));
		// Only the stub's two entregadores remain, so the sync replaces the local table rather
		// than merging into it.
		assertEquals(2, EntregadorModel.listaEntregadores(app).size());
		assertEquals("buscaSenhas.php", ultimaRequisicao().script);
	}

	@Test
	public void sincronizacaoRecusadaMantemOsEntregadores() throws Exception {
		ativar();
		// With idExp 8 the stub answers confirma 0, as the response check below shows; the two
		// entregadores from the first activation must survive that rejection.
		preferencias().edit().putString("idExp", "8").commit();
		Robolectric.buildActivity(Inicio.class).setup();
		Login login = abrir(Login.class);

		shadowOf(login).clickMenuItem(R.id.actionSincronizar);
		rodar();
		assertEquals("Erro ao sincronizar. Tente Novamente", ultimoToast());
		assertEquals("{\"confirma\":\"0\"}", ultimaRequisicao().resposta);
		assertEquals(2, EntregadorModel.listaEntregadores(app).size());

		// uma resposta com a senha da Maria fora do número também mantém os dois
		servidor.parar();
		// The stub is restarted on the same port from a temporary copy of the seed in which
		// Maria's numeric password becomes the string 22x2; deleteOnExit removes the copy when the
		// JVM ends.
		Path semente = Files.createTempFile("dados", ".json");
		semente.toFile().deleteOnExit();
		Files.writeString(semente, Files.readString(Path.of("stubs/backend/dados.json")).replace("\"senha\": 2222", "\"senha\": \"22x2\""));
		servidor = ServidorBackend.iniciar(ServidorBackend.PORTA, semente.toString());
		// idExp goes back to 7, so the error toast below comes from the malformed password and not
		// from the idExp 8 rejection.
		preferencias().edit().putString("idExp", "7").commit();
		Robolectric.buildActivity(Inicio.class).setup();
		login = abrir(Login.class);
		shadowOf(login).clickMenuItem(R.id.actionSincronizar);
		rodar();
		assertEquals("Erro ao sincronizar. Tente Novamente", ultimoToast());
		assertEquals(2, EntregadorModel.listaEntregadores(app).size());
	}

	@Test
	public void inicioDoDiaGuardaAFolhaEAbreIndex() {
		iniciarDia();
		// The first folha the stub recorded belongs to entregador 11, and its id is the value the
		// app keeps as idFolha.
		ServidorBackend.Folha folha = servidor.folhas.get(0);
		assertEquals(folha.idFolha, preferencias().getInt("idFolha", 0));
		assertEquals(11, folha.idEntregador);
		assertTrue(folha.aberta);
	}

	@Test
	public void inicioDoDiaSemServidorMostraErroEFica() {
		Login login = ativar();
		digitar(login, R.id.textSenha, SENHA_JOAO);
		clicar(login, R.id.btnLogin);
		InicioOperacao inicio = abrir(InicioOperacao.class);
		// The stub is stopped only after InicioOperacao opens, so login succeeds but the
		// start-of-day request fails; idFolha keeps its default of 0 and nothing is started.
		servidor.parar();
		clicar(inicio, R.id.btnInicioOperacao);
		assertEquals("Erro ao iniciar trabalho. Tente Novamente", ultimoToast());
		assertEquals(0, preferencias().getInt("idFolha", 0));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void almocoRegistraInicioEFimNaOrdem() {
		Index index = iniciarDia();
		ServidorBackend.Folha folha = servidor.folhas.get(0);

		// Ending lunch before any start is refused at once; the toast is checked without calling
		// rodar.
		shadowOf(index).clickMenuItem(R.id.actionFimAlmoco);
		assertEquals("é necessário informar o início do almoço", ultimoToast());

		shadowOf(index).clickMenuItem(R.id.actionInicioAlmoco);
		rodar();
		assertEquals("Horário de almoço iniciado.", ultimoToast());
		// almoco goes from 0 to 1 on the start and to 2 on the end. The start time kept on the
		// phone equals the one the stub stored, and it is 14 characters long.
		assertEquals(1, preferencias().getInt("almoco", 0));
		assertEquals(folha.almocoInicio, preferencias().getString("dtInicioAlmoco", ""));
		assertEquals(14, folha.almocoInicio.length());

		// A second start is refused locally because almoco is already 1.
		shadowOf(index).clickMenuItem(R.id.actionInicioAlmoco);
		assertEquals("Início de almoço já foi informado", ultimoToast());

		shadowOf(index).clickMenuItem(R.id.actionFimAlmoco);
		rodar();
		assertEquals("Horário de almoço finalizado.", ultimoToast());
		assertEquals(2, preferencias().getInt("almoco", 0));
		assertEquals(folha.almocoFim, preferencias().getString("dtFimAlmoco", ""));
	}

	@Test
	public void almocoJaInformadoNoServidorMostraAMensagemDele() {
		Index index = iniciarDia();
		shadowOf(index).clickMenuItem(R.id.actionInicioAlmoco);
		rodar();

		// o celular perdeu o registro local, mas o servidor já tem o início
		preferencias().edit().putInt("almoco", 0).commit();
		// A new Index reads almoco 0, so the start request reaches the stub, which answers
		// confirma 2; the toast is the server-side message, not the local one seen earlier.
		index = Robolectric.buildActivity(Index.class).setup().get();
		shadowOf(index).clickMenuItem(R.id.actionInicioAlmoco);
		rodar();
		assertEquals("{\"confirma\":\"2\"}", ultimaRequisicao().resposta);
		assertEquals("Horário de início de almoço já foi informado.", ultimoToast());
	}

	@Test
	public void almocoSemServidorFicaGuardadoNoCelular() {
		Index index = iniciarDia();
		// With the stub stopped, the start is still recorded on the phone: almoco is 1 and a
		// 14-character time is saved.
		servidor.parar();
		shadowOf(index).clickMenuItem(R.id.actionInicioAlmoco);
		rodar();
		assertEquals(1, preferencias().getInt("almoco", 0));
		assertEquals(14, preferencias().getString("dtInicioAlmoco", "").length());
	}

	@Test
	public void fimDoDiaFechaAFolhaELimpaOAlmoco() {
		Index index = iniciarDia();
		shadowOf(index).clickMenuItem(R.id.actionInicioAlmoco);
		rodar();
		shadowOf(index).clickMenuItem(R.id.actionFimAlmoco);
		rodar();

		shadowOf(index).clickMenuItem(R.id.actionFimTrabalho);
		rodar();
		assertEquals("Trabalho finalizado.", ultimoToast());
		assertTrue(index.isFinishing());
		assertFalse(servidor.folhas.get(0).aberta);
		// The defaults -1 and null make these checks prove that the keys were written as 0 and
		// empty strings, not just removed.
		assertEquals(0, preferencias().getInt("idFolha", -1));
		assertEquals(0, preferencias().getInt("almoco", -1));
		assertEquals("", preferencias().getString("dtInicioAlmoco", null));
		assertEquals("", preferencias().getString("dtFimAlmoco", null));
	}

	@Test
	public void fimDoDiaRecusadoMantemAFolha() {
		Index index = iniciarDia();
		int idFolha = preferencias().getInt("idFolha", 0);
		// Marking the stub's folha as closed makes the end-of-day request fail, so Index stays
		// open and idFolha is kept.
		servidor.folhas.get(0).aberta = false;

		shadowOf(index).clickMenuItem(R.id.actionFimTrabalho);
		rodar();
		assertEquals("Erro ao finalizar trabalho. Tente Novamente", ultimoToast());
		assertFalse(index.isFinishing());
		assertEquals(idFolha, preferencias().getInt("idFolha", 0));
	}

	/**
	 * Returns the last request the stub recorded. It fails the test if the list is null and throws
	 * if no request was made.
	 */
	private ServidorBackend.Requisicao ultimaRequisicao() {
		assertNotNull(servidor.requisicoes);
		return servidor.requisicoes.get(servidor.requisicoes.size() - 1);
	}
}
