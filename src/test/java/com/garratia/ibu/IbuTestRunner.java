package com.garratia.ibu;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Runner of every test: keeps httpclient's org.apache.http classes from being shadowed by android-all's. */
public class IbuTestRunner extends RobolectricTestRunner {

    public IbuTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.impl.client.HttpClients")
                .build();
    }
}
