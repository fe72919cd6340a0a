package com.bravimex.cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the config CDN (cdn.acme.example), which cannot be reached from here: serves
 * the files under stubs/test/cdn ("{{base}}" in them becomes this server's address) and answers
 * /ip2local/lookup from the client's address through ip2local/countries.txt. The README says
 * how to start it; the app then uses it with the setting cdn_base_url = http://127.0.0.1:PORT.
 */
public class CdnServer implements HttpHandler {
    private final HttpServer server;
    private final File data;

    public CdnServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if ("/ip2local/lookup".equals(path)) {
            body = lookup(exchange.getRemoteAddress().getAddress().getHostAddress());
        } else {
            File file = new File(data, path);
            if (path.contains("..") || !file.isFile()) {
                reply(exchange, 404, "not found");
                return;
            }
            body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{{base}}", getBase());
        }
        reply(exchange, 200, body);
    }

    private String lookup(String address) throws IOException {
        List<String> lines = Files.readAllLines(new File(data, "ip2local/countries.txt").toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] entry = line.trim().split("\\s+");
            if (entry.length == 2 && entry[0].equals(address)) {
                return "{\"code\":0,\"data\":{\"country_id\":\"" + entry[1] + "\"}}";
            }
        }
        return "{\"code\":1}";
    }

    /** Answers with the body; an empty one is sent as no body. */
    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        CdnServer server = new CdnServer(Integer.parseInt(args[0]), new File("stubs/test/cdn"));
        System.out.println("config CDN stand-in at " + server.getBase());
    }
}
