package com.jalbeno.aigene;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * Stands between the app and the stand-in server until closed: a request whose path and query hold
 * every one of the given texts gets no answer (the connection drops, as on a lost network); the
 * others are passed on to the server and its answers back.
 */
final class FailingBackend implements AutoCloseable {
    private final HttpServer http;
    private final String target;

    FailingBackend(String target, String... parts) throws IOException {
        this.target = target;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString();
            // With no parts given, allMatch is true and every request is dropped.
            if (Arrays.stream(parts).allMatch(uri::contains)) {
                // Closing without sending headers drops the connection with no answer.
                ex.close();
                return;
            }
            // The leading slash is cut, so target must end with one.
            HttpURLConnection c = (HttpURLConnection) new URL(target + uri.substring(1)).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null) c.setRequestProperty("Content-Type", type);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            int status = c.getResponseCode();
            byte[] out;
            // getInputStream throws at status 400 and up, so those bodies come from the error
            // stream.
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                out = in.readAllBytes();
            }
            ex.getResponseHeaders().set("Content-Type", c.getContentType());
            // -1 tells HttpServer that no body follows.
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        System.setProperty("aigene.backend", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    @Override
    public void close() {
        // The property is set back to target, so target should be the address the app used before.
        System.setProperty("aigene.backend", target);
        http.stop(0);
    }
}
