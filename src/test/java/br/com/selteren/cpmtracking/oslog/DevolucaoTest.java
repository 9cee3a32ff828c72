/*
 * Tests returning pouches to banks against the test backend. ListaBancos syncs movements from
 * buscaMovimentacao70.php, and a tap records the arrival time and opens ListaMalotesBanco. There,
 * checkboxes decide which pouches go back. FinalizarMalotesBanco collects signature, name and RG
 * and starts EnviaMalotesDevolucaoService to post the data and signature. abrirBancos and
 * finalizarAlfa bring each test to the bank list and through finalization, and assinar draws in
 * AssinaturaActivity and returns its result. Local state is checked through BancoModel and
 * MaloteDevolucaoModel, and backend state through servidor. Several tests stop and restart
 * servidor to cover failures.
 */
package br.com.selteren.cpmtracking.oslog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.com.selteren.cpmtracking.oslog.bean.Banco;
import br.com.selteren.cpmtracking.oslog.model.BancoModel;
import br.com.selteren.cpmtracking.oslog.model.MaloteDevolucaoModel;
import br.com.selteren.cpmtracking.oslog.service.EnviaMalotesDevolucaoService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import servidor.ServidorBackend;

/** Devolução de malotes aos bancos: lista de bancos, conferência dos malotes, assinatura e envio. */
public class DevolucaoTest extends AppTeste {

	@Test
	public void listaBancosSincronizaEToqueAbreMalotesDoBanco() {
		ListaBancos bancos = abrirBancos().get();

		// Rows read "id - name". The same sync stores three return pouches: DA0001 and DA0002 for
		// Alfa, and DB0001.
		assertEquals(List.of("101 - Banco Alfa", "202 - Banco Beta"), linhas(bancos.findViewById(R.id.listRotas)));
		assertEquals("buscaMovimentacao70.php", servidor.requisicoes.get(servidor.requisicoes.size() - 1).script);
		assertEquals(3, MaloteDevolucaoModel.getMaloteDevolucao(app).size());
		Banco alfa = tocar(bancos, 0);
		assertEquals(7501, alfa.getIdMovimentacao());
		// The tap stamps a fourteen-character arrival time, and the same value is saved in
		// BancoModel.
		assertEquals(14, alfa.getDtChegada().length());
		assertEquals(alfa.getDtChegada(), BancoModel.getBanco(app, alfa).getDtChegada());
	}

	@Test
	public void voltarAoBancoMantemAPrimeiraChegada() throws Exception {
		ActivityController<ListaBancos> controle = abrirBancos();
		String chegada = tocar(controle.get(), 0).getDtChegada();
		abrir(ListaMalotesBanco.class);
		// The sleep lasts more than a second, so a fresh timestamp would differ. Equal values
		// after pause and resume prove the first arrival is kept.
		Thread.sleep(1100);
		controle.pause().resume();

		assertEquals(chegada, tocar(controle.get(), 0).getDtChegada());
		assertEquals(chegada, BancoModel.getBancosMovimentacao(app).get(0).getDtChegada());
	}

	@Test
	public void sincronizarTrocaSoOsPendentesESemServidorMantemALista() throws Exception {
		ActivityController<ListaBancos> controle = abrirBancos();
		ListaBancos bancos = controle.get();
		// Alfa is finalized with both pouches, so after a resume only Beta is still pending in the
		// list.
		finalizarAlfa(bancos, false);
		controle.pause().resume();
		assertEquals(List.of("202 - Banco Beta"), linhas(bancos.findViewById(R.id.listRotas)));

		// With the backend down, Sincronizar keeps the current list rather than emptying it.
		servidor.parar();
		bancos.onOptionsItemSelected(new RoboMenuItem(R.id.actionSincronizar));
		rodar();
		assertEquals(List.of("202 - Banco Beta"), linhas(bancos.findViewById(R.id.listRotas)));

		// The backend is restarted from the same stub, with Beta (7502) no longer pending. The
		// sync then empties the list. The finalized Alfa (7501) stays stored with DA0001 and
		// DA0002, while Beta's DB0001 is removed.
		servidor = ServidorBackend.iniciar(ServidorBackend.PORTA, "stubs/backend/dados.json");
		servidor.devolucoesPendentes.remove(7502L);
		bancos.onOptionsItemSelected(new RoboMenuItem(R.id.actionSincronizar));
		rodar();
		assertEquals(List.of(), linhas(bancos.findViewById(R.id.listRotas)));
		assertEquals(7501, BancoModel.getBancos(app).get(0).getIdMovimentacao());
		assertEquals(List.of("DA0001", "DA0002"), numeros());
	}

	@Test
	public void malotesVemMarcadosEDesmarcarEMarcarDecideOsDevolvidos() {
		tocar(abrirBancos().get(), 0);
		ListaMalotesBanco malotes = abrir(ListaMalotesBanco.class);
		ListView lista = (ListView) malotes.findViewById(R.id.listMalotes);
		View finalizar = malotes.findViewById(R.id.btnFinalizarLeitura);

		// Pouches arrive checked. Finalizar is enabled while at least one box is checked and
		// disabled when none are.
		assertEquals(List.of("DA0001 [x]", "DA0002 [x]"), linhas(lista));
		assertEquals("2", ((TextView) malotes.findViewById(R.id.textMalotesTotal)).getText().toString());
		assertTrue(finalizar.isEnabled());
		marcar(lista, 1);
		assertEquals(List.of("DA0001 [x]", "DA0002 [ ]"), linhas(lista));
		assertTrue(finalizar.isEnabled());
		marcar(lista, 0);
		assertFalse(finalizar.isEnabled());
		marcar(lista, 1);
		assertEquals(List.of("DA0001 [ ]", "DA0002 [x]"), linhas(lista));
		assertTrue(finalizar.isEnabled());

		clicar(malotes, R.id.btnFinalizarLeitura);
		assertTrue(malotes.isFinishing());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FinalizarMalotesBanco.class.getName(), intent.getComponent().getClassName());
		// Only the checked numbers are passed on, in malotesString.
		assertEquals(List.of("DA0002"), intent.getStringArrayListExtra("malotesString"));
	}

	@Test
	public void finalizarComAssinaturaNomeERgMarcaDevolvidosEIniciaEnvio() {
		Intent envio = finalizarAlfa(abrirBancos().get(), true);

		Banco alfa = BancoModel.getBancosFinalizados(app).get(0);
		assertEquals(List.of(7501, "Carlos Lima", "12.345.678-9", 14), List.of(alfa.getIdMovimentacao(), alfa.getNome(), alfa.getRg(), alfa.getDtSaida().length()));
		// Returned pouch DA0001 gets situacao 100 and the unchecked DA0002 gets 70. The bank in
		// the service intent carries situacao 100.
		assertEquals(100, MaloteDevolucaoModel.getMaloteDevolucaoByNumMalote(app, "DA0001").getSituacao());
		assertEquals(70, MaloteDevolucaoModel.getMaloteDevolucaoByNumMalote(app, "DA0002").getSituacao());
		Banco enviado = (Banco) envio.getSerializableExtra("banco");
		assertEquals(List.of(7501, 100, "Carlos Lima"), List.of(enviado.getIdMovimentacao(), enviado.getSituacao(), enviado.getNome()));
		// The signature travels as Base64 and must decode to at least one byte.
		assertTrue(Base64.decode(enviado.getAssinatura(), Base64.DEFAULT).length > 0);
	}

	@Test
	public void envioMandaOsDevolvidosEAAssinaturaEApagaOBanco() {
		Intent envio = finalizarAlfa(abrirBancos().get(), true);
		// finalizarAlfa only peeked at the intent, so getNextStartedService still returns it here.
		EnviaMalotesDevolucaoService servico = Robolectric.buildService(EnviaMalotesDevolucaoService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		// os dados vão; a assinatura demora mais de 15 s e o serviço espera por ela
		executor.runNext();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertFalse(shadowOf(servico).isStoppedBySelf());
		rodar();

		Map<String, String> devolucao = servidor.devolucoesFeitas.get(7501L);
		// Only DA0001 is posted, because DA0002 was unchecked.
		assertEquals("{\"malotes\":[{\"idMalote\":8501,\"numMalote\":\"DA0001\"}]}", devolucao.get("malotes"));
		assertEquals("Carlos Lima", devolucao.get("nome"));
		// The signature upload makes ten requests to syncAssinatura.php. The bytes stored for 7501
		// must equal the decoded signature.
		assertEquals(10, servidor.requisicoes.stream().filter(r -> r.script.equals("syncAssinatura.php")).count());
		Banco enviado = (Banco) envio.getSerializableExtra("banco");
		assertArrayEquals(Base64.decode(enviado.getAssinatura(), Base64.DEFAULT), servidor.assinaturas.get(7501L));
		assertEquals("Dados enviados.", ultimoToast());
		// On success the bank is deleted locally, leaving only Beta's pouch DB0001.
		assertNull(BancoModel.getBanco(app, enviado));
		assertEquals(List.of("DB0001"), numeros());

		// Fifteen more seconds let the service stop itself, and it schedules no new send.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		rodar();
		assertTrue(shadowOf(servico).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void envioQueFalhaMantemOBancoEOReceptorReenvia() throws Exception {
		// Alfa is finalized with both pouches. The backend is then stopped, so the first send
		// fails.
		finalizarAlfa(abrirBancos().get(), false);
		servidor.parar();
		iniciar(EnviaMalotesDevolucaoService.class);

		// On failure the finalized bank is kept, and all three pouches remain stored.
		assertEquals(1, BancoModel.getBancosFinalizados(app).size());
		assertEquals(List.of("DA0001", "DA0002", "DB0001"), numeros());
		servidor = ServidorBackend.iniciar(ServidorBackend.PORTA, "stubs/backend/dados.json");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		rodar();

		// After 15 s with the backend back up, a new start for bank 7501 appears. peek leaves it
		// queued for iniciar.
		assertEquals(7501, ((Banco) shadowOf(app).peekNextStartedService().getSerializableExtra("banco")).getIdMovimentacao());
		iniciar(EnviaMalotesDevolucaoService.class);
		// Both pouches are posted, because none was unchecked.
		assertEquals(2, new JSONObject(servidor.devolucoesFeitas.get(7501L).get("malotes")).getJSONArray("malotes").length());
		assertEquals(List.of(), BancoModel.getBancosFinalizados(app));
		assertEquals(List.of("DB0001"), numeros());
	}

	/** Do início do aplicativo até a lista de bancos, já sincronizada. */
	private ActivityController<ListaBancos> abrirBancos() {
		clicar(iniciarDia(), R.id.btnDevolverMalotes);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ListaBancos.class.getName(), intent.getComponent().getClassName());
		// The Index click's intent is taken from the application queue and checked to target
		// ListaBancos. The screen is then built from it, and rodar lets its sync finish. The
		// controller is returned so tests can pause and resume the screen.
		ActivityController<ListaBancos> controle = Robolectric.buildActivity(ListaBancos.class, intent).setup();
		rodar();
		return controle;
	}

	/** Toca o banco da linha e devolve o banco que a tela passou a ListaMalotesBanco. */
	private Banco tocar(ListaBancos bancos, int linha) {
		ListView lista = bancos.findViewById(R.id.listRotas);
		shadowOf(lista).populateItems();
		lista.performItemClick(lista.getChildAt(linha), linha, lista.getAdapter().getItemId(linha));
		// peek leaves the start queued, so a following abrir(ListaMalotesBanco.class) still finds
		// it.
		Intent intent = shadowOf(app).peekNextStartedActivity();
		assertEquals(ListaMalotesBanco.class.getName(), intent.getComponent().getClassName());
		return (Banco) intent.getSerializableExtra("banco");
	}

	private void marcar(ListView lista, int linha) {
		shadowOf(lista).populateItems();
		// Row 1 of the pouch list is DA0002. Clicking its checkbox toggles that pouch.
		lista.getChildAt(linha).findViewById(R.id.checkMalote).performClick();
		rodar();
	}

	/** Textos das linhas depois de a lista se desenhar de novo. */
	private List<String> linhas(ListView lista) {
		// requestLayout lets populateItems rebuild rows from the adapter's current state. Rows
		// with a checkMalote box render as "number [x]" or "number [ ]"; other rows give the bank
		// name.
		lista.requestLayout();
		shadowOf(lista).populateItems();
		List<String> linhas = new ArrayList<String>();
		for (int i = 0; i < lista.getChildCount(); i++) {
			View linha = lista.getChildAt(i);
			CheckBox caixa = linha.findViewById(R.id.checkMalote);
			linhas.add(caixa != null ? caixa.getText() + (caixa.isChecked() ? " [x]" : " [ ]")
					: ((TextView) linha.findViewById(R.id.strNomeBanco)).getText().toString());
		}
		return linhas;
	}

	/** Assina na tela de assinatura que FinalizarMalotesBanco abre e devolve o resultado a ela. */
	private void assinar(FinalizarMalotesBanco finalizar) {
		clicar(finalizar, R.id.btnAssinar);
		Intent pedido = shadowOf(finalizar).getNextStartedActivityForResult().intent;
		assertEquals(AssinaturaActivity.class.getName(), pedido.getComponent().getClassName());
		AssinaturaActivity assinatura = Robolectric.buildActivity(AssinaturaActivity.class, pedido).setup().get();
		// The first child of android.R.id.content is the screen's root. Its child 0 is the drawing
		// view, which gets a stroke from (10,10) to (60,40). Its child 1 is the button that
		// returns RESULT_OK. That result intent is then delivered back to FinalizarMalotesBanco.
		ViewGroup tela = (ViewGroup) ((ViewGroup) assinatura.findViewById(android.R.id.content)).getChildAt(0);
		tela.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		tela.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		tela.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(assinatura).getResultCode());
		shadowOf(finalizar).receiveResult(pedido, Activity.RESULT_OK, shadowOf(assinatura).getResultIntent());
		rodar();
	}

	/**
	 * Toca o Banco Alfa, desmarca ou não o DA0002, assina, informa nome e RG e finaliza; devolve o
	 * pedido de envio que a tela fez.
	 */
	private Intent finalizarAlfa(ListaBancos bancos, boolean desmarcarDA0002) {
		// Row 0 of the bank list is Banco Alfa (7501).
		tocar(bancos, 0);
		ListaMalotesBanco malotes = abrir(ListaMalotesBanco.class);
		if (desmarcarDA0002) {
			marcar((ListView) malotes.findViewById(R.id.listMalotes), 1);
		}
		clicar(malotes, R.id.btnFinalizarLeitura);
		FinalizarMalotesBanco finalizar = abrir(FinalizarMalotesBanco.class);
		assinar(finalizar);
		digitar(finalizar, R.id.textNome, "Carlos Lima");
		digitar(finalizar, R.id.textRg, "12.345.678-9");
		clicar(finalizar, R.id.btnFinalizar);
		assertTrue(finalizar.isFinishing());
		// peek leaves the service start queued, so callers can still build or start the service
		// from it.
		Intent envio = shadowOf(app).peekNextStartedService();
		assertEquals(EnviaMalotesDevolucaoService.class.getName(), envio.getComponent().getClassName());
		return envio;
	}

	private List<String> numeros() {
		List<String> numeros = new ArrayList<String>();
		// Collects the numbers of every return pouch stored locally, in the order
		// MaloteDevolucaoModel returns them.
		MaloteDevolucaoModel.getMaloteDevolucao(app).forEach(m -> numeros.add(m.getNumMalote()));
		return numeros;
	}
}
