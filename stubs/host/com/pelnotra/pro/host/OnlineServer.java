/*
 * Stands in for the three online music services ("Site1", "Site2", "Site3"), the ads feed and the
 * keyword feed, which cannot be reached here: one HTTP server on localhost at the port the app's
 * string resources name. It answers from catalogue/online.tsv, filtering by the query and paging
 * by offset and limit, serves a short generated audio file and a small PNG for every track, and
 * the feeds catalogue/ads.xml and catalogue/keywords.xml. Device.install() starts it; main() runs
 * it on its own.
 */
package com.pelnotra.pro.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Records each request's path and query, takes a track id from the first run of digits right after
 * a slash or else from the id parameter, and turns each such run into {id} to pick a route. A
 * route that needs a track missing from the catalogue gets the 404 reply, though any /art/<n>.png
 * still gets the PNG. Searches filter the rows with find and cut a page with page. Unlike the real
 * services, every stream and download, even one named .mp3, is the same silent WAV. Dates are
 * reckoned from each row's age at request time, so they move with the clock.
 */
public class OnlineServer implements HttpHandler {

    /** As in the app's strings.xml. */
    public static final int PORT = 8765;
    public static final String BASE = "http://localhost:" + PORT;
    /** Read from the working directory, which is the project directory under Maven. */
    private static final String CATALOGUE = "stubs/host/catalogue/";
    /** An 8x8 PNG, the artwork of every track and the ads' icon. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOwyluKFTEMLQkAbOhTQXe1MRkAAAAASUVORK5CYII=");
    /** One second of 8 kHz 8-bit mono silence as a WAV file: the audio of every track. */
    public static final byte[] AUDIO = wav(8000);

    private static OnlineServer running;
    private final List<String[]> tracks = new ArrayList<String[]>(); // id title artist genre seconds age
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Starts the server once per JVM; a server already on the port (another run's) is taken as it. */
    public static synchronized void start() {
        if (running != null) {
            return;
        }
        try {
            running = new OnlineServer();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", running);
            server.start();
        } catch (BindException e) {
            // another class loader's or process's server answers
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the online stand-in", e);
        }
    }

    /** The path and query of each request received so far, oldest first. */
    public static List<String> requests() {
        return running.requests;
    }

    public static void main(String[] args) {
        start();
        System.out.println("Online stand-in serving " + BASE);
    }

    private OnlineServer() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(CATALOGUE + "online.tsv"), "UTF-8"));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith("id\t")) {
                    tracks.add(line.split("\t"));
                }
            }
        } finally {
            in.close();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Map<String, String> params = params(query);
        Matcher id = Pattern.compile("(?<=/)\\d+").matcher(path);
        String[] t = id.find() ? track(id.group()) : params.containsKey("id") ? track(params.get("id")) : null;
        String route = path.replaceAll("(?<=/)\\d+", "{id}");
        if (t == null && (route.contains("{id}") && !route.startsWith("/art/") || route.equals("/site2/tracks/file/"))) {
            route = "no such track";
        }
        switch (route) {
        case "/site1/tracks":
            site1Search(exchange, params);
            break;
        case "/site1/tracks/{id}/streams":
            String url = BASE + "/site1/tracks/" + t[0] + "/stream";
            send(exchange, 200, "application/json", "{\"http_mp3_128_url\": " + q(url)
                    + ", \"preview_mp3_128_url\": " + q(url + "?preview=30") + "}");
            break;
        case "/site2/tracks/":
            site2Search(exchange, params);
            break;
        case "/site3/files":
            site3Search(exchange, params);
            break;
        case "/site3/preview/{id}":
        case "/site3/file/{id}":
            send(exchange, 200, "text/html", "<html><body><div class=\"player\">"
                    + "<input type=\"hidden\" class=\"jsPreviewUrl\" value=\"" + BASE + "/site3/audio/" + t[0] + ".mp3\">"
                    + "<input type=\"hidden\" class=\"jsDuration\" value=\"" + Long.parseLong(t[4]) * 1000 + "\">"
                    + "<div class=\"playerPlaylistItemName\"><span class=\"jsArtist\">" + t[2] + "</span></div></div></body></html>");
            break;
        case "/site1/tracks/{id}/stream":
        case "/site2/tracks/file/":
        case "/site3/audio/{id}.mp3":
            send(exchange, 200, "audio/wav", AUDIO);
            break;
        case "/feeds/ads.xml":
        case "/feeds/keywords.xml":
            send(exchange, 200, "application/xml", Files.readAllBytes(Paths.get(CATALOGUE + path.substring(7))));
            break;
        default:
            boolean art = path.startsWith("/art/") && path.endsWith(".png");
            send(exchange, art ? 200 : 404, art ? "image/png" : "text/plain", art ? PNG : "Not found".getBytes("UTF-8"));
        }
    }

    /** Site1: tracks whose title or genre holds q, from offset, at most limit. */
    private void site1Search(HttpExchange exchange, Map<String, String> p) throws IOException {
        List<String[]> found = find(p.get("q"), 3);
        StringBuilder json = new StringBuilder();
        for (String[] t : page(found, p.get("offset"), p.get("limit"), 10)) {
            json.append(json.length() == 0 ? "" : ", ").append("{\"id\": ").append(t[0])
                    .append(", \"title\": ").append(q(t[1]))
                    .append(", \"stream_url\": ").append(q(BASE + "/site1/tracks/" + t[0] + "/stream"))
                    .append(", \"duration\": ").append(Long.parseLong(t[4]) * 1000)
                    .append(", \"genre\": ").append(q(t[3]))
                    .append(", \"artwork_url\": ").append(q(BASE + "/art/" + t[0] + ".png"))
                    .append(", \"created_at\": ").append(q(date(t, "yyyy/MM/dd HH:mm:ss Z")))
                    .append(", \"original_content_size\": ").append(AUDIO.length)
                    .append(", \"streamable\": true, \"downloadable\": true, \"playback_count\": ")
                    .append(Integer.parseInt(t[0]) * 7).append('}');
        }
        send(exchange, 200, "application/json",
                "{\"total_results\": " + found.size() + ", \"collection\": [" + json + "]}");
    }

    /** Site2: tracks whose name or artist holds search; position numbers each in the whole match list. */
    private void site2Search(HttpExchange exchange, Map<String, String> p) throws IOException {
        List<String[]> found = find(p.get("search"), 2);
        int offset = p.containsKey("offset") ? Integer.parseInt(p.get("offset")) : 0;
        StringBuilder json = new StringBuilder();
        for (String[] t : page(found, p.get("offset"), p.get("limit"), 10)) {
            String file = BASE + "/site2/tracks/file/?client_id=" + p.get("client_id") + "&id=" + t[0];
            json.append(json.length() == 0 ? "" : ", ").append("{\"id\": ").append(q(t[0]))
                    .append(", \"name\": ").append(q(t[1]))
                    .append(", \"duration\": ").append(t[4])
                    .append(", \"artist_name\": ").append(q(t[2]))
                    .append(", \"releasedate\": ").append(q(date(t, "yyyy-MM-dd")))
                    .append(", \"album_image\": ").append(q(BASE + "/art/" + t[0] + ".png"))
                    .append(", \"audio\": ").append(q(file + "&action=stream"))
                    .append(", \"audiodownload\": ").append(q(file + "&action=download"))
                    .append(", \"position\": ").append(++offset).append('}');
        }
        send(exchange, 200, "application/json", "{\"headers\": {\"status\": \"success\", \"code\": 0, \"results_count\": "
                + found.size() + "}, \"results\": [" + json + "]}");
    }

    /** Site3: files whose name holds query, from offset, at most limit (10 when not given). */
    private void site3Search(HttpExchange exchange, Map<String, String> p) throws IOException {
        StringBuilder json = new StringBuilder();
        for (String[] t : page(find(p.get("query"), 1), p.get("offset"), p.get("limit"), 10)) {
            json.append(json.length() == 0 ? "" : ", ").append("{\"id\": ").append(q(t[0]))
                    .append(", \"name\": ").append(q(t[1]))
                    .append(", \"downloadPage\": ").append(q(BASE + "/site3/file/" + t[0]))
                    .append(", \"size\": ").append(AUDIO.length)
                    .append(", \"modified\": ").append(q(date(t, "yyyy-MM-dd'T'HH:mm:ss.SSSZ"))).append('}');
        }
        send(exchange, 200, "application/json", "{\"files\": [" + json + "]}");
    }

    /** The tracks whose title, or the field at column (artist 2, genre 3), holds the words, ignoring case. */
    private List<String[]> find(String words, int column) {
        List<String[]> found = new ArrayList<String[]>();
        String key = words == null ? "" : words.trim().toLowerCase(Locale.ROOT);
        for (String[] t : tracks) {
            if (!key.isEmpty() && (t[1].toLowerCase(Locale.ROOT).contains(key) || t[column].toLowerCase(Locale.ROOT).contains(key))) {
                found.add(t);
            }
        }
        return found;
    }

    private static List<String[]> page(List<String[]> found, String offset, String limit, int defaultLimit) {
        int from = Math.min(found.size(), offset == null ? 0 : Integer.parseInt(offset));
        int size = limit == null ? defaultLimit : Integer.parseInt(limit);
        return found.subList(from, Math.min(found.size(), from + size));
    }

    private String[] track(String id) {
        for (String[] t : tracks) {
            if (t[0].equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The track's upload time, its age in minutes before now. */
    private static String date(String[] t, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(System.currentTimeMillis() - Long.parseLong(t[5]) * 60000));
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] wav(int samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        while (b.hasRemaining()) {
            b.put((byte) 128);
        }
        return b.array();
    }
}
