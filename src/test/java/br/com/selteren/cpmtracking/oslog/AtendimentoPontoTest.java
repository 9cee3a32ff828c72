/*
 * Robolectric tests that drive the app from Inicio through login and route sync to stop 7001, then
 * exercise delivery reading, collection with seals, occurrences and finalization against the
 * backend stub AppTeste starts. The private helpers chain: chegarAoPonto reaches EntregaMalotes,
 * irParaColeta reads both delivery malotes to reach ColetaMalotes, and irParaFinalizacao finishes
 * collection to reach FinalizarMovimentacao. Scans are simulated by answering the screen's pending
 * startActivityForResult with a SCAN_RESULT extra, and rodar follows each action so AsyncTasks and
 * main looper work finish before asserting.
 */
package br.com.selteren.cpmtracking.oslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.selteren.cpmtracking.oslog.bean.Malote;
import br.com.selteren.cpmtracking.oslog.bean.Ocorrencia;
import br.com.selteren.cpmtracking.oslog.bean.Ponto;
import br.com.selteren.cpmtracking.oslog.model.MaloteModel;
import br.com.selteren.cpmtracking.oslog.model.OcorrenciaModel;
import br.com.selteren.cpmtracking.oslog.model.PontoModel;
import br.com.selteren.cpmtracking.oslog.service.EnviaPontosService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * No ponto 7001 (Banco Alfa): entrega dos malotes E, coleta dos malotes C com lacres e ocorrências,
 * e a finalização com assinatura, do início do aplicativo em diante.
 */
public class AtendimentoPontoTest extends AppTeste {

	/**
	 * Both are 20 characters; COLETA1 has lowercase letters and is stored uppercased, while
	 * COLETA1 minus its first character has 19 and is rejected as out of pattern.
	 */
	private static final String COLETA1 = "abcde12345fghij67890";
	private static final String COLETA2 = "00000000001234567890";

	@Test
	public void entregaLeMalotesDoPontoEAbreColeta() throws Exception {
		EntregaMalotes entrega = chegarAoPonto();
		// Before any read: 0 of 2 read and the finish button disabled.
		assertContagem(entrega, "0", "2", false);
		shadowOf(entrega).clickMenuItem(R.id.actionMalotesNaoLidos);
		rodar();
		// The unread menu lists the stop's two E malotes in this order.
		assertEquals(Arrays.asList("EA0001", "EA0002"), itensDoDialogo());

		clicar(entrega, R.id.btnIniciarLeitura);
		// The scan is lowercase yet EA0001 is found, so the lookup ignores case.
		ler(entrega, "ea0001");
		assertEquals("Leitura feita com sucesso", ultimoToast());
		Malote lido = MaloteModel.getMaloteByNumMalote(app, "EA0001");
		// Reading moves the malote from situation 1 to 5, ties it to stop 7001 and stamps a
		// 14-digit read time.
		assertEquals(5, lido.getSituacao());
		assertEquals(7001, lido.getIdMovimentacao());
		assertTrue(lido.getDtLeitura().matches("\\d{14}"));
		assertContagem(entrega, "1", "2", false);

		// Manual entry goes through the typed-number dialog instead of a scan.
		shadowOf(entrega).clickMenuItem(R.id.actionInserirManual);
		digitarNoDialogo("EA0002");
		assertEquals(Arrays.asList("EA0001", "EA0002"), linhas(entrega, R.id.listMalotes, R.id.textNumMalote));
		// With 2 of 2 read the finish button becomes enabled.
		assertContagem(entrega, "2", "2", true);

		clicar(entrega, R.id.btnFinalizarLeitura);
		assertTrue(entrega.isFinishing());
		// Finishing closes this screen and opens ColetaMalotes carrying the same stop as the
		// "ponto" extra.
		assertEquals(7001, ((Ponto) abrir(ColetaMalotes.class).getIntent().getSerializableExtra("ponto")).getIdMovimentacao());
	}

	@Test
	public void entregaRecusaNumeroDesconhecidoEMenuDoMaloteRegistraOcorrenciaEDesfazLeitura() throws Exception {
		EntregaMalotes entrega = chegarAoPonto();
		clicar(entrega, R.id.btnIniciarLeitura);
		ler(entrega, "XX9999");
		// An unknown number only raises a toast; the count stays at 0 of 2.
		assertEquals("Não existe malote com o número: XX9999 para ser entregue neste ponto", ultimoToast());
		assertContagem(entrega, "0", "2", false);

		clicar(entrega, R.id.btnIniciarLeitura);
		ler(entrega, "EA0001");
		// The row's occurrence marker stays hidden until an occurrence is recorded.
		assertEquals(View.INVISIBLE, linha(entrega, R.id.listMalotes, 0).findViewById(R.id.textOcorrencia).getVisibility());
		menuDaLinha(entrega, 0, "Ocorrência");
		// Spinner position 2 stores code 3 here, and position 1 stores code 2 in the collection
		// test: the stored code is position plus one.
		escolherEConfirmar(R.id.spinnerOcorrencia, 2);
		assertEquals(3, MaloteModel.getMaloteByNumMalote(app, "EA0001").getCodOcorrencia());
		assertEquals(View.VISIBLE, linha(entrega, R.id.listMalotes, 0).findViewById(R.id.textOcorrencia).getVisibility());

		// Deleting a read delivery malote keeps the record but resets situation to 1, read time to
		// empty and code to 0, so it can be read again.
		menuDaLinha(entrega, 0, "Excluir");
		Malote desfeito = MaloteModel.getMaloteByNumMalote(app, "EA0001");
		assertEquals(1, desfeito.getSituacao());
		assertEquals("", desfeito.getDtLeitura());
		assertEquals(0, desfeito.getCodOcorrencia());
		assertContagem(entrega, "0", "2", false);
		clicar(entrega, R.id.btnIniciarLeitura);
		ler(entrega, "EA0001");
		assertEquals("Leitura feita com sucesso", ultimoToast());

		// o mesmo número a coletar em outro ponto não muda com a ocorrência deste
		Malote outro = new Malote();
		outro.setNumMalote("EA0001");
		outro.setIdMovimentacao(7002);
		outro.setTipoEntregaColeta("C");
		outro.setSituacao(1);
		MaloteModel.insere(app, outro);
		menuDaLinha(entrega, 0, "Ocorrência");
		escolherEConfirmar(R.id.spinnerOcorrencia, 2);
		// getMaloteCriterio looks up by number, stop and type, so each copy is checked on its own:
		// 7002/C keeps situation 1 and code 0 while 7001/E gets code 3.
		Malote naOutroPonto = MaloteModel.getMaloteCriterio(app, "EA0001", 7002, "C");
		assertEquals(List.of(1, 0), List.of(naOutroPonto.getSituacao(), naOutroPonto.getCodOcorrencia()));
		assertEquals(3, MaloteModel.getMaloteCriterio(app, "EA0001", 7001, "E").getCodOcorrencia());
	}

	@Test
	public void coletaGuardaMalotesComLacresEAbreFinalizacao() throws Exception {
		ColetaMalotes coleta = irParaColeta();
		clicar(coleta, R.id.btnIniciarLeitura);
		ler(coleta, COLETA1);
		assertEquals("Leitura feita com sucesso", ultimoToast());
		// The collected number is stored uppercased, typed C, with situation 5 and stop 7001.
		Malote coletado = MaloteModel.getMaloteByNumMalote(app, COLETA1.toUpperCase());
		assertEquals("C", coletado.getTipoEntregaColeta());
		assertEquals(5, coletado.getSituacao());
		assertEquals(7001, coletado.getIdMovimentacao());
		assertTrue(coletado.getDtLeitura().matches("\\d{14}"));

		shadowOf(coleta).clickMenuItem(R.id.actionInserirManual);
		digitarNoDialogo(COLETA2);
		assertEquals(Arrays.asList(COLETA1.toUpperCase(), COLETA2), linhas(coleta, R.id.listMalotes, R.id.textNumMalote));

		// The seal menu first asks how to enter it: positive leads to typing in NumLacreDialog,
		// negative starts NumLacreActivity to scan.
		menuDaLinha(coleta, 0, "Lacre");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rodar();
		digitarNoDialogo("LC0001");
		assertEquals("Lacre inserido com sucesso", ultimoToast());
		assertEquals("LC0001", MaloteModel.getMaloteByNumMalote(app, COLETA1.toUpperCase()).getNumLacre());

		menuDaLinha(coleta, 1, "Lacre");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		rodar();
		// NumLacreActivity was started for result; the test builds it by hand from that intent, as
		// Android would.
		ShadowActivity.IntentForResult pedido = shadowOf(coleta).getNextStartedActivityForResult();
		assertEquals(NumLacreActivity.class.getName(), pedido.intent.getComponent().getClassName());
		NumLacreActivity leitor = Robolectric.buildActivity(NumLacreActivity.class, pedido.intent).setup().get();
		// The scanner screen saves the seal itself and finishes, so the malote has LC0002 before
		// the result reaches ColetaMalotes.
		ler(leitor, "LC0002");
		assertTrue(leitor.isFinishing());
		assertEquals("LC0002", MaloteModel.getMaloteByNumMalote(app, COLETA2).getNumLacre());
		// Returning the result makes ColetaMalotes refresh its list so both seals appear.
		shadowOf(coleta).receiveResult(pedido.intent, shadowOf(leitor).getResultCode(), shadowOf(leitor).getResultIntent());
		rodar();
		assertEquals(Arrays.asList("LC0001", "LC0002"), linhas(coleta, R.id.listMalotes, R.id.textNumLacre));

		clicar(coleta, R.id.btnFinalizarLeitura);
		assertTrue(coleta.isFinishing());
		assertEquals(7001, ((Ponto) abrir(FinalizarMovimentacao.class).getIntent().getSerializableExtra("ponto")).getIdMovimentacao());
	}

	@Test
	public void coletaRecusaNumeroForaDoPadraoEMenuDoMaloteRegistraOcorrenciaEExclui() throws Exception {
		ColetaMalotes coleta = irParaColeta();
		clicar(coleta, R.id.btnIniciarLeitura);
		// Afterwards the stop has only one C malote, so the refused number was not inserted.
		ler(coleta, COLETA1.substring(1));
		assertEquals("Malote não recebido, número fora do padrão. Tente novamente", ultimoToast());
		assertEquals(1, MaloteModel.getMalotesPontoTipo(app, ponto7001(), "C").size());

		clicar(coleta, R.id.btnIniciarLeitura);
		ler(coleta, COLETA1);
		menuDaLinha(coleta, 0, "Ocorrência");
		escolherEConfirmar(R.id.spinnerOcorrencia, 1);
		assertEquals(2, MaloteModel.getMaloteByNumMalote(app, COLETA1.toUpperCase()).getCodOcorrencia());
		assertEquals(View.VISIBLE, linha(coleta, R.id.listMalotes, 0).findViewById(R.id.textOcorrencia).getVisibility());

		menuDaLinha(coleta, 0, "Excluir");
		// Unlike delivery, deleting a collected malote removes the record entirely.
		assertNull(MaloteModel.getMaloteByNumMalote(app, COLETA1.toUpperCase()));
		assertEquals(0, ((ListView) coleta.findViewById(R.id.listMalotes)).getAdapter().getCount());
	}

	@Test
	public void finalizacaoGuardaAssinaturaOcorrenciaEEnviaPonto() throws Exception {
		// Kept as a controller so the test can pause and resume the screen around
		// InserirOcorrencia.
		ActivityController<FinalizarMovimentacao> controle = irParaFinalizacao();
		FinalizarMovimentacao finalizar = controle.get();
		clicar(finalizar, R.id.btnFinalizar);
		// Finishing without a signature is refused with a toast.
		assertEquals("É necessário coletar uma assinatura..", ultimoToast());
		assertEquals("Nenhuma ocorrência registrada.", ((TextView) finalizar.findViewById(R.id.textOcorrencia)).getText().toString());

		assinar(finalizar);
		// The signed image shown is 200 pixels wide; once the signature is deleted the width is
		// 48.
		assertEquals(200, larguraDaImagem(finalizar));
		// After signing, Assinar is disabled while delete and finish are enabled.
		assertBotoes(finalizar, false, true, true);

		// Pausing before leaving lets the later resume refresh the occurrence count text.
		controle.pause();
		clicar(finalizar, R.id.btnOcorrencia);
		InserirOcorrencia inserir = abrir(InserirOcorrencia.class);
		clicar(inserir, R.id.btnInserirOcorrencia);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Subcategory position 1 under the default category is listed as Malotes / Extravio.
		selecionar(dialogo, R.id.spinnerSubCategoriaOcorrencia, 1);
		((EditText) dialogo.findViewById(R.id.editDescricao)).setText("Malote não veio no carro");
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rodar();
		assertEquals("Ocorrência registrada com sucesso", ultimoToast());
		assertEquals(Arrays.asList("Malotes"), linhas(inserir, R.id.listaOcorrencias, R.id.textCategoria));
		assertEquals(Arrays.asList("Extravio"), linhas(inserir, R.id.listaOcorrencias, R.id.textSubCategoria));
		Ocorrencia ocorrencia = OcorrenciaModel.listaOCorrenciasByPonto(app, ponto7001()).get(0);
		assertEquals("Malote não veio no carro", ocorrencia.getDescricao());
		clicar(inserir, R.id.btnFinalizarOcorrencia);
		assertTrue(inserir.isFinishing());
		controle.resume();
		assertEquals("1 ocorrência registrada.", ((TextView) finalizar.findViewById(R.id.textOcorrencia)).getText().toString());

		digitar(finalizar, R.id.textNome, "Carlos Lima");
		digitar(finalizar, R.id.textRg, "12.345.678-9");
		clicar(finalizar, R.id.btnFinalizar);
		// Finishing runs a timed task of about 6 seconds before the screen closes.
		esperarAte(finalizar::isFinishing);
		Ponto ponto = PontoModel.getPontoByIdRomaneio(app, 7001);
		// A finalized stop has situation 50, the receiver data, a 14-digit departure time and the
		// signature as Base64 JPEG.
		assertEquals(50, ponto.getSituacao());
		assertEquals("Carlos Lima", ponto.getNome());
		assertEquals("12.345.678-9", ponto.getRg());
		assertTrue(ponto.getDtSaida().matches("\\d{14}"));
		byte[] jpeg = Base64.decode(ponto.getAssinatura(), Base64.DEFAULT);
		assertEquals(0xFF, jpeg[0] & 0xFF);
		assertEquals(0xD8, jpeg[1] & 0xFF);
		// Skips other started services until the EnviaPontosService request; if none was started,
		// envio is null and the assertion after the loop fails.
		Intent envio;
		while ((envio = shadowOf(app).getNextStartedService()) != null
				&& !envio.getComponent().getClassName().equals(EnviaPontosService.class.getName())) {
		}
		assertEquals(7001, ((Ponto) envio.getSerializableExtra("ponto")).getIdMovimentacao());
	}

	@Test
	public void finalizacaoExcluiAssinaturaEOcorrenciaOutrosExigeTexto() throws Exception {
		FinalizarMovimentacao finalizar = irParaFinalizacao().get();
		assinar(finalizar);
		clicar(finalizar, R.id.btnExcluirAssinatura);
		assertBotoes(finalizar, true, false, false);
		// The width returns to 48 pixels, the image shown before any signature.
		assertEquals(48, larguraDaImagem(finalizar));

		clicar(finalizar, R.id.btnOcorrencia);
		InserirOcorrencia inserir = abrir(InserirOcorrencia.class);
		clicar(inserir, R.id.btnInserirOcorrencia);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Info position 4 reveals the free-text field, which then becomes required.
		selecionar(dialogo, R.id.spinnerSubCategoriaInfo, 4);
		EditText outros = (EditText) dialogo.findViewById(R.id.editSubCategoriaInfo);
		assertEquals(View.VISIBLE, outros.getVisibility());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rodar();
		// With the field empty the positive click keeps the dialog open, sets an error and saves
		// nothing.
		assertTrue(dialogo.isShowing());
		assertEquals("Preenchimento Obrigatório", outros.getError().toString());
		assertEquals("Preencha as informações corretamente", ultimoToast());
		assertTrue(OcorrenciaModel.listaOCorrenciasByPonto(app, ponto7001()).isEmpty());

		outros.setText("Alça solta");
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rodar();
		assertFalse(dialogo.isShowing());
		Ocorrencia ocorrencia = OcorrenciaModel.listaOCorrenciasByPonto(app, ponto7001()).get(0);
		assertEquals(1, ocorrencia.getIdSubCategoria());
		// Info position 4 is stored as id 5, and subcategory id 1 is listed as Danificado.
		assertEquals(5, ocorrencia.getIdSubCategoriaInfo());
		assertEquals("Alça solta", ocorrencia.getDescricaoSubCategoriaInfo());
		assertEquals(Arrays.asList("Danificado"), linhas(inserir, R.id.listaOcorrencias, R.id.textSubCategoria));

		menuDaLinha(inserir, R.id.listaOcorrencias, 0, "Excluir");
		// Deleting an occurrence removes it from storage and from the list.
		assertTrue(OcorrenciaModel.listaOCorrenciasByPonto(app, ponto7001()).isEmpty());
		assertEquals(0, ((ListView) inserir.findViewById(R.id.listaOcorrencias)).getAdapter().getCount());

		// Agência: o atraso mostra as caixas; a entrega não realizada pede a descrição
		clicar(inserir, R.id.btnInserirOcorrencia);
		dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Category position 1 keeps the description box hidden until a subcategory is chosen.
		selecionar(dialogo, R.id.spinnerCategoriaOcorrencia, 1);
		EditText descricao = (EditText) dialogo.findViewById(R.id.editDescricao);
		assertEquals(View.GONE, descricao.getVisibility());
		selecionar(dialogo, R.id.spinnerSubCategoriaOcorrencia, 1);
		assertEquals(View.VISIBLE, descricao.getVisibility());
		descricao.setText("Agência sem energia");
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rodar();
		assertEquals("Agência sem energia", OcorrenciaModel.listaOCorrenciasByPonto(app, ponto7001()).get(0).getDescricao());
	}

	/** Do início do aplicativo até a entrega no ponto 7001: sincroniza, escolhe o ponto e confirma a chegada. */
	private EntregaMalotes chegarAoPonto() throws Exception {
		clicar(iniciarDia(), R.id.btnEntregarMalotes);
		ListaMovimentacao lista = abrir(ListaMovimentacao.class);
		shadowOf(lista).clickMenuItem(R.id.actionSincronizar);
		rodar();
		ListView pontos = (ListView) lista.findViewById(R.id.listPontos);
		// populateItems creates the row views so a row can be clicked by position.
		shadowOf(pontos).populateItems();
		// Clicks the row whose Ponto is 7001 wherever it sits in the stub's order.
		for (int i = 0; i < pontos.getAdapter().getCount(); i++) {
			if (((Ponto) pontos.getAdapter().getItem(i)).getIdMovimentacao() == 7001) {
				shadowOf(pontos).performItemClick(i);
			}
		}
		rodar();
		// Confirms arrival in the dialog the row click opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rodar();
		// The next screen is started by a timer, so the test waits until a start is queued.
		esperarAte(() -> shadowOf(app).peekNextStartedActivity() != null);
		return abrir(EntregaMalotes.class);
	}

	/** Espera a tarefa de 6 segundos da tela, e um pouco mais se a máquina estiver lenta. */
	private void esperarAte(BooleanSupplier pronto) throws InterruptedException {
		// Sleeps 6500 ms, then up to 50 more rounds of 100 ms, about 11.5 seconds in total, before
		// failing.
		esperar(6500);
		for (int i = 0; i < 50 && !pronto.getAsBoolean(); i++) {
			esperar(100);
		}
		assertTrue(pronto.getAsBoolean());
	}

	private ColetaMalotes irParaColeta() throws Exception {
		EntregaMalotes entrega = chegarAoPonto();
		// Both stub delivery malotes must be read before the finish button is enabled.
		for (String numero : new String[] {"EA0001", "EA0002"}) {
			clicar(entrega, R.id.btnIniciarLeitura);
			ler(entrega, numero);
		}
		clicar(entrega, R.id.btnFinalizarLeitura);
		return abrir(ColetaMalotes.class);
	}

	private ActivityController<FinalizarMovimentacao> irParaFinalizacao() throws Exception {
		// Collection can be finished with no collected malote read.
		clicar(irParaColeta(), R.id.btnFinalizarLeitura);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FinalizarMovimentacao.class.getName(), intent.getComponent().getClassName());
		// Built by hand from the started intent, as abrir would, but returned as a controller for
		// lifecycle control.
		ActivityController<FinalizarMovimentacao> controle = Robolectric.buildActivity(FinalizarMovimentacao.class, intent).setup();
		rodar();
		return controle;
	}

	/** Assinar: desenha um traço na tela de assinatura, salva e devolve o resultado à finalização. */
	private void assinar(FinalizarMovimentacao finalizar) {
		clicar(finalizar, R.id.btnAssinar);
		ShadowActivity.IntentForResult pedido = shadowOf(finalizar).getNextStartedActivityForResult();
		AssinaturaActivity assinatura = Robolectric.buildActivity(AssinaturaActivity.class, pedido.intent).setup().get();
		ViewGroup tela = (ViewGroup) assinatura.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) tela.getChildAt(0);
		long agora = SystemClock.uptimeMillis();
		// The first child is the signature view: DOWN at 10,10 and MOVE to 120,60 draw one line;
		// the second child is Save.
		layout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, 10, 10, 0));
		layout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_MOVE, 120, 60, 0));
		layout.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(assinatura).getResultCode());
		String arquivo = shadowOf(assinatura).getResultIntent().getStringExtra("arquivo");
		// The saved file path is exactly the path extra followed by the file extra.
		assertEquals(pedido.intent.getStringExtra("path") + pedido.intent.getStringExtra("file"), arquivo);
		shadowOf(finalizar).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(assinatura).getResultIntent());
		rodar();
		// The signature file is gone once FinalizarMovimentacao has handled the result.
		assertFalse(new File(arquivo).exists());
	}

	private void ler(Activity tela, String codigo) {
		// Consumes the screen's latest request for result and answers it with a SCAN_RESULT extra,
		// the key IntentIntegrator reads.
		shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", codigo));
		rodar();
	}

	private void digitarNoDialogo(String numero) {
		// Runs pending work first so a dialog shown by a posted action exists before it is
		// fetched.
		rodar();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialogo).getView()).setText(numero);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rodar();
	}

	private void selecionar(AlertDialog dialogo, int spinner, int posicao) {
		rodar();
		((Spinner) dialogo.findViewById(spinner)).setSelection(posicao);
		rodar();
	}

	private void escolherEConfirmar(int spinner, int posicao) {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		selecionar(dialogo, spinner, posicao);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rodar();
	}

	/** Clique longo na linha, como o dedo do entregador, e escolha da ação no menu que abre. */
	private void menuDaLinha(Activity tela, int lista, int posicao, String acao) {
		ListView lv = (ListView) tela.findViewById(lista);
		// performLongPress is not public, so reflection calls it to start the list's long-press
		// path with the row, position and adapter id.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, lv, "performLongPress",
				ClassParameter.from(View.class, linha(tela, lista, posicao)), ClassParameter.from(int.class, posicao),
				ClassParameter.from(long.class, lv.getAdapter().getItemId(posicao)));
		rodar();
		// The action menu is the newest dialog; its items are matched by their label text.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter itens = menu.getListView().getAdapter();
		for (int i = 0; i < itens.getCount(); i++) {
			if (itens.getItem(i).toString().equals(acao)) {
				shadowOf(menu).clickOnItem(i);
				rodar();
				return;
			}
		}
		// Fails loudly when the label is absent instead of silently doing nothing.
		throw new AssertionError("o menu não tem " + acao);
	}

	private void menuDaLinha(Activity tela, int posicao, String acao) {
		menuDaLinha(tela, R.id.listMalotes, posicao, acao);
	}

	private View linha(Activity tela, int lista, int posicao) {
		ListView lv = (ListView) tela.findViewById(lista);
		// populateItems lays out the rows so getChildAt can return them by position.
		shadowOf(lv).populateItems();
		return lv.getChildAt(posicao);
	}

	private List<String> linhas(Activity tela, int lista, int texto) {
		List<String> textos = new ArrayList<String>();
		// The adapter count drives the loop, so every row is read even if not yet laid out.
		for (int i = 0; i < ((ListView) tela.findViewById(lista)).getAdapter().getCount(); i++) {
			textos.add(((TextView) linha(tela, lista, i).findViewById(texto)).getText().toString());
		}
		return textos;
	}

	private List<String> itensDoDialogo() {
		ListAdapter itens = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> textos = new ArrayList<String>();
		for (int i = 0; i < itens.getCount(); i++) {
			textos.add(itens.getItem(i).toString());
		}
		return textos;
	}

	private void assertContagem(EntregaMalotes entrega, String lidos, String total, boolean finalizar) {
		assertEquals(lidos, ((TextView) entrega.findViewById(R.id.textMalotesLidos)).getText().toString());
		assertEquals(total, ((TextView) entrega.findViewById(R.id.textMalotesTotal)).getText().toString());
		// The finish button's enabled state must match whether all delivery malotes are read.
		assertEquals(finalizar, entrega.findViewById(R.id.btnFinalizarLeitura).isEnabled());
	}

	private void assertBotoes(FinalizarMovimentacao finalizar, boolean assinar, boolean excluir, boolean finalizarHabilitado) {
		assertEquals(assinar, finalizar.findViewById(R.id.btnAssinar).isEnabled());
		assertEquals(excluir, finalizar.findViewById(R.id.btnExcluirAssinatura).isEnabled());
		assertEquals(finalizarHabilitado, finalizar.findViewById(R.id.btnFinalizar).isEnabled());
	}

	private int larguraDaImagem(FinalizarMovimentacao finalizar) {
		// Reads the width of the bitmap in the signature ImageView, which tells the signed image
		// from the one shown before signing.
		return ((BitmapDrawable) ((ImageView) finalizar.findViewById(R.id.imgAssinatura)).getDrawable()).getBitmap().getWidth();
	}

	private Ponto ponto7001() {
		// Reloads stop 7001 from storage on every call, so assertions see the saved state.
		return PontoModel.getPontoByIdRomaneio(app, 7001);
	}
}
