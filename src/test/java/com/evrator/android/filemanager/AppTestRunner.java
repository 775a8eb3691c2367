/*
 * Runs tests under Robolectric with its usual instrumentation, changed only so that one package is
 * not loaded by Robolectric's own class loader.
 */
package com.evrator.android.filemanager;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the test SSH server's classes left to the system class loader so that its
 * file system provider and security registrars come from one loader.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default per-method configuration, so every other setting stays as
        // Robolectric chooses.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.sshd")
                .build();
    }
}
