// Stand-in for the app's backend (the PHP endpoints under /icebreaker/ios/, the media and profile
// image paths, /sendMessage, /unblockUser, the TeeRepository requests and the Overpass query),
// which can't be had. A small working server: JDK HttpServer + Gson, state in memory (State.java).
//
// Every host the app names (api/backend/server/profiles/media.example, overpass-api.de) is routed
// to this one base URL, path kept. Routes:
//   /icebreaker/ios/<name>.php  endpoints (incl. apns_project/send_push.php), see State.handle
//   /api/ios/upload_image.php   multipart part "file" (its filename is the stored name)
//   /sendMessage, /unblockUser  JSON or form bodies, JSON replies
//   /tee/<name>  the four TeeRepository requests, POST with a JSON (or form) body, JSON object reply:
//       signup {email,username,password,image?(base64)} -> {success,has_nsfw[,error]};
//       fetch_user {username} -> {username,status,profile_image_path,age,bio,sexuality,location,is_user,is_busi};
//       fetch_user_action {from_user,receiving_user} -> {action: v|r|x|N/A};
//       fetch_user_profile {username,from_user} -> {message: 0 chat|1 send request|2 accept}
//   /api/interpreter?data=<QL>  Overpass: places from overpass-places.json within around:R,lat,lon
//   images: /img/<f>, /app/img/<f>, /profiles/img/<f>, /icebreaker/ios/<f> (not .php),
//       /icebreaker/img/<file or username>; 404 when nothing was uploaded.
// Paths chosen here because the code names none: update_user_location.php (UserRequest type 0 /
// UserStatusRequest url), fetch_user_locations.php ({"locations":[..]}, DispatchCallback 11,
// LocationLoadCallback), fetch_map_chat_usernames.php ({"users":[..]}, DispatchCallback 10).
//
// Reply shapes chosen where the code disagrees:
//  - fetch_multiple_profiles.php images are full URLs on this server (DatingFragment loads them as they are),
//    fetch_dating_profile.php images are file names (ProfileFetchCallback/ProfileLoadListener prefix them).
//  - check_dating_user_exists.php also carries "status_dating_toggle" (1/0) for ProfileEditFragment's
//    FetchContestantRequest, whose endpoint the code doesn't name.
//  - Blocks count both ways for check_if_user_blocked and fetch_all_blocked_users.
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStub {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService pool;
    final State state = new State();

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backendstub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts on a free port of 127.0.0.1. */
    public static BackendStub start() {
        return start(0);
    }

    private static BackendStub start(int port) {
        try {
            return new BackendStub(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not bind", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Pushes, OTP and password-reset mails and abuse reports, recorded instead of sent. */
    public List<Map<String, String>> outbox() {
        return state.outbox();
    }

    public static void main(String[] args) {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.baseUrl());
    }

    // ---- one request, parsed ----
    static final class Req {
        final String path;
        /** http://host:port as the client addressed this server; media URLs in replies point here. */
        final String base;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();

        Req(String path, String base) {
            this.path = path;
            this.base = base;
        }

        String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        /** First non-empty of the given keys. */
        String any(String... keys) {
            for (String k : keys) if (!param(k).isEmpty()) return param(k);
            return "";
        }
    }

    record Part(String fileName, byte[] data) {}

    record Reply(int code, String type, byte[] body) {
        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object o) {
            return new Reply(200, "application/json; charset=utf-8",
                    GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound(String s) {
            return new Reply(404, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = parse(ex);
            reply = route(req);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=utf-8",
                    ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(Req r) {
        String path = r.path;
        if (path.startsWith("/icebreaker/ios/") && path.endsWith(".php"))
            return state.handle(path.substring(16, path.length() - 4), r);
        if (path.equals("/api/ios/upload_image.php")) return state.handle("upload_image", r);
        if (path.equals("/sendMessage")) return state.handle("sendMessage", r);
        if (path.equals("/unblockUser")) return state.handle("unblockUser", r);
        if (path.startsWith("/tee/")) return state.handle("tee/" + path.substring(5), r);
        if (path.equals("/api/interpreter")) return overpass(r.param("data"));
        for (String prefix : new String[]{"/img/", "/app/img/", "/profiles/img/", "/icebreaker/ios/"})
            if (path.startsWith(prefix)) return state.image(path.substring(prefix.length()), false);
        if (path.startsWith("/icebreaker/img/")) return state.image(path.substring(16), true);
        return Reply.notFound("Unknown path " + path);
    }

    // ---- request parsing: query string, form, JSON, multipart ----
    private static Req parse(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        Req r = new Req(ex.getRequestURI().getPath(),
                "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()));
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (body.length == 0) return r;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String head = new String(body, 0, Math.min(body.length, 200), StandardCharsets.ISO_8859_1).trim();
        if (type.contains("multipart/") || (head.startsWith("--") && head.contains("Content-Disposition"))) {
            parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r);
        } else if (type.contains("json") || head.startsWith("{")) {
            JsonElement el = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (el.isJsonObject())
                for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet())
                    r.params.put(e.getKey(), e.getValue().isJsonPrimitive()
                            ? e.getValue().getAsString() : e.getValue().toString());
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(contentType));
        if (m.find()) boundary = m.group(1).trim();
        if (boundary == null || indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0) < 0) {
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, crlf2, start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            int end = next < 0 ? body.length : next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) r.files.put(name.group(1), new Part(file.group(1), data));
                else r.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- Overpass: places from the data file near the asked point ----
    private static final Pattern AROUND =
            Pattern.compile("around:\\s*([0-9.]+)\\s*,\\s*(-?[0-9.]+)\\s*,\\s*(-?[0-9.]+)");

    /**
     * Only the first around:R,lat,lon filter and whether [amenity] appears are read from the
     * query, and a query without around gives an empty list. The real Overpass API evaluates the
     * whole Overpass QL query, so other filters, output clauses and further around clauses have no
     * effect here.
     */
    private Reply overpass(String query) {
        List<JsonElement> found = new ArrayList<>();
        Matcher m = AROUND.matcher(query);
        if (m.find()) {
            double radius = Double.parseDouble(m.group(1));
            double lat = Double.parseDouble(m.group(2)), lon = Double.parseDouble(m.group(3));
            boolean amenityOnly = query.contains("[amenity]");
            for (JsonElement el : places().getAsJsonArray("elements")) {
                JsonObject o = el.getAsJsonObject();
                JsonObject tags = o.has("tags") ? o.getAsJsonObject("tags") : new JsonObject();
                if (amenityOnly && !tags.has("amenity")) continue;
                if (metres(lat, lon, o.get("lat").getAsDouble(), o.get("lon").getAsDouble()) <= radius)
                    found.add(o);
            }
        }
        return Reply.json(Map.of("elements", found));
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject placesCache;

    /** overpass-places.json, which the build copies next to these classes. */
    private synchronized JsonObject places() {
        if (placesCache == null) {
            try (InputStream in = BackendStub.class.getResourceAsStream("/overpass-places.json")) {
                placesCache = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("overpass-places.json is not on the class path", e);
            }
        }
        return placesCache;
    }
}
