package br.com.selteren.cpmtracking.oslog;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric como hospedeiro do aplicativo, com um só HttpClient. O android-all traz algumas
 * classes org.apache.http (o SSLSocketFactory antigo do Android entre elas) que não casam com o
 * httpclient 4.5 do aplicativo e quebram o HTTPS; como num celular, todas vêm de uma só
 * biblioteca, aqui o httpclient.
 */
public class HospedeiroApp extends RobolectricTestRunner {

	public HospedeiroApp(Class<?> classe) throws InitializationError {
		super(classe);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod metodo) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(metodo))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}
}
