package com.mivitix.appstore;

import com.mivitix.stub.StubBackend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

/**
 * Robolectric runner that starts the stand-in back end (stubs/) once per JVM and points the app's
 * settings at it. The stand-in is loaded outside the sandbox so that every test talks to one
 * instance and a test's own call (e.g. addValidCard) reaches it.
 */
public class StubRunner extends RobolectricTestRunner {

    public StubRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StubBackend.shared();
        } catch (IOException e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.mivitix.stub")
                .build();
    }
}
