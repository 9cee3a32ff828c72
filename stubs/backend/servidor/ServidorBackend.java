/*
 * Servidor de apoio: substitui o backend PHP do aplicativo (os scripts sob pathMobile)
 * durante o desenvolvimento e os testes. Foi escrito a partir das chamadas que o
 * aplicativo faz; guarda todo o estado em memoria, carregado de dados.json. Atende em HTTPS com
 * a chave de target/servidor.p12, que o build gera com o keytool (certificado para localhost).
 *
 * Uso: java -cp <classes>:<jar com org.json> servidor.ServidorBackend [porta] [dados.json]
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorBackend {

	public static final int PORTA = 8787;
	private static final String ARQUIVO_CHAVES = "target/servidor.p12";
	private static final char[] SENHA_CHAVES = "servidor".toCharArray();

	private static final Set<String> SCRIPTS_TEXTO = new HashSet<String>(List.of(
			"syncMalotes20.php", "syncMalotes40_v4.php", "syncMovimentacao70.php", "gps.php",
			"gpsEnableService.php", "gpsDisableService.php", "bootService.php", "shutdownService.php"));
	private static final Set<String> SCRIPTS_JSON = new HashSet<String>(List.of(
			"ativaCel.php", "buscaSenhas.php", "syncInicioFolha.php", "syncAlmoco_v3.php",
			"syncFimFolha_v3.php", "buscaRoteiros.php", "buscaMalotes20.php", "buscaMovimentacao_v3.php",
			"syncAssinatura.php", "buscaMovimentacao70.php", "gpsMulti.php", "logMulti.php"));
	private static final String RECUSA_TEXTO = "erro";
	private static final String RECUSA_JSON = "{\"confirma\":\"0\"}";

	// estado lido pelos testes
	public final List<Requisicao> requisicoes = Collections.synchronizedList(new ArrayList<Requisicao>());
	public final List<Folha> folhas = Collections.synchronizedList(new ArrayList<Folha>());
	public final Map<Long, JSONObject> pontosPendentes = Collections.synchronizedMap(new LinkedHashMap<Long, JSONObject>());
	public final Map<Long, Map<String, String>> pontosFinalizados = Collections.synchronizedMap(new LinkedHashMap<Long, Map<String, String>>());
	public final Map<Long, byte[]> assinaturas = Collections.synchronizedMap(new LinkedHashMap<Long, byte[]>());
	public final Map<Long, JSONObject> roteirosPendentes = Collections.synchronizedMap(new LinkedHashMap<Long, JSONObject>());
	public final Map<Long, Map<String, String>> carregamentos = Collections.synchronizedMap(new LinkedHashMap<Long, Map<String, String>>());
	public final Map<Long, JSONObject> devolucoesPendentes = Collections.synchronizedMap(new LinkedHashMap<Long, JSONObject>());
	public final Map<Long, Map<String, String>> devolucoesFeitas = Collections.synchronizedMap(new LinkedHashMap<Long, Map<String, String>>());
	public final List<Map<String, String>> posicoes = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<String> eventos = Collections.synchronizedList(new ArrayList<String>());

	// dados fixos da semente
	private String idExp;
	private final Map<String, String> celulares = new LinkedHashMap<String, String>();
	private JSONArray entregadores = new JSONArray();
	private final Set<Long> roteirosConhecidos = new HashSet<Long>();
	private final Set<Long> pontosConhecidos = new HashSet<Long>();
	private final Set<Long> devolucoesConhecidas = new HashSet<Long>();

	// estado interno
	private final Map<Long, Map<Integer, String>> partesAssinatura = new LinkedHashMap<Long, Map<Integer, String>>();
	private int proximaFolha = 1;
	private HttpServer server;

	public static class Requisicao {
		public final String script;
		public final Map<String, String> parametros;
		public final String resposta;

		public Requisicao(String script, Map<String, String> parametros, String resposta) {
			this.script = script;
			this.parametros = parametros;
			this.resposta = resposta;
		}
	}

	public static class Folha {
		public final int idFolha;
		public final String numCel;
		public final int idEntregador;
		public volatile boolean aberta = true;
		public volatile LocalDate dataAbertura = LocalDate.now();
		public volatile String almocoInicio;
		public volatile String almocoFim;

		public Folha(int idFolha, String numCel, int idEntregador) {
			this.idFolha = idFolha;
			this.numCel = numCel;
			this.idEntregador = idEntregador;
		}
	}

	// resposta de um script: corpo enviado ao celular e o que foi feito (para o console)
	private static class Resposta {
		final String corpo;
		final String descricao;

		Resposta(String corpo, String descricao) {
			this.corpo = corpo;
			this.descricao = descricao;
		}
	}

	public static ServidorBackend iniciar(int porta, String arquivoDados) throws IOException {
		ServidorBackend servidor = new ServidorBackend();
		try {
			servidor.carregar(new String(Files.readAllBytes(Paths.get(arquivoDados)), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("dados inválidos em " + arquivoDados + ": " + e.getMessage(), e);
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", porta), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
		servidor.server = https;
		servidor.server.createContext("/mobile/", servidor::atender);
		servidor.server.start();
		return servidor;
	}

	private static SSLContext contextoTls() throws IOException {
		try (InputStream entrada = Files.newInputStream(Paths.get(ARQUIVO_CHAVES))) {
			KeyStore chaves = KeyStore.getInstance("PKCS12");
			chaves.load(entrada, SENHA_CHAVES);
			KeyManagerFactory gerente = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			gerente.init(chaves, SENHA_CHAVES);
			SSLContext contexto = SSLContext.getInstance("TLS");
			contexto.init(gerente.getKeyManagers(), null, null);
			return contexto;
		} catch (GeneralSecurityException e) {
			throw new IOException("chave inválida em " + ARQUIVO_CHAVES + ": " + e.getMessage(), e);
		}
	}

	public void parar() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : PORTA;
		String dados = args.length > 1 ? args[1] : "stubs/backend/dados.json";
		iniciar(porta, dados);
		System.out.println("Servidor de apoio ouvindo em https://localhost:" + porta + "/mobile/");
		Thread.currentThread().join();
	}

	private void carregar(String texto) throws JSONException {
		JSONObject semente = new JSONObject(texto);
		idExp = semente.getString("idExp");
		JSONArray lista = semente.getJSONArray("celulares");
		for (int i = 0; i < lista.length(); i++) {
			JSONObject c = lista.getJSONObject(i);
			celulares.put(c.getString("numCel"), c.getString("senha"));
		}
		entregadores = semente.getJSONArray("entregadores");
		lista = semente.getJSONArray("roteiros");
		for (int i = 0; i < lista.length(); i++) {
			JSONObject r = lista.getJSONObject(i);
			roteirosPendentes.put(r.getLong("idRoteiro"), r);
			roteirosConhecidos.add(r.getLong("idRoteiro"));
		}
		lista = semente.getJSONArray("pontos");
		for (int i = 0; i < lista.length(); i++) {
			JSONObject p = lista.getJSONObject(i);
			pontosPendentes.put(p.getLong("idMov"), p);
			pontosConhecidos.add(p.getLong("idMov"));
		}
		lista = semente.getJSONArray("devolucoes");
		for (int i = 0; i < lista.length(); i++) {
			JSONObject d = lista.getJSONObject(i);
			devolucoesPendentes.put(d.getLong("idMov"), d);
			devolucoesConhecidas.add(d.getLong("idMov"));
		}
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void atender(HttpExchange troca) throws IOException {
		String script = troca.getRequestURI().getPath().substring("/mobile/".length());
		Map<String, String> parametros = new LinkedHashMap<String, String>();
		Resposta resposta;
		int status = 200;
		try {
			lerParametros(troca.getRequestURI().getRawQuery(), parametros);
			try (InputStream in = troca.getRequestBody()) {
				lerParametros(new String(in.readAllBytes(), StandardCharsets.UTF_8), parametros);
			}
			if (!SCRIPTS_TEXTO.contains(script) && !SCRIPTS_JSON.contains(script)) {
				status = 404;
				resposta = new Resposta("script desconhecido: " + script, "script desconhecido (404)");
			} else {
				resposta = executar(script, parametros);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resposta = new Resposta(SCRIPTS_TEXTO.contains(script) ? RECUSA_TEXTO : RECUSA_JSON, "falha: " + e);
		}
		requisicoes.add(new Requisicao(script, Collections.unmodifiableMap(parametros), resposta.corpo));
		String numCel = parametros.get("numCel");
		System.out.println(script + " " + (numCel == null || numCel.isEmpty() ? "-" : numCel) + ": " + resposta.descricao);
		byte[] corpo = resposta.corpo.getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		troca.sendResponseHeaders(status, corpo.length);
		try (OutputStream out = troca.getResponseBody()) {
			out.write(corpo);
		}
	}

	private static void lerParametros(String texto, Map<String, String> parametros) {
		if (texto == null || texto.isEmpty()) {
			return;
		}
		for (String par : texto.split("&")) {
			if (par.isEmpty()) {
				continue;
			}
			int igual = par.indexOf('=');
			String nome = URLDecoder.decode(igual < 0 ? par : par.substring(0, igual), StandardCharsets.UTF_8);
			String valor = igual < 0 ? "" : URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8);
			parametros.put(nome, valor);
		}
	}

	private Resposta executar(String script, Map<String, String> p) {
		boolean texto = SCRIPTS_TEXTO.contains(script);
		String recusa = texto ? RECUSA_TEXTO : RECUSA_JSON;
		String numCel = p.get("numCel");
		if (script.equals("ativaCel.php")) {
			return ativaCel(p);
		}
		if (numCel == null || !celulares.containsKey(numCel)) {
			return new Resposta(recusa, "recusado (celular desconhecido)");
		}
		if (!script.equals("logMulti.php") && !idExp.equals(p.get("idExp"))) {
			return new Resposta(recusa, "recusado (celular não ativado)");
		}
		try {
			switch (script) {
				case "buscaSenhas.php": return buscaSenhas();
				case "syncInicioFolha.php": return syncInicioFolha(p);
				case "syncAlmoco_v3.php": return syncAlmoco(p);
				case "syncFimFolha_v3.php": return syncFimFolha(p);
				case "buscaRoteiros.php": return buscaRoteiros();
				case "buscaMalotes20.php": return buscaMalotes20(p);
				case "syncMalotes20.php": return syncMalotes20(p);
				case "buscaMovimentacao_v3.php": return buscaMovimentacao(p);
				case "syncMalotes40_v4.php": return syncMalotes40(p);
				case "syncAssinatura.php": return syncAssinatura(p);
				case "buscaMovimentacao70.php": return buscaMovimentacao70();
				case "syncMovimentacao70.php": return syncMovimentacao70(p);
				case "gps.php": return gps(p);
				case "gpsMulti.php": return gpsMulti(p);
				case "gpsEnableService.php": return evento("gpsEnable", numCel, "GPS ligado");
				case "gpsDisableService.php": return evento("gpsDisable", numCel, "GPS desligado");
				case "bootService.php": return evento("boot", numCel, "celular ligado");
				case "shutdownService.php": return evento("shutdown", numCel, "celular desligado");
				case "logMulti.php": return logMulti(p);
				default: return new Resposta(recusa, "script sem tratamento");
			}
		} catch (JSONException e) {
			return new Resposta(recusa, "recusado (JSON inválido: " + e.getMessage() + ")");
		}
	}

	// ---------------------------------------------------------------- auxiliares

	private static Long numero(String valor) {
		if (valor == null) {
			return null;
		}
		try {
			return Long.parseLong(valor.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// lista que o celular pode mandar vazia (ausente, "" ou "null")
	private static JSONArray listaOpcional(String valor, String chave) throws JSONException {
		if (valor == null || valor.trim().isEmpty() || valor.trim().equals("null")) {
			return new JSONArray();
		}
		return listaObrigatoria(valor, chave);
	}

	private static JSONArray listaObrigatoria(String valor, String chave) throws JSONException {
		if (valor == null) {
			throw new JSONException("campo " + chave + " ausente");
		}
		JSONArray lista = new JSONObject(valor).getJSONArray(chave);
		for (int i = 0; i < lista.length(); i++) {
			lista.getJSONObject(i);
		}
		return lista;
	}

	private static JSONObject confirma(String valor) throws JSONException {
		return new JSONObject().put("confirma", valor);
	}

	private static JSONObject somenteId(String chave, long id) throws JSONException {
		return new JSONObject().put(chave, id);
	}

	private JSONArray listaRoteiros() throws JSONException {
		JSONArray lista = new JSONArray();
		for (JSONObject r : roteirosPendentes.values()) {
			lista.put(new JSONObject().put("idRoteiro", r.getLong("idRoteiro")).put("nomeRoteiro", r.getString("nomeRoteiro")));
		}
		return lista;
	}

	private JSONArray listaEntregadores() throws JSONException {
		JSONArray lista = new JSONArray();
		for (int i = 0; i < entregadores.length(); i++) {
			JSONObject e = entregadores.getJSONObject(i);
			lista.put(new JSONObject().put("idEntregador", e.get("idEntregador"))
					.put("nomeEntregador", e.get("nomeEntregador")).put("senha", e.get("senha")));
		}
		return lista;
	}

	private Folha folhaDoCelular(String idFolha, String numCel) {
		Long id = numero(idFolha);
		synchronized (folhas) {
			for (Folha f : folhas) {
				if (id != null && f.idFolha == id && f.numCel.equals(numCel)) {
					return f;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- scripts

	private Resposta ativaCel(Map<String, String> p) {
		String senha = celulares.get(p.get("numCel"));
		if (senha == null || !senha.equals(p.get("senha"))) {
			return new Resposta(RECUSA_JSON, senha == null ? "recusado (celular desconhecido)" : "recusado (senha incorreta)");
		}
		try {
			JSONArray ent = listaEntregadores();
			JSONArray rot = listaRoteiros();
			JSONObject json = confirma("1").put("idExp", idExp)
					.put("dadosEntregador", ent.length() == 0 ? "" : ent)
					.put("dadosRoteiro", rot.length() == 0 ? "" : rot);
			return new Resposta(json.toString(), "celular ativado, " + ent.length() + " entregadores, " + rot.length() + " roteiros");
		} catch (JSONException e) {
			return new Resposta(RECUSA_JSON, "falha: " + e.getMessage());
		}
	}

	private Resposta buscaSenhas() throws JSONException {
		JSONArray ent = listaEntregadores();
		return new Resposta(new JSONObject().put("dadosEntregador", ent).toString(), ent.length() + " entregadores");
	}

	private Resposta syncInicioFolha(Map<String, String> p) throws JSONException {
		Long idEntregador = numero(p.get("idEntregador"));
		if (idEntregador == null) {
			return new Resposta(RECUSA_JSON, "recusado (idEntregador inválido)");
		}
		Folha folha = new Folha(proximaFolha++, p.get("numCel"), idEntregador.intValue());
		folhas.add(folha);
		return new Resposta(confirma("1").put("idFolha", folha.idFolha).toString(),
				"folha " + folha.idFolha + " aberta para o entregador " + idEntregador);
	}

	private Resposta syncAlmoco(Map<String, String> p) throws JSONException {
		Folha folha = folhaDoCelular(p.get("idFolha"), p.get("numCel"));
		String tipo = p.get("tipo");
		String hora = p.get("dtAlmoco") == null ? "" : p.get("dtAlmoco");
		if (folha == null || !folha.aberta) {
			return new Resposta(RECUSA_JSON, "recusado (folha " + p.get("idFolha") + " inexistente ou fechada)");
		}
		if ("1".equals(tipo)) {
			if (folha.almocoInicio != null) {
				return new Resposta(confirma("2").toString(), "início do almoço já informado na folha " + folha.idFolha);
			}
			folha.almocoInicio = hora;
			return new Resposta(confirma("1").toString(), "início do almoço " + hora + " na folha " + folha.idFolha);
		}
		if ("2".equals(tipo)) {
			if (folha.almocoFim != null) {
				return new Resposta(confirma("2").toString(), "fim do almoço já informado na folha " + folha.idFolha);
			}
			if (folha.almocoInicio == null) {
				return new Resposta(RECUSA_JSON, "recusado (fim do almoço antes do início)");
			}
			folha.almocoFim = hora;
			return new Resposta(confirma("1").toString(), "fim do almoço " + hora + " na folha " + folha.idFolha);
		}
		return new Resposta(RECUSA_JSON, "recusado (tipo " + tipo + " inválido)");
	}

	private Resposta syncFimFolha(Map<String, String> p) throws JSONException {
		Folha folha = folhaDoCelular(p.get("idFolha"), p.get("numCel"));
		if (folha == null || !folha.aberta) {
			return new Resposta(RECUSA_JSON, "recusado (folha " + p.get("idFolha") + " inexistente ou fechada)");
		}
		String ini = p.get("dtAlmocoIni");
		String fim = p.get("dtAlmocoFim");
		if (folha.almocoInicio == null && ini != null && !ini.isEmpty()) {
			folha.almocoInicio = ini;
		}
		if (folha.almocoFim == null && fim != null && !fim.isEmpty()) {
			folha.almocoFim = fim;
		}
		folha.aberta = false;
		return new Resposta(confirma("1").toString(), "folha " + folha.idFolha + " fechada");
	}

	private Resposta buscaRoteiros() throws JSONException {
		JSONArray rot = listaRoteiros();
		return new Resposta(new JSONObject().put("dadosRoteiro", rot).toString(), rot.length() + " roteiros pendentes");
	}

	private Resposta buscaMalotes20(Map<String, String> p) throws JSONException {
		JSONArray enviados = listaOpcional(p.get("malotes"), "malotes");
		Long idRoteiro = numero(p.get("idRoteiro"));
		JSONObject roteiro = idRoteiro == null ? null : roteirosPendentes.get(idRoteiro);
		JSONArray malotes = new JSONArray();
		Set<Long> ids = new HashSet<Long>();
		if (roteiro != null) {
			JSONArray lista = roteiro.getJSONArray("malotes");
			for (int i = 0; i < lista.length(); i++) {
				JSONObject m = lista.getJSONObject(i);
				ids.add(m.getLong("idMalote"));
				malotes.put(new JSONObject().put("idMov", m.getLong("idMov")).put("idMalote", m.getLong("idMalote"))
						.put("numMalote", m.getString("numMalote")).put("idRoteiro", idRoteiro)
						.put("numLacre", m.getString("numLacre")));
			}
		}
		JSONArray excluidos = new JSONArray();
		for (int i = 0; i < enviados.length(); i++) {
			long id = enviados.getJSONObject(i).getLong("idMalote");
			if (!ids.contains(id)) {
				excluidos.put(somenteId("idMalote", id));
			}
		}
		JSONObject json = new JSONObject().put("excluidos", excluidos).put("dadosMalotes", malotes);
		return new Resposta(json.toString(), "roteiro " + p.get("idRoteiro") + ": " + malotes.length()
				+ " malotes, " + excluidos.length() + " excluídos");
	}

	private Resposta syncMalotes20(Map<String, String> p) {
		Long idRoteiro = numero(p.get("idRoteiro"));
		if (idRoteiro == null || !roteirosConhecidos.contains(idRoteiro)) {
			return new Resposta(RECUSA_TEXTO, "recusado (roteiro " + p.get("idRoteiro") + " desconhecido)");
		}
		JSONArray malotes;
		try {
			malotes = listaObrigatoria(p.get("malotes"), "malotes");
		} catch (JSONException e) {
			return new Resposta(RECUSA_TEXTO, "recusado (malotes inválidos)");
		}
		carregamentos.put(idRoteiro, new LinkedHashMap<String, String>(p));
		roteirosPendentes.remove(idRoteiro);
		return new Resposta("ok", "roteiro " + idRoteiro + " carregado com " + malotes.length()
				+ " malotes (placa " + p.get("placaVeiculo") + ", km " + p.get("kmInicial") + ")");
	}

	private Resposta buscaMovimentacao(Map<String, String> p) throws JSONException {
		String numCel = p.get("numCel");
		LocalDate hoje = LocalDate.now();
		synchronized (folhas) {
			for (Folha f : folhas) {
				if (f.aberta && f.numCel.equals(numCel) && f.dataAbertura.isBefore(hoje)) {
					return new Resposta(confirma("99").toString(), "folha " + f.idFolha + " aberta em " + f.dataAbertura + " (confirma 99)");
				}
			}
		}
		JSONArray enviados = listaOpcional(p.get("pontos"), "pontos");
		JSONArray excluidos = new JSONArray();
		for (int i = 0; i < enviados.length(); i++) {
			long id = enviados.getJSONObject(i).getLong("idMov");
			if (!pontosPendentes.containsKey(id)) {
				excluidos.put(somenteId("idMov", id));
			}
		}
		JSONArray pontos = new JSONArray();
		synchronized (pontosPendentes) {
			for (JSONObject ponto : pontosPendentes.values()) {
				JSONObject copia = new JSONObject(ponto.toString());
				copia.put("situacao", 40);
				pontos.put(copia);
			}
		}
		JSONObject json = new JSONObject().put("excluidos", excluidos).put("pontos", pontos);
		return new Resposta(json.toString(), pontos.length() + " pontos pendentes, " + excluidos.length() + " excluídos");
	}

	private Resposta syncMalotes40(Map<String, String> p) {
		Long idMov = numero(p.get("idMov"));
		if (idMov == null || !pontosConhecidos.contains(idMov)) {
			return new Resposta(RECUSA_TEXTO, "recusado (ponto " + p.get("idMov") + " desconhecido)");
		}
		JSONArray malotes;
		JSONArray ocorrencias;
		try {
			malotes = listaObrigatoria(p.get("malotes"), "malotes");
			ocorrencias = listaObrigatoria(p.get("ocorrencias"), "ocorrencias");
		} catch (JSONException e) {
			return new Resposta(RECUSA_TEXTO, "recusado (malotes ou ocorrências inválidos)");
		}
		boolean reenvio = pontosFinalizados.containsKey(idMov);
		pontosFinalizados.put(idMov, new LinkedHashMap<String, String>(p));
		pontosPendentes.remove(idMov);
		return new Resposta("ok", "ponto " + idMov + (reenvio ? " finalizado de novo" : " finalizado") + " com "
				+ malotes.length() + " malotes e " + ocorrencias.length() + " ocorrências");
	}

	private Resposta syncAssinatura(Map<String, String> p) throws JSONException {
		Long idMov = numero(p.get("idMov"));
		Long tamanho = numero(p.get("tamanho"));
		Long parte = numero(p.get("parte"));
		Long partes = numero(p.get("partes"));
		String foto = p.get("foto") == null ? "" : p.get("foto");
		if (idMov == null || tamanho == null || parte == null || partes == null) {
			return new Resposta(RECUSA_JSON, "recusado (parâmetros não numéricos)");
		}
		if (tamanho != foto.length() || parte < 1 || parte > partes) {
			return new Resposta(RECUSA_JSON, "recusado (parte " + parte + "/" + partes + " de " + idMov + " não confere)");
		}
		Map<Integer, String> pecas = partesAssinatura.get(idMov);
		if (pecas == null) {
			pecas = new LinkedHashMap<Integer, String>();
			partesAssinatura.put(idMov, pecas);
		}
		pecas.put(parte.intValue(), foto);
		if (parte < partes) {
			return new Resposta(confirma("1").toString(), "assinatura " + idMov + ": parte " + parte + "/" + partes);
		}
		StringBuilder junta = new StringBuilder();
		for (int i = 1; i <= partes; i++) {
			if (!pecas.containsKey(i)) {
				return new Resposta(RECUSA_JSON, "recusado (assinatura " + idMov + " sem a parte " + i + ")");
			}
			junta.append(pecas.get(i));
		}
		partesAssinatura.remove(idMov);
		byte[] imagem;
		try {
			imagem = Base64.getMimeDecoder().decode(junta.toString());
		} catch (IllegalArgumentException e) {
			imagem = new byte[0];
		}
		if (imagem.length == 0) {
			return new Resposta(RECUSA_JSON, "recusado (assinatura " + idMov + " não decodifica)");
		}
		assinaturas.put(idMov, imagem);
		return new Resposta(confirma("1").put("idMov", idMov.longValue()).toString(),
				"assinatura " + idMov + " completa (" + imagem.length + " bytes)");
	}

	private Resposta buscaMovimentacao70() throws JSONException {
		JSONArray pontos = new JSONArray();
		synchronized (devolucoesPendentes) {
			for (JSONObject d : devolucoesPendentes.values()) {
				JSONArray malotes = new JSONArray();
				JSONArray lista = d.getJSONArray("malotes");
				for (int i = 0; i < lista.length(); i++) {
					JSONObject m = lista.getJSONObject(i);
					malotes.put(new JSONObject().put("idMalote", m.getLong("idMalote")).put("numMalote", m.getString("numMalote")));
				}
				pontos.put(new JSONObject().put("idBanco", d.getLong("idBanco")).put("nomeBanco", d.getString("nomeBanco"))
						.put("numBanco", d.getString("numBanco")).put("idMov", d.getLong("idMov")).put("malotes", malotes));
			}
		}
		return new Resposta(new JSONObject().put("pontos", pontos).toString(), pontos.length() + " devoluções pendentes");
	}

	private Resposta syncMovimentacao70(Map<String, String> p) {
		Long idMov = numero(p.get("idMov"));
		if (idMov == null || !devolucoesConhecidas.contains(idMov)) {
			return new Resposta(RECUSA_TEXTO, "recusado (devolução " + p.get("idMov") + " desconhecida)");
		}
		JSONArray malotes;
		try {
			malotes = listaObrigatoria(p.get("malotes"), "malotes");
		} catch (JSONException e) {
			return new Resposta(RECUSA_TEXTO, "recusado (malotes inválidos)");
		}
		boolean reenvio = devolucoesFeitas.containsKey(idMov);
		devolucoesFeitas.put(idMov, new LinkedHashMap<String, String>(p));
		devolucoesPendentes.remove(idMov);
		return new Resposta("ok", "devolução " + idMov + (reenvio ? " registrada de novo" : " registrada") + " com "
				+ malotes.length() + " malotes");
	}

	private Resposta gps(Map<String, String> p) {
		posicoes.add(new LinkedHashMap<String, String>(p));
		return new Resposta("ok", "posição " + p.get("latitude") + ", " + p.get("longitude") + " (" + p.get("provider") + ")");
	}

	private Resposta gpsMulti(Map<String, String> p) throws JSONException {
		JSONArray lista = listaObrigatoria(p.get("posicoes"), "posicoes");
		List<Map<String, String>> novas = new ArrayList<Map<String, String>>();
		for (int i = 0; i < lista.length(); i++) {
			JSONObject o = lista.getJSONObject(i);
			Map<String, String> posicao = new LinkedHashMap<String, String>();
			posicao.put("latitude", o.optString("latitude", ""));
			posicao.put("longitude", o.optString("longitude", ""));
			posicao.put("dt_cadastro", o.optString("dt_cadastro", ""));
			posicao.put("numCel", p.get("numCel"));
			novas.add(posicao);
		}
		posicoes.addAll(novas);
		return new Resposta(confirma("1").toString(), novas.size() + " posições gravadas");
	}

	private Resposta evento(String nome, String numCel, String descricao) {
		eventos.add(nome + " " + numCel);
		return new Resposta("ok", descricao);
	}

	private Resposta logMulti(Map<String, String> p) throws JSONException {
		JSONArray lista = listaObrigatoria(p.get("logs"), "logs");
		List<Map<String, String>> novos = new ArrayList<Map<String, String>>();
		for (int i = 0; i < lista.length(); i++) {
			JSONObject o = lista.getJSONObject(i);
			Map<String, String> log = new LinkedHashMap<String, String>();
			log.put("tipoLog", o.optString("tipoLog", ""));
			log.put("dtLog", o.optString("dtLog", ""));
			log.put("numCel", p.get("numCel"));
			novos.add(log);
		}
		logs.addAll(novos);
		return new Resposta(confirma("1").toString(), novos.size() + " logs gravados");
	}
}
