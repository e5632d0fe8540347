package ltvserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the LTV endpoint that receives install referrers (its server can't be had), on
 * HTTPS with the given PKCS12 key store. POST /data registers an install and answers a new
 * "b1-" client_id; POST /data/verify answers whether the posted client_id is known. Runs point
 * the app's host name at this machine (README).
 * Standalone: java -cp target/classes ltvserver.LtvServer PORT KEYSTORE PASSWORD
 */
public class LtvServer {
    private static final Pattern CLIENT_ID = Pattern.compile("\"client_id\"\\s*:\\s*\"([^\"]*)\"");
    private final HttpsServer server;
    private final Set<String> clientIds = ConcurrentHashMap.newKeySet();
    private final List<String> received = new CopyOnWriteArrayList<>();

    public LtvServer(int port, String keyStorePath, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/data", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request received, as "path body". */
    public List<String> received() {
        return received;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        received.add(path + " " + body);
        Matcher clientId = CLIENT_ID.matcher(body);
        String answer;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod()) || !clientId.find()) {
            status = 400;
            answer = "{\"msg\":\"client_id is missing\"}";
        } else if (path.equals("/data")) {
            String newId = "b1-" + UUID.randomUUID();
            clientIds.add(newId);
            answer = "{\"client_id\":\"" + newId + "\",\"msg\":\"registered\"}";
        } else if (path.equals("/data/verify")) {
            boolean known = clientIds.contains(clientId.group(1));
            answer = "{\"client_id\":\"" + clientId.group(1) + "\",\"msg\":\"" + (known ? "verified" : "unknown") + "\"}";
        } else {
            status = 404;
            answer = "{\"msg\":\"not found\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        LtvServer server = new LtvServer(Integer.parseInt(args[0]), args[1], args[2]);
        server.start();
        System.out.println("LTV stand-in listening on 127.0.0.1:" + args[0]);
    }
}
