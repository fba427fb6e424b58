package com.garratia.ibu;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stub.server.AppServer;

/**
 * Runner of every test: starts the app server stand-in on this machine once and points the app (its server and
 * push service) at it and at the chat server on this machine,
 * and keeps httpclient's org.apache.http classes from being shadowed by android-all's.
 */
public class IbuTestRunner extends RobolectricTestRunner {

    static {
        try {
            if (System.getProperty("ibu.xmpp.host") == null) {
                System.setProperty("ibu.xmpp.host", "127.0.0.1");
            }
            String server = "http://127.0.0.1:" + AppServer.start(0).port();
            System.setProperty("ibu.server", server);
            System.setProperty("ibu.push.server", server);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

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
