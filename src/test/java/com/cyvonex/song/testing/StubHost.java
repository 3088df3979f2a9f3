package com.cyvonex.song.testing;

import stubserver.StubServer;

/**
 * Holds the stub server of the running test. Loaded outside the test sandboxes, so the runner and
 * the test see the same server.
 */
public final class StubHost {

    /**
     * The setting the run reads: the base URL the app's hosts point at.
     */
    public static final String API_PROPERTY = "song.api";

    private static StubServer server;

    private StubHost() {
    }

    /**
     * Starts a fresh stub server on a free port of 127.0.0.1 and puts its URL in the setting.
     */
    public static synchronized void startNew() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StubServer().start(0);
        System.setProperty(API_PROPERTY, server.getBaseUrl());
    }

    public static synchronized StubServer server() {
        return server;
    }
}
