package com.galnedex.prinerex;

import com.galnedex.prinerex.utils.sConfig;

import java.io.IOException;
import java.net.ServerSocket;

/** The language server out of reach. */
final class LangServer {

    /** Points the setting at a closed local port, as a server that can't be reached; returns the setting it had. */
    static String unreachable() throws IOException {
        String before = sConfig.HTTP_APPLANG_URL;
        try (ServerSocket socket = new ServerSocket(0)) {
            sConfig.HTTP_APPLANG_URL = "http://127.0.0.1:" + socket.getLocalPort();
        }
        return before;
    }
}
