/*
 * Drives the car-loading flow against the test backend: sync and list routes, read the vehicle
 * plate, check the route's pouches by scan or typing, enter the odometer and send through
 * EnviaRotasService. The private helpers form a chain. abrirRotas leads into abrirLeituraDaPlaca,
 * then abrirMalotesDaRota, then abrirFinalizacao, so a change in one screen step affects every
 * test built on the later helpers. Barcode reads are simulated by lerCodigo, which answers the
 * scanner request with a SCAN_RESULT extra. Backend state is read and altered through servidor
 * fields such as requisicoes, roteirosPendentes and carregamentos.
 */
package br.com.selteren.cpmtracking.oslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.selteren.cpmtracking.oslog.bean.MaloteRota;
import br.com.selteren.cpmtracking.oslog.bean.Rota;
import br.com.selteren.cpmtracking.oslog.model.MaloteRotaModel;
import br.com.selteren.cpmtracking.oslog.model.RotaModel;
import br.com.selteren.cpmtracking.oslog.service.EnviaRotasService;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Carregar o carro: rotas, placa, malotes da rota, finalização e envio. */
public class CarregamentoTest extends AppTeste {

	/**
	 * This is the twelve-character plate the flow accepts. The tests show that an eleven-character
	 * read is rejected with a toast. A different twelve-character read is ignored without a toast.
	 */
	private static final String PLACA = "7291ABC1D234";

	@Test
	public void rotasSaoSincronizadasListadasEAbremALeituraDaPlaca() {
		ListaRotas listaRotas = abrirRotas();
		// The newest request in requisicoes is the route sync, which shows that opening ListaRotas
		// calls buscaRoteiros.php.
		assertEquals("buscaRoteiros.php", servidor.requisicoes.get(servidor.requisicoes.size() - 1).script);
		assertEquals("Rota Centro", textoDaLinha(listaRotas, R.id.listRotas, 0));
		assertEquals("Rota Norte", textoDaLinha(listaRotas, R.id.listRotas, 1));

		// a rota 502 foi carregada por outro celular: Sincronizar tira ela da lista
		servidor.roteirosPendentes.remove(502L);
		shadowOf(listaRotas).clickMenuItem(R.id.actionSincronizar);
		rodar();
		assertEquals(1, ((ListView) listaRotas.findViewById(R.id.listRotas)).getAdapter().getCount());

		tocar(listaRotas, R.id.listRotas, 0);
		LerVeiculo lerVeiculo = abrir(LerVeiculo.class);
		// The chosen route's name becomes the action bar title, which shows that row 0 (Rota
		// Centro) was handed to LerVeiculo.
		assertEquals("Rota Centro", lerVeiculo.getSupportActionBar().getTitle());
	}

	@Test
	public void placaValidaFicaNaRotaEAbreOsMalotes() {
		LerVeiculo lerVeiculo = abrirLeituraDaPlaca();

		// The toast count is taken before the cancelled scan. An unchanged count afterwards proves
		// that a cancel shows no toast and opens no activity.
		int toasts = ShadowToast.shownToastCount();
		lerCodigo(lerVeiculo, R.id.btnLerVeiculo, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(toasts, ShadowToast.shownToastCount());

		// An eleven-character read gets the "Leutura inválida" toast, spelled as the app shows it.
		lerCodigo(lerVeiculo, R.id.btnLerVeiculo, Activity.RESULT_OK, "7291ABC1D23");
		assertEquals("Leutura inválida, tente novamente.", ultimoToast());
		// This read has the right length but a different value. It saves nothing, opens nothing
		// and keeps LerVeiculo open.
		lerCodigo(lerVeiculo, R.id.btnLerVeiculo, Activity.RESULT_OK, "1234ABC1D234");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(lerVeiculo.isFinishing());

		lerCodigo(lerVeiculo, R.id.btnLerVeiculo, Activity.RESULT_OK, PLACA);
		// After a valid read, route 0 holds the plate and LerVeiculo finishes. ListaMalotesRota is
		// then the next activity started.
		assertEquals(PLACA, RotaModel.getRotas(app).get(0).getPlacaVeiculo());
		assertTrue(lerVeiculo.isFinishing());
		abrir(ListaMalotesRota.class);
	}

	@Test
	public void malotesDaRotaSaoConferidosPorLeituraOuDigitacao() {
		ListaMalotesRota lista = abrirMalotesDaRota();
		Button finalizar = (Button) lista.findViewById(R.id.btnFinalizarLeitura);
		// The counter starts at 0 read out of 2 in total. Finalizar stays disabled until both
		// pouches are read.
		assertEquals("0", texto(lista, R.id.textMalotesLidos));
		assertEquals("2", texto(lista, R.id.textMalotesTotal));
		assertFalse(finalizar.isEnabled());

		lerCodigo(lista, R.id.btnIniciarLeitura, Activity.RESULT_OK, "RC0001");
		assertEquals("Leitura feita com sucesso", ultimoToast());
		// Pouch 6001 has the number RC0001. A successful read moves its situacao to 5 and the read
		// counter to 1.
		assertEquals(5, MaloteRotaModel.getMaloteRotaByIdMalote(app, 6001).getSituacao());
		assertEquals("1", texto(lista, R.id.textMalotesLidos));

		lerCodigo(lista, R.id.btnIniciarLeitura, Activity.RESULT_OK, "XX9999");
		// Only the prefix is compared, because the toast text continues after the number.
		assertTrue(ultimoToast().startsWith("Não existe malote com o número: XX9999"));

		shadowOf(lista).clickMenuItem(R.id.actionMalotesNaoLidos);
		rodar();
		AlertDialog naoLidos = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, naoLidos.getListView().getAdapter().getCount());
		// After RC0001 is read, the only unread number left is RC0002.
		assertEquals("RC0002", naoLidos.getListView().getAdapter().getItem(0));
		naoLidos.dismiss();

		shadowOf(lista).clickMenuItem(R.id.actionInserirManual);
		rodar();
		AlertDialog digitar = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(digitar).getView()).setText("rc0002");
		digitar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		rodar();
		assertEquals("2", texto(lista, R.id.textMalotesLidos));
		assertTrue(finalizar.isEnabled());

		clicar(lista, R.id.btnFinalizarLeitura);
		abrir(FinalizarMalotesRota.class);
	}

	@Test
	public void sincronizacaoDosMalotesApagaOsQueARotaNaoTemMaisENaoDuplica() {
		abrirLeituraDaPlaca();
		// A stale pouch 6999 is stored locally for route 501. The backend does not list it, so the
		// route's pouch sync must delete it.
		MaloteRota velho = new MaloteRota();
		velho.set_id(6999);
		velho.setIdRota(501);
		velho.setNumMalote("RC0999");
		velho.setSituacao(1);
		MaloteRotaModel.insere(app, velho);
		Rota rota = RotaModel.getRotas(app).get(0);

		// Opening the pouch list twice runs the sync twice. A final size of 2 shows that the
		// second sync adds no duplicates and removes RC0999.
		org.robolectric.Robolectric.buildActivity(ListaMalotesRota.class, new Intent(app, ListaMalotesRota.class).putExtra("rota", rota)).setup();
		rodar();
		org.robolectric.Robolectric.buildActivity(ListaMalotesRota.class, new Intent(app, ListaMalotesRota.class).putExtra("rota", rota)).setup();
		rodar();
		assertNull(MaloteRotaModel.getMaloteRotaByIdMalote(app, 6999));
		assertEquals(2, MaloteRotaModel.getMaloteRotas(app, rota).size());
	}

	@Test
	public void finalizarEnviaARotaComEntregadorPlacaKmEMalotes() {
		FinalizarMalotesRota finalizar = abrirFinalizacao();
		clicar(finalizar, R.id.btnFinalizar);
		// An empty km field gets an inline error and a toast, and the service is not started.
		assertEquals("Campo obrigatório", ((EditText) finalizar.findViewById(R.id.editKmVeiculo)).getError().toString());
		assertEquals("Campo Km Veículo Obrigatório", ultimoToast());
		assertNull(shadowOf(app).getNextStartedService());

		digitar(finalizar, R.id.editKmVeiculo, "45210");
		clicar(finalizar, R.id.btnFinalizar);
		assertTrue(finalizar.isFinishing());
		// outro pedido chega antes do envio terminar: a Rota Norte espera a sua vez
		Rota norte = RotaModel.getRotas(app).get(1);
		assertEquals("Rota Norte", norte.getNomeRota());
		// The service is created from the intent that FinalizarMalotesRota started (route 501) and
		// receives start ids 1 and 2. The second start carries Rota Norte before rodar runs
		// anything. Afterwards only route 501 has been sent and Rota Norte stays stored.
		Robolectric.buildService(EnviaRotasService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1)
				.withIntent(new Intent(app, EnviaRotasService.class).putExtra("rota", norte)).startCommand(0, 2);
		rodar();

		// carregamentos is keyed by route id. It holds the form fields posted for route 501:
		// courier, plate, starting km and the pouch list as JSON.
		Map<String, String> carregamento = servidor.carregamentos.get(501L);
		assertEquals("João Silva", carregamento.get("nomeEntregador"));
		assertEquals("11", carregamento.get("idEntregador"));
		assertEquals(PLACA, carregamento.get("placaVeiculo"));
		assertEquals("45210", carregamento.get("kmInicial"));
		assertTrue(carregamento.get("malotes").contains("\"numMalote\":\"RC0002\""));
		// After the send, route 501 and its pouch 6001 are deleted locally, and the backend no
		// longer has 501 as pending.
		assertEquals(1, RotaModel.getRotas(app).size());
		assertEquals("Rota Norte", RotaModel.getRotas(app).get(0).getNomeRota());
		assertNull(MaloteRotaModel.getMaloteRotaByIdMalote(app, 6001));
		assertFalse(servidor.roteirosPendentes.containsKey(501L));
	}

	@Test
	public void envioQueFalhaGuardaARotaEOReceiverReenvia() {
		FinalizarMalotesRota finalizar = abrirFinalizacao();
		digitar(finalizar, R.id.editKmVeiculo, "45210");
		clicar(finalizar, R.id.btnFinalizar);
		// The backend is stopped after the route is finalized but before the service runs, so the
		// send fails.
		servidor.parar();
		iniciar(EnviaRotasService.class);
		assertEquals("Dados não enviados. Tente novamente", ultimoToast());
		// The failed route is kept with situacao 10, and both of its pouches remain stored.
		assertEquals(10, RotaModel.getRotasFinalizadas(app).get(0).getSituacao());
		assertEquals(2, MaloteRotaModel.getMaloteRotas(app, RotaModel.getRotas(app).get(0)).size());

		// 15 s depois o serviço avisa o receiver, que entrega a rota pendente de novo
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		Intent reenvio = shadowOf(app).getNextStartedService();
		assertEquals(EnviaRotasService.class.getName(), reenvio.getComponent().getClassName());
		assertEquals(PLACA, ((Rota) reenvio.getSerializableExtra("rota")).getPlacaVeiculo());
	}

	private ListaRotas abrirRotas() {
		// iniciarDia returns the Index screen, and btnCarregarCarro leads to the route list.
		Index index = iniciarDia();
		clicar(index, R.id.btnCarregarCarro);
		return abrir(ListaRotas.class);
	}

	private LerVeiculo abrirLeituraDaPlaca() {
		ListaRotas listaRotas = abrirRotas();
		tocar(listaRotas, R.id.listRotas, 0);
		return abrir(LerVeiculo.class);
	}

	private ListaMalotesRota abrirMalotesDaRota() {
		LerVeiculo lerVeiculo = abrirLeituraDaPlaca();
		// Reading PLACA is the step that lets ListaMalotesRota open. Every later helper depends on
		// it.
		lerCodigo(lerVeiculo, R.id.btnLerVeiculo, Activity.RESULT_OK, PLACA);
		return abrir(ListaMalotesRota.class);
	}

	private FinalizarMalotesRota abrirFinalizacao() {
		ListaMalotesRota lista = abrirMalotesDaRota();
		// Both pouches are read here because Finalizar stays disabled until every pouch is read.
		lerCodigo(lista, R.id.btnIniciarLeitura, Activity.RESULT_OK, "RC0001");
		lerCodigo(lista, R.id.btnIniciarLeitura, Activity.RESULT_OK, "RC0002");
		clicar(lista, R.id.btnFinalizarLeitura);
		return abrir(FinalizarMalotesRota.class);
	}

	/** Toca o botão de leitura e devolve o que o leitor de código de barras leu. */
	private void lerCodigo(Activity tela, int botao, int resultado, String lido) {
		// The click opens the scanner for a result. Its intent is taken from the screen's shadow
		// so that receiveResult can match it. The same start is also taken off the application
		// queue, so later getNextStartedActivity checks see only what the result opened. A null
		// read sends no data intent, as a scanner cancel would.
		clicar(tela, botao);
		Intent leitura = shadowOf(tela).getNextStartedActivityForResult().intent;
		shadowOf(app).getNextStartedActivity();
		shadowOf(tela).receiveResult(leitura, resultado, lido == null ? null : new Intent().putExtra("SCAN_RESULT", lido));
		rodar();
	}

	private void tocar(Activity tela, int lista, int posicao) {
		ListView lv = (ListView) tela.findViewById(lista);
		// populateItems makes the ListView build its row views. Without it, getChildAt would
		// return null. The item id comes from the adapter, as a real tap would supply it.
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(posicao), posicao, lv.getAdapter().getItemId(posicao));
		rodar();
	}

	private String textoDaLinha(Activity tela, int lista, int posicao) {
		ListView lv = (ListView) tela.findViewById(lista);
		shadowOf(lv).populateItems();
		// The row text is read from android.R.id.text1, which is the id the route rows expose.
		return ((TextView) lv.getChildAt(posicao).findViewById(android.R.id.text1)).getText().toString();
	}

	private String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}
}
