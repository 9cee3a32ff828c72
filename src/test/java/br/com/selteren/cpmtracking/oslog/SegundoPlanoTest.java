/*
 * Exercises the app's background work under Robolectric by firing system broadcasts (boot,
 * connectivity change, shutdown) with app.sendBroadcast, creating the services the app queued, and
 * feeding GPS or network positions through the LocationManager shadow. Each test then checks what
 * reached the inherited servidor instance (its eventos, posicoes and logs lists) and what stayed
 * stored through PosicaoModel and LogCelularModel. The helpers share three pieces of state: the
 * JVM default TimeZone, which horaLocal shifts so the local hour is a chosen one; the rastreios
 * list, whose timers are cancelled after every test; and the NetworkInfo saved before each test,
 * so a test can null the active network and put it back. The usual sequence is rastrear or
 * controleRastreio, then posicao, gps or avisar, then iniciar of the service expected, then the
 * assertions.
 */
package br.com.selteren.cpmtracking.oslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import br.com.selteren.cpmtracking.oslog.bean.LogCelular;
import br.com.selteren.cpmtracking.oslog.bean.Posicao;
import br.com.selteren.cpmtracking.oslog.model.LogCelularModel;
import br.com.selteren.cpmtracking.oslog.model.PosicaoModel;
import br.com.selteren.cpmtracking.oslog.service.BootService;
import br.com.selteren.cpmtracking.oslog.service.EnviaMalotesDevolucaoService;
import br.com.selteren.cpmtracking.oslog.service.EnviaPontosService;
import br.com.selteren.cpmtracking.oslog.service.EnviaRotasService;
import br.com.selteren.cpmtracking.oslog.service.GPSDisableService;
import br.com.selteren.cpmtracking.oslog.service.GPSEnableService;
import br.com.selteren.cpmtracking.oslog.service.LocalizacaoService;
import br.com.selteren.cpmtracking.oslog.service.LogService;
import br.com.selteren.cpmtracking.oslog.service.PosicaoFixService;
import br.com.selteren.cpmtracking.oslog.service.PosicaoService;
import br.com.selteren.cpmtracking.oslog.service.ShutdownService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import servidor.ServidorBackend;

/**
 * Trabalho em segundo plano: celular ligado, rede de volta, celular desligado, rastreio por GPS,
 * posição do LocationClient e envio dos logs guardados. Cada serviço é criado pelo pedido que o
 * aplicativo fez e cada aviso do sistema é entregue aos receptores do manifesto.
 */
public class SegundoPlanoTest extends AppTeste {

	private static final String PACOTE = "br.com.selteren.cpmtracking.oslog";
	/**
	 * The three app broadcasts expected after boot or after the network returns; reenvios keeps
	 * them in sending order, so the equality checks order as well as content.
	 */
	private static final List<String> REENVIOS = List.of(PACOTE + ".EnviaPontosBroadcast", PACOTE + ".EnviaRotasBroadcast",
			PACOTE + ".MalotesDevolucaoBroadcast");
	/**
	 * Saved because horaLocal changes the default zone for the whole JVM; without restoring it,
	 * later tests would read a shifted hour.
	 */
	private TimeZone fusoOriginal;
	/**
	 * Every LocalizacaoService created by controleRastreio; restaurarFuso cancels each one's
	 * private timer so no timer thread outlives its test.
	 */
	private final List<LocalizacaoService> rastreios = new ArrayList<LocalizacaoService>();
	/**
	 * Network active when the test began; tests set the active network to null to simulate no
	 * connection and restore this object to bring it back.
	 */
	private NetworkInfo rede;

	@Before
	public void guardarFuso() {
		fusoOriginal = TimeZone.getDefault();
		rede = conectividade().getActiveNetworkInfo();
	}

	@After
	public void restaurarFuso() throws Exception {
		TimeZone.setDefault(fusoOriginal);
		// The timer field is private, so it is reached by reflection through campo.
		for (LocalizacaoService rastreio : rastreios) {
			((Timer) campo(rastreio, "timer")).cancel();
		}
	}

	@Test
	public void celularLigadoIniciaRastreioAvisaOServidorEPedeOsReenvios() {
		ativar();
		avisar(Intent.ACTION_BOOT_COMPLETED);

		// The boot receiver's first queued service is the tracking service.
		assertEquals(LocalizacaoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(REENVIOS, reenvios());
		BootService boot = iniciar(BootService.class);
		// evento answers "ok", so this acknowledged notice leaves nothing in the local log table,
		// as the next assertion checks.
		assertEquals(List.of("boot " + NUM_CEL), servidor.eventos);
		assertEquals(List.of(), LogCelularModel.listaLogs(app));
		assertTrue(shadowOf(boot).isStoppedBySelf());
	}

	@Test
	public void semCelularAtivadoOsAvisosDoSistemaNaoFazemNada() {
		// Only the start screen is set up, without ativar, so the phone counts as not activated.
		Robolectric.buildActivity(Inicio.class).setup();
		avisar(Intent.ACTION_BOOT_COMPLETED);
		avisar(ConnectivityManager.CONNECTIVITY_ACTION);
		avisar(Intent.ACTION_SHUTDOWN);

		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(List.of(), reenvios());
	}

	@Test
	public void redeDeVoltaEnviaAsPosicoesGuardadasEPedeOsReenvios() {
		rastrear(12);
		// With no active network the new position is kept locally, as the following assertion
		// confirms.
		shadowOf(conectividade()).setActiveNetworkInfo(null);
		posicao(-23.5505, -46.6333);
		assertEquals(1, PosicaoModel.listaPosicao(app).size());
		shadowOf(conectividade()).setActiveNetworkInfo(rede);
		avisar(ConnectivityManager.CONNECTIVITY_ACTION);

		assertEquals(REENVIOS, reenvios());
		Service servico = iniciar(PosicaoService.class);
		Map<String, String> enviada = servidor.posicoes.get(0);
		// Only the length of dt_cadastro is checked (12 characters), not its value; List.equals
		// compares element by element, so the Integer 12 is matched against the Integer from
		// length().
		assertEquals(List.of("-23.5505", "-46.6333", NUM_CEL, 12), List.of(enviada.get("latitude"), enviada.get("longitude"), enviada.get("numCel"), enviada.get("dt_cadastro").length()));
		assertTrue(shadowOf(servico).isStoppedBySelf());
		assertEquals(List.of(), PosicaoModel.listaPosicao(app));
		// Once PosicaoService finishes, LogService is the next queued service.
		assertEquals(LogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void semRedeNadaSeEnviaEEnvioQueFalhaMantemPosicoesELogs() throws Exception {
		rastrear(12);
		// The server stays stopped from here on, so every send below fails.
		bootRecusado();
		posicao(-23.5505, -46.6333);
		shadowOf(conectividade()).setActiveNetworkInfo(null);
		// Without a network, the connectivity notice neither starts a service nor sends an app
		// broadcast.
		avisar(ConnectivityManager.CONNECTIVITY_ACTION);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(List.of(), reenvios());

		// The network is back but the server is still stopped, so both sends fail and the one
		// stored position and the one stored log remain.
		shadowOf(conectividade()).setActiveNetworkInfo(rede);
		avisar(ConnectivityManager.CONNECTIVITY_ACTION);
		iniciar(PosicaoService.class);
		iniciar(LogService.class);
		assertEquals(1, PosicaoModel.listaPosicao(app).size());
		assertEquals(1, LogCelularModel.listaLogs(app).size());
	}

	@Test
	public void celularDesligadoAvisaOServidor() {
		ativar();
		avisar(Intent.ACTION_SHUTDOWN);
		Service servico = iniciar(ShutdownService.class);

		assertEquals(List.of("shutdown " + NUM_CEL), servidor.eventos);
		assertEquals(List.of(), LogCelularModel.listaLogs(app));
		assertTrue(shadowOf(servico).isStoppedBySelf());
	}

	@Test
	public void cadaAvisoSemRespostaOkGuardaSeuLog() {
		rastrear(12);
		bootRecusado();
		gps(false);
		iniciar(GPSDisableService.class);
		gps(true);
		iniciar(GPSEnableService.class);
		avisar(Intent.ACTION_SHUTDOWN);
		iniciar(ShutdownService.class);

		// With the notices fired in the order boot, GPS off, GPS on, shutdown and none
		// acknowledged, the stored types are expected as 1, 4, 3, 2.
		assertEquals(List.of(1, 4, 3, 2), tiposDeLog());
	}

	@Test
	public void posicaoDoGpsNoHorarioVaiParaOServidor() {
		rastrear(12);
		posicao(-23.5505, -46.6333);

		Map<String, String> enviada = servidor.posicoes.get(0);
		// gps.php stores the request parameters as received, so the provider name arrives
		// unchanged.
		assertEquals(List.of("-23.5505", "-46.6333", "gps", NUM_CEL), List.of(enviada.get("latitude"), enviada.get("longitude"), enviada.get("provider"), enviada.get("numCel")));
		assertEquals(List.of(), PosicaoModel.listaPosicao(app));
	}

	@Test
	public void foraDoHorarioIgnoraEFalhaOuSemRedeGuardaAPosicao() throws Exception {
		// At 22h local time the tracking drops the position: nothing is sent and nothing is
		// stored.
		rastrear(22);
		posicao(-23.5505, -46.6333);
		assertEquals(List.of(), servidor.posicoes);
		assertEquals(List.of(), PosicaoModel.listaPosicao(app));

		horaLocal(12);
		// A stopped server makes the send fail, so this position is stored.
		servidor.parar();
		posicao(-23.5600, -46.6400);
		// A new server on the same port replaces the field; its lists start empty, which is what
		// makes the next assertion about requests meaningful.
		servidor = ServidorBackend.iniciar(ServidorBackend.PORTA, "stubs/backend/dados.json");
		shadowOf(conectividade()).setActiveNetworkInfo(null);
		posicao(-23.5700, -46.6500);
		assertEquals(List.of(), servidor.requisicoes);
		List<String> guardadas = new ArrayList<String>();
		for (Posicao p : PosicaoModel.listaPosicao(app)) {
			guardadas.add(p.getLatitude() + " " + p.getProvider());
		}
		// Sorted so the check does not depend on the order listaPosicao returns rows.
		Collections.sort(guardadas);
		assertEquals(List.of("-23.56 gps", "-23.57 gps"), guardadas);
	}

	@Test
	public void gpsDesligadoAvisaEUsaARedeELigadoVoltaAoGps() {
		rastrear(12);
		NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		gps(false);
		// Turning GPS off posts exactly one notification.
		assertEquals(1, shadowOf(notificacoes).getAllNotifications().size());
		iniciar(GPSDisableService.class);
		// The "boot" event comes from the BootService started by rastrear.
		assertEquals(List.of("boot " + NUM_CEL, "gpsDisable " + NUM_CEL), servidor.eventos);
		posicao("network", -23.5505, -46.6333);
		assertEquals("network", servidor.posicoes.get(0).get("provider"));

		// After GPS is turned back on, the next network-provider position is not sent, so posicoes
		// stays at one entry.
		gps(true);
		assertEquals(0, shadowOf(notificacoes).getAllNotifications().size());
		iniciar(GPSEnableService.class);
		assertEquals(List.of("boot " + NUM_CEL, "gpsDisable " + NUM_CEL, "gpsEnable " + NUM_CEL), servidor.eventos);
		posicao("network", -23.5600, -46.6400);
		assertEquals(1, servidor.posicoes.size());
		assertEquals(List.of(), LogCelularModel.listaLogs(app));
	}

	@Test
	public void temporizadorPedePosicaoFixNoHorarioEFimDoRastreioReiniciaPeloBoot() throws Exception {
		ServiceController<LocalizacaoService> controle = controleRastreio(12);
		// The task is taken by reflection and run directly instead of waiting for the timer.
		TimerTask tarefa = (TimerTask) campo(controle.get(), "posicaoFixTask");
		tarefa.run();
		assertEquals(PosicaoFixService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// At 22h the same task starts nothing.
		horaLocal(22);
		tarefa.run();
		assertNull(shadowOf(app).getNextStartedService());

		// Cleared so reenvios sees only what destroying the service sends.
		shadowOf(app).clearBroadcastIntents();
		controle.destroy();
		rodar();
		// Destroying the tracking service sends this broadcast first; delivering it then queues a
		// new LocalizacaoService followed by a BootService.
		assertEquals(PACOTE + ".VerificaLocalizacaoFixBroadcast", reenvios().get(0));
		assertEquals(LocalizacaoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(BootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// o rastreio encerrado não ouve mais o GPS nem agenda o temporizador
		horaLocal(12);
		posicao(-23.5505, -46.6333);
		assertEquals(List.of(), servidor.posicoes);
		// java.util.Timer.schedule throws IllegalStateException once the timer is cancelled; the
		// task here was only run directly and never scheduled.
		assertThrows(IllegalStateException.class, () -> ((Timer) campo(controle.get(), "timer")).schedule(tarefa, 1000));
	}

	@Test
	public void envioReiniciadoPeloSistemaSemPedidoPara() {
		for (Class<? extends Service> classe : List.of(EnviaPontosService.class, EnviaRotasService.class, EnviaMalotesDevolucaoService.class)) {
			// Each service is created and then started as the system restarts one: a null intent
			// with START_FLAG_RETRY; the class name serves as the failure message.
			Service servico = Robolectric.buildService(classe).create().get();
			servico.onStartCommand(null, Service.START_FLAG_RETRY, 1);
			assertTrue(classe.getSimpleName(), shadowOf(servico).isStoppedBySelf());
		}
	}

	@Test
	public void posicaoFixEnviaAPosicaoDoLocationClientEPara() throws Exception {
		PosicaoFixService fix = posicaoFix();
		// The hour is now 22h, so only PosicaoFixService sends this position, which explains the
		// single entry.
		posicao(-23.5505, -46.6333);

		assertEquals(1, servidor.posicoes.size());
		assertEquals(List.of("-23.5505", "gps"), List.of(servidor.posicoes.get(0).get("latitude"), servidor.posicoes.get(0).get("provider")));
		assertTrue(shadowOf(fix).isStoppedBySelf());
	}

	@Test
	public void posicaoFixQueFalhaGuardaAPosicaoESemConexaoPara() throws Exception {
		PosicaoFixService fix = posicaoFix();
		// With the server stopped the send fails, the position is stored, and the service still
		// stops itself.
		servidor.parar();
		posicao(-23.5505, -46.6333);

		assertEquals(1, PosicaoModel.listaPosicao(app).size());
		assertTrue(shadowOf(fix).isStoppedBySelf());

		PosicaoFixService semConexao = Robolectric.buildService(PosicaoFixService.class).create().get();
		// A default ConnectionResult is enough for the service to stop itself.
		semConexao.onConnectionFailed(new ConnectionResult());
		assertTrue(shadowOf(semConexao).isStoppedBySelf());
	}

	@Test
	public void logsGuardadosVaoParaOServidorQuandoARedeVolta() throws Exception {
		ativar();
		bootRecusado();
		assertEquals(List.of(1), tiposDeLog());

		// A new server is started because bootRecusado left the previous one stopped.
		servidor = ServidorBackend.iniciar(ServidorBackend.PORTA, "stubs/backend/dados.json");
		avisar(ConnectivityManager.CONNECTIVITY_ACTION);
		// PosicaoService is started first, matching the order the services were queued, then
		// LogService.
		iniciar(PosicaoService.class);
		Service servico = iniciar(LogService.class);
		assertEquals(1, servidor.logs.size());
		assertEquals("1", servidor.logs.get(0).get("tipoLog"));
		// Only the 14-character length of dtLog is checked, not its value.
		assertEquals(14, servidor.logs.get(0).get("dtLog").length());
		assertEquals(List.of(), LogCelularModel.listaLogs(app));
		assertTrue(shadowOf(servico).isStoppedBySelf());
	}

	/** Ativa o celular, liga-o na hora local dada e cria o rastreio que o aviso de boot pediu. */
	private LocalizacaoService rastrear(int hora) {
		// Callers that do not need to destroy the service get only the instance.
		return controleRastreio(hora).get();
	}

	private ServiceController<LocalizacaoService> controleRastreio(int hora) {
		horaLocal(hora);
		ativar();
		avisar(Intent.ACTION_BOOT_COMPLETED);
		// The intent the receiver queued is reused so the service starts with whatever it carries.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(LocalizacaoService.class.getName(), intent.getComponent().getClassName());
		// Created and started with flags 0 and start id 1, as a single start request.
		ServiceController<LocalizacaoService> controle = Robolectric.buildService(LocalizacaoService.class, intent).create().startCommand(0, 1);
		rastreios.add(controle.get());
		rodar();
		// Starting BootService here puts "boot" first in servidor.eventos for every test that uses
		// rastrear.
		iniciar(BootService.class);
		return controle;
	}

	/**
	 * O temporizador do rastreio dispara às 12h e inicia o PosicaoFixService; depois a hora passa
	 * das 20h, para o rastreio ignorar a posição e só o PosicaoFixService a receber.
	 */
	private PosicaoFixService posicaoFix() throws Exception {
		((TimerTask) campo(rastrear(12), "posicaoFixTask")).run();
		// After the task runs, the queued PosicaoFixService is created; moving to 22h then keeps
		// the tracking service from sending the same position.
		PosicaoFixService fix = iniciar(PosicaoFixService.class);
		horaLocal(22);
		return fix;
	}

	/** Com o servidor parado, o celular liga de novo e o aviso de boot não recebe "ok". */
	private void bootRecusado() {
		// The server stays stopped; tests that need it again start a new one.
		servidor.parar();
		avisar(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(LocalizacaoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		iniciar(BootService.class);
	}

	/** Põe o fuso em que a hora local agora é a dada, para o teste não depender do relógio. */
	private void horaLocal(int hora) {
		// Example: for hora 12 at UTC hour 15, (12 - 15 + 12) floorMod 24 is 9, minus 12 gives -3,
		// so the offset is UTC-3 and local time is 12h. For hora 22 at UTC hour 3, (22 - 3 + 12)
		// floorMod 24 is 7, minus 12 gives -5, and 3 - 5 wraps to 22h. The offset always stays
		// between -12 and +11 hours.
		int utc = ZonedDateTime.now(ZoneOffset.UTC).getHour();
		TimeZone.setDefault(new SimpleTimeZone((Math.floorMod(hora - utc + 12, 24) - 12) * 3600000, "teste"));
	}

	private void avisar(String acao) {
		// The list is cleared first so reenvios sees only broadcasts caused by this notice; the
		// system action itself is dropped by reenvios's package-prefix filter.
		shadowOf(app).clearBroadcastIntents();
		app.sendBroadcast(new Intent(acao));
		rodar();
	}

	/** Ações dos avisos que o aplicativo mandou depois do aviso do sistema. */
	private List<String> reenvios() {
		List<String> acoes = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// The prefix filter keeps only broadcasts whose action belongs to the app's package.
			if (intent.getAction().startsWith(PACOTE)) {
				acoes.add(intent.getAction());
			}
		}
		return acoes;
	}

	private void posicao(double latitude, double longitude) {
		posicao("gps", latitude, longitude);
	}

	/** Uma posição do provedor três minutos depois da anterior, o intervalo que o rastreio pede. */
	private void posicao(String provedor, double latitude, double longitude) {
		// Runs the main looper through three minutes of the Robolectric clock, so the
		// elapsedRealtime stamp read below is later than the previous position's.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		Location local = new Location(provedor);
		local.setLatitude(latitude);
		local.setLongitude(longitude);
		local.setTime(System.currentTimeMillis());
		local.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		local.setAccuracy(5);
		// The shadow delivers the location to the listeners registered for that provider; rodar
		// then runs whatever they posted.
		shadowOf(localizacao()).simulateLocation(local);
		rodar();
	}

	private void gps(boolean ligado) {
		// Changing the provider state triggers the app's reaction, such as posting or removing a
		// notification, which rodar then lets run.
		shadowOf(localizacao()).setProviderEnabled(LocationManager.GPS_PROVIDER, ligado);
		rodar();
	}

	private LocationManager localizacao() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private ConnectivityManager conectividade() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private List<Integer> tiposDeLog() {
		List<Integer> tipos = new ArrayList<Integer>();
		for (LogCelular log : LogCelularModel.listaLogs(app)) {
			tipos.add(log.getTipoLog());
		}
		return tipos;
	}

	private static Object campo(Object objeto, String nome) throws Exception {
		// getDeclaredField searches only the object's own class, so a field declared in a
		// superclass raises NoSuchFieldException.
		Field campo = objeto.getClass().getDeclaredField(nome);
		campo.setAccessible(true);
		return campo.get(objeto);
	}
}
