package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the analytics ingestion server, on the JDK's HTTP server. The data file it is
 * started with maps each tracker id to its encryption key and config.
 * GET /ingestion/config/{trackerId} answers that tracker's config.
 * POST /ingestion/{trackerId}/v3 accepts a payload only when its security_token header is the
 * HMAC-SHA256 hex of the body under the tracker's key and a log_time header is present: it keeps
 * the payload and answers 200, else 401.
 * The app reaches it as its HTTP proxy. Run alone: java standin.IngestionServer PORT TRACKERS_JSON
 */
public class IngestionServer {
    private final HttpServer server;
    private final File trackersFile;
    private final List<JsonObject> accepted = Collections.synchronizedList(new ArrayList<JsonObject>());

    private IngestionServer(int port, File trackersFile) throws IOException {
        this.trackersFile = trackersFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ingestion/", this::handle);
        server.start();
    }

    public static IngestionServer start(int port, File trackersFile) throws IOException {
        return new IngestionServer(port, trackersFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The payloads accepted so far, in the order they arrived. */
    public List<JsonObject> accepted() {
        return new ArrayList<>(accepted);
    }

    private JsonObject tracker(String trackerId) throws IOException {
        try (Reader reader = Files.newBufferedReader(trackersFile.toPath(), StandardCharsets.UTF_8)) {
            JsonElement tracker = new Gson().fromJson(reader, JsonObject.class).get(trackerId);
            return tracker == null ? null : tracker.getAsJsonObject();
        }
    }

    private static String hmacHex(byte[] body, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // with the server as proxy the request line holds the whole URI; only its path counts
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if ("GET".equals(exchange.getRequestMethod()) && path.length == 4 && "config".equals(path[2])) {
            JsonObject tracker = tracker(path[3]);
            if (tracker == null) {
                reply(exchange, 404, "unknown tracker");
                return;
            }
            System.out.println("ingestion stand-in: config for " + path[3]);
            reply(exchange, 200, tracker.get("config").toString());
        } else if ("POST".equals(exchange.getRequestMethod()) && path.length == 4 && "v3".equals(path[3])) {
            JsonObject tracker = tracker(path[2]);
            String token = exchange.getRequestHeaders().getFirst("security_token");
            String logTime = exchange.getRequestHeaders().getFirst("log_time");
            if (tracker == null || token == null || logTime == null || logTime.isEmpty()
                    || !token.equalsIgnoreCase(hmacHex(body, tracker.get("encryptionKey").getAsString()))) {
                System.out.println("ingestion stand-in: refused a payload for " + path[2]);
                reply(exchange, 401, "{\"status\":\"unauthorized\"}");
                return;
            }
            JsonObject payload = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            accepted.add(payload);
            List<String> actions = new ArrayList<>();
            for (JsonElement event : payload.getAsJsonArray("EVENTS_INFO")) {
                actions.add(event.getAsJsonObject().get("EVENT_ACTION").getAsString());
            }
            System.out.println("ingestion stand-in: accepted " + actions.size() + " events, log_time " + logTime + ": " + actions);
            reply(exchange, 200, "{\"status\":\"ok\"}");
        } else {
            reply(exchange, 404, "not found");
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        FeedServer.send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        IngestionServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ingestion stand-in on port " + server.port());
    }
}
