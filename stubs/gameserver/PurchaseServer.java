/*
 * Stand-in for the game's server: its two purchase pages, served on 127.0.0.1 with the JDK's
 * HTTP server. Run it alone with `java -cp target/classes gameserver.PurchaseServer PORT`,
 * or start it from a test. See README.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseServer {
    private final HttpServer server;
    /** The verified purchases, as userKeyNo, productId and payload. */
    private final Set<String> verified = ConcurrentHashMap.newKeySet();

    public PurchaseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new PurchaseServer(Integer.parseInt(args[0]));
        System.out.println("Purchase server on http://127.0.0.1:" + args[0] + "/");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // InApp joins its prefix and the page's path with a second slash, which URI would read
        // as the start of a host: the path is taken from the request's text.
        String path = exchange.getRequestURI().toString().replaceAll("\\?.*", "").replaceAll("/+", "/");
        String answer = null;
        if (path.equals("/php/verificationGoogleIAB.php") && exchange.getRequestMethod().equals("POST")) {
            answer = verify(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } else if (path.equals("/php/getPurchaseResultGoogleIAB.php") && exchange.getRequestMethod().equals("GET")) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            answer = verified.contains(query.get("userKeyNo") + "|" + query.get("productId") + "|" + query.get("payload"))
                    ? "1" : "Error : noResult";
        }
        byte[] body = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** 1, and the purchase recorded, when the purchase data carries the posted fields; else 0. */
    private String verify(Map<String, String> params) {
        String json = params.getOrDefault("purchaseJson", "");
        for (String field : new String[] {"productId", "developerPayload", "purchaseToken"}) {
            Matcher value = Pattern.compile("\"" + field + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
            if (params.get(field) == null || !value.find() || !params.get(field).equals(value.group(1).replaceAll("\\\\(.)", "$1"))) {
                return "0";
            }
        }
        verified.add(params.get("userKeyNo") + "|" + params.get("productId") + "|" + params.get("developerPayload"));
        return "1";
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
