package com.bravimex.upgrade;

import com.bravimex.cdn.CdnServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the update server and its token service (service.upgrade.example and
 * service.vendor.example), which cannot be reached from here. The token service is a plain
 * stand-in: any app key gets a uuid (encrypted as the app decrypts it), any uuid a token. The
 * version check is real: it answers from versions.json in its folder, offering a product's
 * version when it is newer than the numStr the request asks with, to a request whose token it
 * issued (else jwt-status -1001); an unknown product is a 404. It serves the APK files. The
 * README says how to start it; the app then uses it with the settings upgrade_server_url and
 * upgrade_auth_url = http://127.0.0.1:PORT.
 */
public class UpgradeServer implements HttpHandler {
    private final HttpServer server;
    private final File data;
    private final Set<String> tokens = new HashSet<String>();
    private int issued;
    /** How many version checks and token grants it has answered. */
    public int checks;
    public int grants;
    /** The headers of the last version check. */
    public Map<String, String> lastCheckHeaders = new HashMap<String, String>();

    public UpgradeServer(int port, File data) throws IOException {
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
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            if (path.equals("/uploadapk/auth/whitelist")) {
                String uuid = java.util.UUID.randomUUID().toString();
                CdnServer.reply(exchange, 200, "{\"code\":0,\"data\":{\"uuid\":\"" + encrypt(uuid, form.get("appKey")) + "\"}}");
            } else if (path.equals("/uploadapk/auth/uuid")) {
                String token = "token-" + (++issued);
                tokens.add(token);
                grants++;
                CdnServer.reply(exchange, 200, "{\"code\":0,\"data\":{\"token\":\"" + token + "\"}}");
            } else if (path.equals("/uploadapk/jwt/APKCheckVersion")) {
                check(exchange, form);
            } else if (path.startsWith("/download/") && new File(data, path.substring(10)).isFile()) {
                byte[] apk = Files.readAllBytes(new File(data, path.substring(10)).toPath());
                exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk);
                exchange.close();
            } else {
                CdnServer.reply(exchange, 404, "not found");
            }
        } catch (Exception e) {
            CdnServer.reply(exchange, 500, String.valueOf(e));
        }
    }

    private void check(HttpExchange exchange, Map<String, String> form) throws Exception {
        checks++;
        lastCheckHeaders.clear();
        for (String name : new String[]{"x-uuid", "x-timestamp", "x-token", "x-signature"}) {
            lastCheckHeaders.put(name, exchange.getRequestHeaders().getFirst(name));
        }
        if (!tokens.contains(exchange.getRequestHeaders().getFirst("x-token"))) {
            exchange.getResponseHeaders().add("jwt-status", "-1001");
            CdnServer.reply(exchange, 200, "");
            return;
        }
        String product = new String(hex(form.get("searchKey")), StandardCharsets.UTF_8);
        JSONObject versions = new JSONObject(new String(Files.readAllBytes(new File(data, "versions.json").toPath()),
                StandardCharsets.UTF_8));
        JSONObject latest = versions.optJSONObject(product);
        if (latest == null) {
            CdnServer.reply(exchange, 404, "unknown product");
            return;
        }
        JSONArray answer = new JSONArray();
        if (latest.getInt("versionCode") > Integer.parseInt(form.get("numStr"))) {
            JSONObject offer = new JSONObject(latest.toString());
            offer.put("needUpdate", "true").put("updateAvailable", "true").put("userSelected", "true")
                    .put("notAsk", "0").put("downloadUrl", getBase() + "/download/" + latest.getString("fileName"));
            answer.put(offer);
        }
        CdnServer.reply(exchange, 200, answer.toString());
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String encrypt(String text, String appKey) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        UpgradeServer server = new UpgradeServer(Integer.parseInt(args[0]), new File("stubs/test/upgrade"));
        System.out.println("update server stand-in at " + server.getBase());
    }
}
