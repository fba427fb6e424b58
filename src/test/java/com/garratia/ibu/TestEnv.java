package com.garratia.ibu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waiting for the app's background work. */
public final class TestEnv {

    /** Runs the main looper until the condition holds (background threads post their results there), at most the app's own network timeout. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A server on loopback that refuses every request with code 106 and the tip given (e.g. one naming order 1001); stop it after use. */
    public static com.sun.net.httpserver.HttpServer refusing(String tip) throws Exception {
        com.sun.net.httpserver.HttpServer refusing = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            byte[] b = ("{\"code\":\"106\",\"tip\":\"" + tip + "\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        refusing.start();
        return refusing;
    }

    /** The address to put in place of an endpoint's. */
    public static String url(com.sun.net.httpserver.HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
