/*
 * Stand-in of the operator's site for the app's runs and tests: NOT the real server, which commands
 * sunbeds, wash bays and controllers and cannot be had here. A small program on the JDK alone that
 * answers the resources the app calls on /api/mobile.php, /api/solapp.php and /dh/process.php, over
 * http (127.0.0.1:80) and https (127.0.0.1:443, with a self-signed certificate for localhost that it
 * makes with keytool when none is there), in the formats the app parses, from a small in-memory set of
 * data (Data and the area classes), keeping the state a job changes.
 * Only tests call its own paths under /stand-in/: received (the requests so far), cleartext (those of
 * them that came over plain http), reset, paid (marks a payment ticket paid), and break?resource=X
 * [&reply=text]: from then until the reset, X answers 404 (a failed request) or, with reply=text, a body
 * that is not JSON (other replies are for an area to read).
 * Usage: java Site <folder for the keystore> [address, 127.0.0.1 unless given]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Site {
    /** One part of the site: answers the resources it knows, null for the others. */
    interface Area {
        String answer(String path, String resource, Map<String, String> q);

        /** Brings the area's own data back to its starting set. */
        default void reset() {
        }
    }

    static final String PASSWORD = "changeit";
    static final List<String> received = new ArrayList<>();
    static final List<String> cleartext = new ArrayList<>();
    static final Map<String, String> broken = new HashMap<>();
    /** Asked in this order: Sunbeds comes after Washing and Bays, as it answers every startreader they leave. */
    static final Area[] AREAS = { new Core(), new Account(), new Payments(), new Washing(), new Bays(), new Sunbeds(),
            new Availability() };

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/stand-in");
        String address = args.length > 1 ? args[1] : "127.0.0.1";
        dir.mkdirs();
        File keystore = new File(dir, "keystore.p12");
        if (!keystore.exists())
            makeCertificate(dir, keystore);

        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext("/", Site::handle);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        System.out.println("Stand-in site on http://" + address + " and https://" + address);
    }

    static void makeCertificate(File dir, File keystore) throws Exception {
        File cert = new File(dir, "localhost.crt");
        File truststore = new File(dir, "truststore.p12");
        truststore.delete();
        keytool("-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "localhost", "-keystore", keystore.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "localhost", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", truststore.getPath(), "-storepass", PASSWORD);
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IOException("keytool failed: " + command);
    }

    static SSLContext sslContext(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(key, value);
            }
        }
        return q;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> q = query(rawQuery);
        String body;
        int status = 200;
        synchronized (Site.class) {
            if (path.equals("/stand-in/received")) {
                body = String.join("\n", received);
            } else if (path.equals("/stand-in/cleartext")) {
                body = String.join("\n", cleartext);
            } else if (path.equals("/stand-in/reset")) {
                received.clear();
                cleartext.clear();
                broken.clear();
                Data.reset();
                for (Area area : AREAS)
                    area.reset();
                body = "reset";
            } else if (path.equals("/stand-in/break")) {
                broken.put(q.getOrDefault("resource", ""), q.getOrDefault("reply", "none"));
                body = "broken";
            } else if (path.equals("/stand-in/paid")) {
                Data.paidTickets.add(q.getOrDefault("ticket", ""));
                body = "paid";
            } else {
                received.add(path + (rawQuery == null ? "" : "?" + rawQuery));
                if (!(exchange instanceof HttpsExchange))
                    cleartext.add(received.get(received.size() - 1));
                String resource = q.getOrDefault("resource", "");
                String failure = broken.get(resource);
                body = null;
                if ("text".equals(failure)) {
                    body = "Service temporarily unavailable";
                } else if (!"none".equals(failure)) {
                    for (Area area : AREAS) {
                        if ((body = area.answer(path, resource, q)) != null)
                            break;
                    }
                }
                if (body == null) {
                    status = 404;
                    body = "unknown resource";
                }
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String type = body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain";
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
