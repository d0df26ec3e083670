/*
 * A JUnit runner that starts one shared backend the first time any test class runs with it. It
 * also keeps the backend's package and this runner outside Robolectric's instrumented class
 * loaders, so the static field holds the same object in every sandbox.
 */
package com.lorvavik;

import backend.Backend;

import javax.net.ssl.SSLContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the backend stand-in running before the app starts (G.onCreate loads from it at
 * once). The backend's classes stay outside Robolectric's sandboxes, so every test class talks to one
 * server in this JVM and a test can reach its data.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public static Backend backend;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // The class lock makes the null check and the start happen only once, even when runners
        // are built from several threads.
        synchronized (AppTestRunner.class) {
            if (backend == null) {
                try {
                    // The JDK's TLS classes are loaded before Robolectric puts Conscrypt first among
                    // the security providers: the server's TLS cannot start under Conscrypt.
                    SSLContext.getDefault().createSSLEngine();
                    backend = Backend.start();
                } catch (Exception e) {
                    throw new InitializationError(e);
                }
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without these exclusions each sandbox would load its own copy of this class, and that
        // copy's backend field would be null.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }
}
