// Stand-in, on this machine, for the two outside services the app reads (no such service can be
// reached here). A small HTTP server:
// - the weather service: GET /data/2.5/weather?appid&units&lat&lon answers the entry of
//   weather.json nearest to lat/lon, in the service's JSON form (main.temp, main.pressure,
//   weather[0].icon, ...);
// - the video platform's playlist data API: GET /youtube/v3/playlistItems?part=snippet&maxResults&
//   playlistId&key answers the playlist of playlists.json as items with snippet.position, title,
//   resourceId.videoId and thumbnails.default.url; an unknown playlist is 404;
// - GET /thumbs/<videoId>.png: a generated solid-colour placeholder thumbnail.
// Run: main [port] (default 8090). Point SkConfig's weather and video service URLs at it.
package localservices;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class LocalServicesServer {
    private final HttpServer server;
    private final JsonArray weather = readJson("weather.json").getAsJsonArray();
    private final JsonObject playlists = readJson("playlists.json").getAsJsonObject();

    private LocalServicesServer(HttpServer server) {
        this.server = server;
        server.createContext("/data/2.5/weather", this::weather);
        server.createContext("/youtube/v3/playlistItems", this::playlistItems);
        server.createContext("/thumbs/", this::thumbnail);
        server.start();
    }

    /** Starts the server on the loopback address; port 0 takes any free port. */
    public static LocalServicesServer start(int port) {
        try {
            return new LocalServicesServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        LocalServicesServer services = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Local services at http://localhost:" + services.getPort());
    }

    private static JsonElement readJson(String name) {
        try (InputStream in = LocalServicesServer.class.getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void weather(HttpExchange exchange) throws IOException {
        // Only lat and lon are read: appid and units are ignored, so the entry comes back as
        // stored in weather.json, with no key check and no unit conversion, unlike the weather
        // service, which rejects a missing or wrong key with 401 and converts values by units.
        Map<String, String> query = query(exchange);
        JsonObject nearest = null;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            double best = Double.MAX_VALUE;
            for (JsonElement element : weather) {
                JsonObject coord = element.getAsJsonObject().getAsJsonObject("coord");
                double distance = distance(lat, lon, coord.get("lat").getAsDouble(), coord.get("lon").getAsDouble());
                if (distance < best) {
                    best = distance;
                    nearest = element.getAsJsonObject();
                }
            }
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        send(exchange, 200, nearest.toString());
    }

    /** Central angle between two positions in degrees (haversine). */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.toDegrees(2 * Math.asin(Math.sqrt(a)));
    }

    private void playlistItems(HttpExchange exchange) throws IOException {
        // part and key are ignored: there is no key check, and each item holds all the snippet
        // fields built below whatever part asks for, unlike the platform's API, which needs a
        // valid key and a part parameter.
        Map<String, String> query = query(exchange);
        String playlistId = query.get("playlistId");
        if (playlistId == null || !playlists.has(playlistId)) {
            send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"playlist not found: " + playlistId + "\"}}");
            return;
        }
        // The platform answers 5 items unless asked for more, at most 50.
        int maxResults = query.containsKey("maxResults") ? Math.min(50, Integer.parseInt(query.get("maxResults"))) : 5;
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + getPort());
        JsonArray videos = playlists.getAsJsonArray(playlistId);
        JsonArray items = new JsonArray();
        for (int i = 0; i < videos.size() && i < maxResults; i++) {
            JsonObject video = videos.get(i).getAsJsonObject();
            String videoId = video.get("videoId").getAsString();
            JsonObject resourceId = new JsonObject();
            resourceId.addProperty("kind", "youtube#video");
            resourceId.addProperty("videoId", videoId);
            JsonObject thumb = new JsonObject();
            // Thumbnail URLs point back at this server's generated PNGs, unlike the platform,
            // whose thumbnails are served from its own image host.
            thumb.addProperty("url", base + "/thumbs/" + videoId + ".png");
            thumb.addProperty("width", 120);
            thumb.addProperty("height", 90);
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("default", thumb);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("playlistId", playlistId);
            snippet.addProperty("position", i);
            snippet.addProperty("title", video.get("title").getAsString());
            snippet.add("resourceId", resourceId);
            snippet.add("thumbnails", thumbnails);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#playlistItem");
            item.add("snippet", snippet);
            items.add(item);
        }
        // Only the first page is ever served: there is no nextPageToken and pageToken is not read,
        // so videos past maxResults cannot be fetched, unlike the platform, which pages through
        // the rest.
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", videos.size());
        pageInfo.addProperty("resultsPerPage", maxResults);
        JsonObject response = new JsonObject();
        response.addProperty("kind", "youtube#playlistItemListResponse");
        response.add("pageInfo", pageInfo);
        response.add("items", items);
        send(exchange, 200, response.toString());
    }

    private void thumbnail(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/thumbs/".length());
        String videoId = name.endsWith(".png") ? name.substring(0, name.length() - 4) : null;
        if (videoId == null || !isKnownVideo(videoId)) {
            send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"no thumbnail: " + name + "\"}}");
            return;
        }
        // One colour per video, from its id.
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((videoId.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, png.toByteArray());
    }

    private boolean isKnownVideo(String videoId) {
        for (Map.Entry<String, JsonElement> playlist : playlists.entrySet()) {
            for (JsonElement video : playlist.getValue().getAsJsonArray()) {
                if (videoId.equals(video.getAsJsonObject().get("videoId").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
