/*
 * Each request reads the campaigns file again, so edits to it take effect without a restart, and
 * image file names resolve against that file's folder.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Stand-in for the promo feed server, on the JDK's HTTP server. It answers the feed POST
 * (.../Campaigns/Hero?DeviceModel=...&Time=...&Checksum=...) with the campaigns of the data file it
 * is started with, after checking the request's checksum, and serves each campaign's image.
 * Run alone: java standin.FeedServer PORT CAMPAIGNS_JSON
 */
public class FeedServer {
    private final HttpServer server;
    private final File campaignsFile;

    private FeedServer(int port, File campaignsFile) throws IOException {
        this.campaignsFile = campaignsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mygalaxyservice/sds.svc/Campaigns/Hero", this::feed);
        server.createContext("/images/", this::image);
        server.start();
    }

    public static FeedServer start(int port, File campaignsFile) throws IOException {
        return new FeedServer(port, campaignsFile);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonArray campaigns() throws IOException {
        try (Reader reader = Files.newBufferedReader(campaignsFile.toPath(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonArray.class);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                // A pair without "=" maps to an empty value, and a repeated key keeps its last
                // value.
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** The checksum the app sends: CRC32 of time + model + "galaxywidgetwidget" + time, in hex. */
    private static String checksum(String time, String model) {
        CRC32 crc32 = new CRC32();
        crc32.update((time + model + "galaxywidgetwidget" + time).getBytes(StandardCharsets.US_ASCII));
        return Long.toHexString(crc32.getValue());
    }

    private void feed(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        JsonObject response = new JsonObject();
        JsonArray feed = new JsonArray();
        String time = params.getOrDefault("Time", "");
        // A missing Checksum gives null, which never equals, so the reply is ErrCode 1 with an
        // empty feed but still HTTP status 200.
        if (!checksum(time, params.getOrDefault("DeviceModel", "")).equals(params.get("Checksum"))) {
            response.addProperty("ErrCode", 1);
            response.addProperty("ErrString", "Invalid checksum");
        } else {
            response.addProperty("ErrCode", 0);
            response.addProperty("ErrString", "");
            for (JsonElement element : campaigns()) {
                JsonObject campaign = element.getAsJsonObject();
                String id = campaign.get("CampaignId").getAsString();
                // Image links always name this server's loopback address and port, whatever host
                // the client used.
                String imageUrl = url() + "/images/" + id;
                JsonObject item = new JsonObject();
                item.addProperty("CampaignId", id);
                item.addProperty("Title", campaign.get("Title").getAsString());
                item.addProperty("Image", imageUrl);
                item.addProperty("RectangularImage", imageUrl);
                item.add("extra", campaign.get("extra"));
                // the app reads AppLink as a JSON document inside a string
                item.addProperty("AppLink", campaign.get("AppLink").toString());
                item.add("WebLink", campaign.get("WebLink"));
                feed.add(item);
            }
        }
        response.add("promotionfeed", feed);
        System.out.println("feed stand-in: " + feed.size() + " campaigns for " + params.get("DeviceModel")
                + " (ErrCode " + response.get("ErrCode") + ")");
        send(exchange, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/images/".length());
        for (JsonElement element : campaigns()) {
            JsonObject campaign = element.getAsJsonObject();
            if (campaign.get("CampaignId").getAsString().equals(id)) {
                File image = new File(campaignsFile.getParentFile(), campaign.get("ImageFile").getAsString());
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", ("no campaign " + id).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A body length of 0 makes the JDK server send a chunked response rather than a
        // fixed-length one.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        FeedServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("feed stand-in on " + server.url());
    }
}
