/*
 * Host-side stand-in for the app's translation server: a local HTTP server that serves a dictionary file.
 * Compiled with the tests and the start only.
 */
package com.galnedex.prinerex.sim;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves the content of one dictionary file (read anew at each request) as JSON for any path, on
 * 127.0.0.1 at a free port.
 *
 * <pre>
 * SimLanguageServer server = SimLanguageServer.start(path);
 * server.url()     "http://127.0.0.1:&lt;port&gt;"
 * </pre>
 */
public class SimLanguageServer {
    private final HttpServer server;

    private SimLanguageServer(final Path dictionary) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(dictionary);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Starts a server for the dictionary file. */
    public static SimLanguageServer start(Path dictionary) throws IOException {
        return new SimLanguageServer(dictionary);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
