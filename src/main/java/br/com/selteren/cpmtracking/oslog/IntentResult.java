package br.com.selteren.cpmtracking.oslog;

/**
 * Texto lido pelo aplicativo leitor de código de barras.
 */
public final class IntentResult {

	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
