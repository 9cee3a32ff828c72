/*
 * Exercises the delivery-point flow against ServidorBackend: syncing the point list, arriving at a
 * point, recording occurrences that close one or several points, typing the final km at the base,
 * and sending finished points through EnviaPontosService. Each test starts from iniciarDia and
 * uses the private helpers at the end, which open ListaMovimentacao from Index, sync it through
 * the menu, tap or long-press a point by its movement id, and click the buttons of the latest
 * dialog. Results are read back from the PontoModel, MaloteModel and OcorrenciaModel tables and
 * from what the stub kept in requisicoes, pontosFinalizados and assinaturas.
 */
package br.com.selteren.cpmtracking.oslog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.selteren.cpmtracking.oslog.bean.Ocorrencia;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.MaloteModel;
import br.com.selteren.cpmtracking.oslog.model.OcorrenciaModel;
import br.com.selteren.cpmtracking.oslog.model.PontoModel;
import br.com.selteren.cpmtracking.oslog.service.EnviaPontosService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorBackend;

/** Pontos de entrega: sincronização, chegada, ocorrência no ponto, km final e envio dos pontos finalizados. */
public class PontosTest extends AppTeste {

	/**
	 * Movement id of the point that the km-final flow closes. It stays pending on the stub, while
	 * some tests remove 7001 and 7002.
	 */
	private static final long BASE = 99999999L;
	/**
	 * Action of the broadcast that announces finished points. Tests compare the last broadcast
	 * against it and also send it by hand to trigger the service.
	 */
	private static final String ACAO_ENVIO = "br.com.selteren.cpmtracking.oslog.EnviaPontosBroadcast";

	/**
	 * Index opened by the latest start of day; abrirLista reopens the point list from it.
	 */
	private Index index;

	/** O aviso que o serviço agenda para 5 s depois termina dentro do próprio teste, não no seguinte. */
	@After
	public void esperarAvisosAgendados() throws InterruptedException {
		// Every thread whose name starts with Timer- and that is in TIMED_WAITING is joined for at
		// most 7000 ms, which covers the 5 s delay with some margin. Other threads are left alone.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-") && t.getState() == Thread.State.TIMED_WAITING) {
				t.join(7000);
			}
		}
	}

	// ---------------------------------------------------------------- 1. lista e sincronização

	@Test
	public void sincronizarGuardaPontosComMalotesEMostraLista() {
		ListaMovimentacao lista = listaSincronizada();

		// The first sync sends an empty pontos list because the phone holds no point yet.
		Map<String, String> pedido = ultima("buscaMovimentacao_v3.php").parametros;
		assertEquals("{\"pontos\":[]}", pedido.get("pontos"));
		// The seed yields three points. 7001 has one delivery and one collection, three malotes
		// (two of type E), situacao 40 and no arrival time. BASE has neither a delivery nor a
		// collection, and there are five malotes in all.
		assertEquals(3, lista(lista).getAdapter().getCount());
		Ponto alfa = ponto(7001);
		assertEquals(40, alfa.getSituacao());
		assertEquals(1, alfa.getEntrega());
		assertEquals(1, alfa.getColeta());
		assertEquals("", alfa.getDtChegada());
		assertEquals(0, ponto(BASE).getEntrega() + ponto(BASE).getColeta());
		assertEquals(3, MaloteModel.getMalotesPonto(app, alfa).size());
		assertEquals(2, MaloteModel.getMalotesPontoTipo(app, alfa, "E").size());
		assertEquals(5, MaloteModel.getMalotes(app).size());
	}

	@Test
	public void pontoRetiradoPeloServidorSaiComSeusMalotesSemDuplicarOsOutros() {
		ListaMovimentacao lista = listaSincronizada();
		// Once the stub stops returning 7002, the second sync reports the two ids the phone holds
		// (BASE is not among them). The phone then drops 7002 with its two malotes. Three malotes
		// left shows that 7001's were not inserted a second time.
		servidor.pontosPendentes.remove(7002L);
		sincronizar(lista);

		assertEquals("{\"pontos\":[{\"idMov\":7001},{\"idMov\":7002}]}", ultima("buscaMovimentacao_v3.php").parametros.get("pontos"));
		assertNull(ponto(7002));
		assertEquals(2, PontoModel.getPontos(app).size());
		assertEquals(3, MaloteModel.getMalotes(app).size());
		assertEquals(2, lista(lista).getAdapter().getCount());
	}

	@Test
	public void jornadaDoDiaAnteriorAbertaAvisaENaoMexeNosPontos() {
		ListaMovimentacao lista = listaSincronizada();
		// Moving the folha's opening date to yesterday makes the stub reply confirma 99. The app
		// only shows a long warning and keeps all three points and five malotes, even though 7002
		// was removed on the stub.
		servidor.folhas.get(0).dataAbertura = LocalDate.now().minusDays(1);
		servidor.pontosPendentes.remove(7002L);
		sincronizar(lista);

		assertEquals("{\"confirma\":\"99\"}", ultima("buscaMovimentacao_v3.php").resposta);
		assertEquals("É necessário finalizar a jornada de trabalho do dia anterior antes de iniciar uma nova.", ultimoToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals(3, PontoModel.getPontos(app).size());
		assertEquals(5, MaloteModel.getMalotes(app).size());
		assertEquals(3, lista(lista).getAdapter().getCount());
	}

	// ---------------------------------------------------------------- 2. chegada ao ponto

	@Test
	public void chegadaConfirmadaGuardaHoraEPosicaoEAbreEntrega() throws Exception {
		ListaMovimentacao lista = listaSincronizada();
		tocar(lista, 7001);
		// Tapping a pending point opens the arrival confirmation under the tag Confirmar Chegada.
		assertTrue(lista.getSupportFragmentManager().findFragmentByTag("Confirmar Chegada") instanceof ChegadaDialogFragment);
		responder(DialogInterface.BUTTON_POSITIVE);

		// The arrival time, 14 characters long, is stored as soon as the arrival is confirmed. The
		// position comes later: when a simulated GPS fix is delivered, its latitude and longitude
		// are saved as text, for example -23.5 and -46.25.
		assertEquals(14, ponto(7001).getDtChegada().length());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-23.5);
		fix.setLongitude(-46.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		rodar();
		assertEquals("-23.5", ponto(7001).getLatitudeInicio());
		assertEquals("-46.25", ponto(7001).getLongitudeInicio());

		// After the 6500 ms wait, the list has started EntregaMalotes with 7001 as a serializable
		// extra and has finished itself.
		esperar(6500);
		EntregaMalotes entrega = abrir(EntregaMalotes.class);
		assertEquals(7001, ((Ponto) entrega.getIntent().getSerializableExtra("ponto")).getIdMovimentacao());
		assertTrue(lista.isFinishing());
	}

	@Test
	public void pontoEmAndamentoReabreDiretoEBloqueiaOsOutros() throws Exception {
		ListaMovimentacao lista = listaSincronizada();
		tocar(lista, 7001);
		responder(DialogInterface.BUTTON_POSITIVE);
		esperar(6500);
		abrir(EntregaMalotes.class);

		// A reopened list blocks 7002 with a toast and leaves its arrival empty. Tapping 7001,
		// which is already in progress, goes straight to EntregaMalotes without the dialog.
		lista = abrirLista();
		tocar(lista, 7002);
		assertEquals("Já existe um ponto em andamento. finalize antes de iniciar outro.", ultimoToast());
		assertNull(lista.getSupportFragmentManager().findFragmentByTag("Confirmar Chegada"));
		assertEquals("", ponto(7002).getDtChegada());
		tocar(lista, 7001);
		assertNull(lista.getSupportFragmentManager().findFragmentByTag("Confirmar Chegada"));
		abrir(EntregaMalotes.class);
	}

	@Test
	public void retornoABaseComPontosPendentesNaoAbreKmFinal() throws Exception {
		ListaMovimentacao lista = listaSincronizada();
		// Arriving at BASE while 7001 and 7002 are still pending records the arrival, but starts
		// nothing and keeps the list open.
		tocar(lista, BASE);
		responder(DialogInterface.BUTTON_POSITIVE);
		esperar(6500);

		assertFalse(ponto(BASE).getDtChegada().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(lista.isFinishing());
	}

	// ---------------------------------------------------------------- 3. ocorrência no ponto

	@Test
	public void agenciaFechadaFinalizaSoOPontoEAvisaOEnvio() throws Exception {
		ListaMovimentacao lista = listaSincronizada();
		// A closed-agency occurrence with a description ends only 7001. It gets situacao 50, code
		// 101, an exit time equal to its arrival time, and one occurrence row (category 2,
		// subcategory 101). 7002 stays at 40, and the send broadcast goes out.
		AlertDialog dialogo = ocorrencia(lista, 7001);
		((EditText) dialogo.findViewById(R.id.editDescricao)).setText("Portas fechadas");
		responder(DialogInterface.BUTTON_POSITIVE);
		esperar(6500);

		Ponto alfa = ponto(7001);
		assertEquals(50, alfa.getSituacao());
		assertEquals(101, alfa.getCodOcorrencia());
		assertEquals(alfa.getDtChegada(), alfa.getDtSaida());
		assertEquals(40, ponto(7002).getSituacao());
		List<Ocorrencia> ocorrencias = OcorrenciaModel.listaOCorrenciasByPonto(app, alfa);
		assertEquals(1, ocorrencias.size());
		assertEquals(2, ocorrencias.get(0).getIdCategoria());
		assertEquals(101, ocorrencias.get(0).getIdSubCategoria());
		assertEquals("Portas fechadas", ocorrencias.get(0).getDescricao());
		assertEquals("Ocorrência registrada com sucesso", ultimoToast());
		assertEquals(ACAO_ENVIO, ultimoBroadcast().getAction());
		assertTrue(lista.isFinishing());
	}

	@Test
	public void inoperanciaConfirmadaFinalizaTodosOsPendentesComAsAgencias() throws Exception {
		ListaMovimentacao lista = listaSincronizada();
		// Picking the second subcategory and ticking Chuvas asks for confirmation in a dialog
		// tagged Alerta. Confirming ends both delivery points with code 102, while BASE stays at
		// 40. Only one occurrence row is saved, on the point that was long-pressed, and its
		// description joins the ticked reason with the list 0101,0202.
		AlertDialog dialogo = ocorrencia(lista, 7002);
		((Spinner) dialogo.findViewById(R.id.spinnerSubCategoriaOcorrencia)).setSelection(1);
		rodar();
		((CheckBox) dialogo.findViewById(R.id.checkChuvas)).setChecked(true);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertTrue(lista.getSupportFragmentManager().findFragmentByTag("Alerta") instanceof ConfirmaInoperanciaDialogFragment);
		responder(DialogInterface.BUTTON_POSITIVE);
		esperar(6500);

		for (long id : new long[] { 7001, 7002 }) {
			assertEquals(50, ponto(id).getSituacao());
			assertEquals(102, ponto(id).getCodOcorrencia());
		}
		assertEquals(40, ponto(BASE).getSituacao());
		List<Ocorrencia> ocorrencias = OcorrenciaModel.listaOCorrencias(app);
		assertEquals(1, ocorrencias.size());
		assertEquals(7002, ocorrencias.get(0).getIdPonto());
		assertEquals(102, ocorrencias.get(0).getIdSubCategoria());
		assertEquals("Chuvas; 0101,0202", ocorrencias.get(0).getDescricao());
		assertEquals(ACAO_ENVIO, ultimoBroadcast().getAction());
		assertTrue(lista.isFinishing());
	}

	// ---------------------------------------------------------------- 4. km final

	@Test
	public void kmFinalFinalizaORetornoEEnviaOPonto() throws Exception {
		// The typed km is kept in the base point's nome, together with situacao 50 and a
		// 14-character exit time. Running the service sends nome, dtChegada and dtFinaliza to the
		// stub, deletes the point locally and makes no syncAssinatura request.
		kmFinal("45321");

		Ponto base = ponto(BASE);
		assertEquals(50, base.getSituacao());
		assertEquals("45321", base.getNome());
		assertEquals(14, base.getDtSaida().length());
		iniciar(EnviaPontosService.class);

		Map<String, String> enviado = servidor.pontosFinalizados.get(BASE);
		assertEquals("45321", enviado.get("nome"));
		assertEquals(base.getDtChegada(), enviado.get("dtChegada"));
		assertEquals(base.getDtSaida(), enviado.get("dtFinaliza"));
		assertNull(ponto(BASE));
		assertTrue(requisicoes("syncAssinatura.php").isEmpty());
	}

	// ---------------------------------------------------------------- 5. envio dos pontos finalizados

	@Test
	public void pontoAssinadoSobeComMalotesEAssinaturaEmDezPartes() throws Exception {
		pontoAssinado();

		// The Base64 signature is read before the upload because the point is deleted afterwards.
		// The stub must end up holding exactly its MIME-decoded bytes, received over ten
		// syncAssinatura requests. 7002's malotes are deleted with it, while 7001 is untouched at
		// 40.
		String assinado = ponto(7002).getAssinatura();
		assertEquals(50, ponto(7002).getSituacao());
		assertEquals(ACAO_ENVIO, ultimoBroadcast().getAction());
		iniciar(EnviaPontosService.class);

		Map<String, String> enviado = servidor.pontosFinalizados.get(7002L);
		assertEquals("Carlos Lima", enviado.get("nome"));
		assertTrue(enviado.get("malotes").contains("\"numMalote\":\"EB0001\""));
		assertEquals(10, requisicoes("syncAssinatura.php").size());
		assertArrayEquals(Base64.getMimeDecoder().decode(assinado), servidor.assinaturas.get(7002L));
		assertNull(ponto(7002));
		assertTrue(MaloteModel.getMalotesPonto(app, pontoId(7002)).isEmpty());
		assertEquals(40, ponto(7001).getSituacao());
	}

	@Test
	public void pontoDeOcorrenciaSaiSemAssinaturaEOsOutrosEsperamOProximoAviso() throws Exception {
		ListaMovimentacao lista = listaSincronizada();
		ocorrencia(lista, 7001);
		((Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinnerSubCategoriaOcorrencia)).setSelection(1);
		rodar();
		// The first answer confirms the occurrence dialog and the second confirms the inoperance
		// alert. Both points reach 50, but the service is started with 7001 only.
		responder(DialogInterface.BUTTON_POSITIVE);
		responder(DialogInterface.BUTTON_POSITIVE);
		esperar(6500);

		assertEquals(7001, pontoDoServico().getIdMovimentacao());
		iniciar(EnviaPontosService.class);
		assertEquals("102", servidor.pontosFinalizados.get(7001L).get("codOcorrencia"));
		assertTrue(servidor.pontosFinalizados.get(7001L).get("ocorrencias").contains("\"idSubCategoria\":102"));
		assertNull(ponto(7001));
		assertEquals(50, ponto(7002).getSituacao());
		assertFalse(servidor.pontosFinalizados.containsKey(7002L));

		// 7002 waits at 50 until the next delayed notice, about 5 s later, starts the service with
		// it. It is sent without signature requests.
		esperar(5500);
		assertEquals(7002, pontoDoServico().getIdMovimentacao());
		iniciar(EnviaPontosService.class);
		assertNull(ponto(7002));
		assertTrue(requisicoes("syncAssinatura.php").isEmpty());
	}

	@Test
	public void falhaNaAssinaturaDeixaOPontoComMalotesParaOProximoAviso() throws Exception {
		pontoAssinado();
		// AsyncTask work is routed through a paused executor so that only the first step, the
		// malotes upload, runs while the stub is up and answers ok. The remaining steps fail after
		// the stub stops, so the toast shows and 7002 keeps situacao 50 and both malotes.
		PausedExecutorService passo = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(passo);
		iniciar(EnviaPontosService.class);
		passo.runNext();
		rodar();
		assertEquals("ok", ultima("syncMalotes40_v4.php").resposta);
		servidor.parar();
		passo.runAll();
		rodar();
		passo.shutdownNow();

		assertEquals("Dados não enviados. Tente novamente", ultimoToast());
		assertEquals(50, ponto(7002).getSituacao());
		assertEquals(2, MaloteModel.getMalotesPonto(app, pontoId(7002)).size());
		// Once the stub restarts on the same port, the next notice hands 7002 to the service
		// again.
		servidor = ServidorBackend.iniciar(ServidorBackend.PORTA, "stubs/backend/dados.json");
		esperar(5500);
		assertEquals(7002, pontoDoServico().getIdMovimentacao());
	}

	@Test
	public void semCelularSemRedeOuComFalhaOPontoFicaParaOProximoAviso() throws Exception {
		kmFinal("45321");
		// kmFinal already queued one service start. This call consumes it, so the null check below
		// only sees starts caused by the new broadcast.
		shadowOf(app).getNextStartedService();

		// Without numCel the broadcast starts no service.
		preferencias().edit().remove("numCel").commit();
		app.sendBroadcast(new Intent(ACAO_ENVIO));
		rodar();
		assertNull(shadowOf(app).getNextStartedService());
		preferencias().edit().putString("numCel", NUM_CEL).commit();

		ConnectivityManager rede = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ativa = rede.getActiveNetworkInfo();
		// With no active network, the service starts but stops itself before any malotes request;
		// the saved network info is then restored.
		shadowOf(rede).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ACAO_ENVIO));
		rodar();
		EnviaPontosService servico = iniciar(EnviaPontosService.class);
		assertTrue(shadowOf(servico).isStoppedBySelf());
		assertTrue(requisicoes("syncMalotes40_v4.php").isEmpty());
		shadowOf(rede).setActiveNetworkInfo(ativa);

		// With the stub down, the upload fails, the toast shows and BASE stays at 50 for the next
		// notice.
		servidor.parar();
		app.sendBroadcast(new Intent(ACAO_ENVIO));
		rodar();
		iniciar(EnviaPontosService.class);
		assertEquals("Dados não enviados. Tente novamente", ultimoToast());
		assertEquals(50, ponto(BASE).getSituacao());

		servidor = ServidorBackend.iniciar(ServidorBackend.PORTA, "stubs/backend/dados.json");
		esperar(5500);
		assertEquals(BASE, pontoDoServico().getIdMovimentacao());
		iniciar(EnviaPontosService.class);
		assertNull(ponto(BASE));
		assertEquals("45321", servidor.pontosFinalizados.get(BASE).get("nome"));
	}

	// ---------------------------------------------------------------- auxiliares

	private ListaMovimentacao listaSincronizada() {
		// Keeps the Index in the field so that later calls to abrirLista can reach the list again.
		index = iniciarDia();
		ListaMovimentacao lista = abrirLista();
		sincronizar(lista);
		return lista;
	}

	private ListaMovimentacao abrirLista() {
		// The list is reached through Index's button, and abrir picks up the activity that the
		// click started.
		clicar(index, R.id.btnEntregarMalotes);
		return abrir(ListaMovimentacao.class);
	}

	private void sincronizar(ListaMovimentacao lista) {
		shadowOf(lista).clickMenuItem(R.id.actionSincronizar);
		rodar();
	}

	/** Pontos 7001 e 7002 cancelados no servidor, chegada à base e km final digitado. */
	private void kmFinal(String km) throws Exception {
		// Removing 7001 and 7002 on the stub before the first sync leaves BASE as the only pending
		// point, so arriving there opens KmFinal.
		index = iniciarDia();
		servidor.pontosPendentes.remove(7001L);
		servidor.pontosPendentes.remove(7002L);
		ListaMovimentacao lista = abrirLista();
		sincronizar(lista);
		tocar(lista, BASE);
		responder(DialogInterface.BUTTON_POSITIVE);
		esperar(6500);
		KmFinal tela = abrir(KmFinal.class);
		digitar(tela, R.id.textKmFinal, km);
		clicar(tela, R.id.btnEnviar);
		assertTrue(tela.isFinishing());
	}

	/** Chegada ao 7002, leitura do EB0001, coleta vazia, nome, RG e assinatura: o ponto finalizado é avisado ao receptor. */
	private void pontoAssinado() throws Exception {
		ListaMovimentacao lista = listaSincronizada();
		tocar(lista, 7002);
		responder(DialogInterface.BUTTON_POSITIVE);
		esperar(6500);
		EntregaMalotes entrega = abrir(EntregaMalotes.class);
		clicar(entrega, R.id.btnIniciarLeitura);
		ShadowActivity.IntentForResult scan = shadowOf(entrega).getNextStartedActivityForResult();
		// The scanned code EB0001 is delivered as the SCAN_RESULT extra of the activity result.
		// The collection screen is then closed with nothing read.
		shadowOf(entrega).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "EB0001"));
		rodar();
		clicar(entrega, R.id.btnFinalizarLeitura);
		clicar(abrir(ColetaMalotes.class), R.id.btnFinalizarLeitura);
		FinalizarMovimentacao finalizar = abrir(FinalizarMovimentacao.class);
		digitar(finalizar, R.id.textNome, "Carlos Lima");
		digitar(finalizar, R.id.textRg, "123456789");
		clicar(finalizar, R.id.btnAssinar);
		ShadowActivity.IntentForResult pedido = shadowOf(finalizar).getNextStartedActivityForResult();
		// The signature screen is built from the intent that FinalizarMovimentacao sent. The
		// second child of its content layout is clicked, and the result code and intent it set are
		// fed back as FinalizarMovimentacao's activity result.
		AssinaturaActivity assinatura = Robolectric.buildActivity(AssinaturaActivity.class, pedido.intent).setup().get();
		ViewGroup tela = (ViewGroup) ((ViewGroup) assinatura.findViewById(android.R.id.content)).getChildAt(0);
		tela.getChildAt(1).performClick();
		shadowOf(finalizar).receiveResult(pedido.intent, shadowOf(assinatura).getResultCode(), shadowOf(assinatura).getResultIntent());
		rodar();
		clicar(finalizar, R.id.btnFinalizar);
		esperar(6500);
	}

	private ListView lista(ListaMovimentacao tela) {
		return (ListView) tela.findViewById(R.id.listPontos);
	}

	/**
	 * Returns the adapter position whose item id equals the movement id. It fails the test when
	 * the point is not listed, for example after a sync removed it.
	 */
	private int posicao(ListView lv, long idMov) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItemId(i) == idMov) {
				return i;
			}
		}
		throw new AssertionError("ponto " + idMov + " fora da lista");
	}

	private void tocar(ListaMovimentacao tela, long idMov) {
		ListView lv = lista(tela);
		int i = posicao(lv, idMov);
		// performItemClick needs a row view, so one is built from the adapter without a recycled
		// view; rodar then lets the dialog or toast appear.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, idMov);
		rodar();
	}

	/** Clique longo no ponto e Ocorrência no menu de contexto: devolve o diálogo aberto. */
	private AlertDialog ocorrencia(ListaMovimentacao tela, long idMov) {
		ListView lv = lista(tela);
		int i = posicao(lv, idMov);
		// The long-click listener is called directly to select the point, and then the Ocorrência
		// item is delivered to onContextItemSelected. The check that follows confirms the dialog
		// fragment was shown under its tag.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, idMov);
		tela.onContextItemSelected(new RoboMenuItem(R.id.actionOcorrencia));
		rodar();
		assertTrue(tela.getSupportFragmentManager().findFragmentByTag("Ocorrência Ponto") instanceof OcorrenciaPontoDialog);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void responder(int botao) {
		// Pending work runs first so that the dialog exists, and again after the click so that its
		// effects have finished.
		rodar();
		ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
		rodar();
	}

	private Ponto ponto(long idMov) {
		// Returns null once the point has been deleted, which the sending tests use as proof that
		// the upload completed.
		return PontoModel.getPontoByIdRomaneio(app, idMov);
	}

	private Ponto pontoId(long idMov) {
		// A bare Ponto carrying only the movement id, enough for MaloteModel lookups after the
		// real row is gone.
		Ponto p = new Ponto();
		p.setIdMovimentacao(idMov);
		return p;
	}

	/** O ponto que o receptor passou ao serviço, sem consumir o pedido. */
	private Ponto pontoDoServico() {
		// peek rather than get leaves the start in the queue for the following iniciar call.
		Intent intent = shadowOf(app).peekNextStartedService();
		assertEquals(EnviaPontosService.class.getName(), intent.getComponent().getClassName());
		return (Ponto) intent.getSerializableExtra("ponto");
	}

	private Intent ultimoBroadcast() {
		List<Intent> enviados = shadowOf(app).getBroadcastIntents();
		// Throws if no broadcast was sent.
		return enviados.get(enviados.size() - 1);
	}

	private List<ServidorBackend.Requisicao> requisicoes(String script) {
		List<ServidorBackend.Requisicao> lista = new ArrayList<ServidorBackend.Requisicao>();
		// The copy is made under the list's lock because the stub may add requests while the test
		// reads them.
		synchronized (servidor.requisicoes) {
			for (ServidorBackend.Requisicao r : servidor.requisicoes) {
				if (r.script.equals(script)) {
					lista.add(r);
				}
			}
		}
		return lista;
	}

	private ServidorBackend.Requisicao ultima(String script) {
		List<ServidorBackend.Requisicao> lista = requisicoes(script);
		// Throws when the script was never requested.
		return lista.get(lista.size() - 1);
	}
}
