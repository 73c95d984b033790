/*
 * Stand-in for the gathering API server, which can't be had here. One small HTTP server on
 * 127.0.0.1 that serves a data folder: GET /<path> answers <folder>/<path>.json with an ETag made
 * from its bytes (304 when If-None-Match equals it, 404 when there is no such file); POST /<path>
 * stores the request body as <folder>/<path>.json. The folder sample/ beside this file is a small
 * gathering to serve.
 */
package gatheringapi;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GatheringApiServer {
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1) + ".json");
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
                    exchange.sendResponseHeaders(201, -1);
                } else if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    String eTag = "\"" + new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(body)).toString(16) + "\"";
                    exchange.getResponseHeaders().set("ETag", eTag);
                    if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                        exchange.sendResponseHeaders(304, -1);
                    } else {
                        exchange.sendResponseHeaders(200, body.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(body);
                        }
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
