/*
 * Keeps one server for the whole JVM, started on the first get() and never stopped, so accounts
 * made by one test remain for the next; the tests therefore make fresh random accounts.
 */
package com.melviro.orangediary;

import java.io.IOException;

import stubs.server.MayDiaryServer;

/** Starts the server stand-in once per test run, on the loopback port the app's settings point at. */
public final class TestServer {

    private static MayDiaryServer server;

    private TestServer() {
    }

    /**
     * synchronized, so two callers arriving together start only one server; the port comes from
     * the orangediary.testPort system property.
     */
    public static synchronized MayDiaryServer get() throws IOException {
        if (server == null) {
            server = new MayDiaryServer();
            server.start(Integer.getInteger("orangediary.testPort"));
        }
        return server;
    }
}
