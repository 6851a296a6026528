/*
 * Supplies the runner that every test class here names in @RunWith, built on Robolectric's own
 * per-method class-loader configuration.
 */
package com.selnefen.lvbb;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the app's org.apache.http (httpclient 4.5) taken whole from the class
 * path: android-all holds a few older classes of that package (its SSLSocketFactory among them),
 * which would otherwise be mixed in and break the client's https scheme.
 */
public class LvbbTestRunner extends RobolectricTestRunner {
	public LvbbTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquirePackage leaves classes under this prefix to the parent loader, so they come
		// only from the app's class path; the trailing dot also covers subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
