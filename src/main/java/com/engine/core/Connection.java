package com.engine.core;

import com.engine.core.log.log;
import com.engine.core.utils.sFile;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET of a URL.
 */
public class Connection {
    private static final int TIMEOUT_MS = 10000;

    protected final String url;
    private String response;

    /** True when the server answered 200 and the body was read. */
    public boolean success;

    public Connection(String url) {
        this.url = url;
    }

    /**
     * Runs the request on a new thread and waits for it, so the caller blocks without doing
     * network I/O on its own thread.
     */
    public void callASyncFake() {
        Thread thread = new Thread(this::get, "Connection");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String getStringResponse() {
        return response;
    }

    private void get() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    response = sFile.readAll(in);
                }
                success = true;
            } else {
                log.error("GET " + url + " answered " + code);
            }
        } catch (IOException e) {
            log.error("GET " + url + " failed: " + e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
