// Stand-in for the app's REST server and the directions service, for runs and tests.
// It serves the data under /stubdata (stores.json, categories.json, comments.json, photos/),
// keeps posted comments and rates in memory per instance, and computes straight-line routes.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    private static final Pattern COMMENTS = Pattern.compile("/api/v2/comments/([^/]+)");
    private static final Pattern RATE = Pattern.compile("/api/v2/stores/([^/]+)/rate");
    private static final Pattern UPLOAD = Pattern.compile("/uploads/([A-Za-z0-9._-]+)");
    private static final double SPEED_MPS = 30 / 3.6; // 30 km/h

    /** The stores as served, in data-file order. Tests may change it (synchronize on it while iterating). */
    public final List<JSONObject> stores = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> categories = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>(); // oldest first; guarded by stores
    private final Map<String, int[]> rateSums = new HashMap<>(); // id -> {sum, count}; guarded by stores
    private HttpServer server;
    private ExecutorService executor;

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.stores.addAll(readArray("stores.json"));
        s.categories.addAll(readArray("categories.json"));
        s.comments.addAll(readArray("comments.json"));
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public String directionsUrl() { return url() + "/maps/api/directions/json"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Removes every store, as an administrator emptying the database would. */
    public void clearStores() { stores.clear(); }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            Matcher m;
            if (path.equals("/api/v2/stores")) {
                if (method.equals("GET")) sendJson(ex, 200, listStores(query).toString());
                else sendError(ex, 405, "method not allowed");
            } else if (path.equals("/api/v2/categories")) {
                if (method.equals("GET")) sendJson(ex, 200, new JSONArray(categories).toString());
                else sendError(ex, 405, "method not allowed");
            } else if (path.equals("/api/v2/comments")) {
                if (method.equals("POST")) postComment(ex, parseForm(readBody(ex)));
                else sendError(ex, 405, "method not allowed");
            } else if ((m = COMMENTS.matcher(path)).matches()) {
                if (method.equals("GET")) sendJson(ex, 200, listComments(m.group(1)).toString());
                else sendError(ex, 405, "method not allowed");
            } else if ((m = RATE.matcher(path)).matches()) {
                if (method.equals("POST")) rate(ex, m.group(1), parseForm(readBody(ex)));
                else sendError(ex, 405, "method not allowed");
            } else if (path.equals("/maps/api/directions/json")) {
                // Answers any request method and reads only origin and destination, so a key,
                // travel mode or waypoints change nothing; the Directions API denies a request
                // with no key and honours those parameters.
                sendJson(ex, 200, directions(query.get("origin"), query.get("destination")).toString());
            } else if ((m = UPLOAD.matcher(path)).matches() && method.equals("GET")) {
                sendFile(ex, m.group(1));
            } else {
                sendError(ex, 404, "not found");
            }
        } catch (RuntimeException | JSONException e) {
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- stores, categories, comments, rates ----

    private JSONArray listStores(Map<String, String> query) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        String category = query.get("category");
        synchronized (stores) {
            for (JSONObject s : stores) {
                if (category == null || category.equals(s.optString("category"))) list.add(new JSONObject(s.toString()));
            }
        }
        double[] here = parseLatLng(query.get("location"));
        if (here != null) {
            list.sort(Comparator.comparingDouble(s -> {
                JSONArray c = s.optJSONArray("coordinates");
                return c == null ? Double.MAX_VALUE : haversine(here[0], here[1], c.optDouble(1), c.optDouble(0));
            }));
        }
        return new JSONArray(list);
    }

    private JSONObject findStore(String id) {
        for (JSONObject s : stores) if (id.equals(s.optString("_id"))) return s;
        return null;
    }

    private JSONObject listComments(String storeId) throws JSONException {
        JSONArray out = new JSONArray();
        synchronized (stores) {
            for (int i = comments.size() - 1; i >= 0; i--) {
                if (storeId.equals(comments.get(i).optString("store"))) out.put(new JSONObject(comments.get(i).toString()));
            }
        }
        return new JSONObject().put("comment", out);
    }

    private void postComment(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
        String store = form.getOrDefault("store", "");
        JSONObject c = null;
        synchronized (stores) {
            if (findStore(store) != null) {
                c = new JSONObject()
                        .put("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24))
                        .put("store", store)
                        .put("author", form.getOrDefault("author", ""))
                        .put("authorId", form.getOrDefault("authorId", ""))
                        .put("date", form.getOrDefault("date", new Date().toString()))
                        .put("message", form.getOrDefault("message", ""));
                comments.add(c);
            }
        }
        if (c == null) sendError(ex, 404, "unknown store");
        else sendJson(ex, 200, c.toString());
    }

    private void rate(HttpExchange ex, String id, Map<String, String> form) throws IOException, JSONException {
        int rate;
        try {
            rate = Integer.parseInt(form.getOrDefault("rate", "").trim());
        } catch (NumberFormatException e) {
            rate = 0;
        }
        JSONObject s, answer = null;
        synchronized (stores) {
            s = findStore(id);
            if (s != null && rate >= 1 && rate <= 5) {
                int[] sum = rateSums.computeIfAbsent(id, k -> new int[] {s.optInt("rating"), 1});
                sum[0] += rate;
                sum[1]++;
                s.put("rating", (int) Math.round((double) sum[0] / sum[1]));
                answer = new JSONObject().put("_id", id).put("rating", s.getInt("rating"));
            }
        }
        if (s == null) sendError(ex, 404, "unknown store");
        else if (answer == null) sendError(ex, 400, "rate must be 1..5");
        else sendJson(ex, 200, answer.toString());
    }

    // ---- directions ----

    private static JSONObject directions(String origin, String destination) throws JSONException {
        // Origin and destination must each be a "lat,lng" pair within ±90 and ±180; anything else,
        // including an address or place ID that the Directions API would accept, gives
        // INVALID_REQUEST with an empty routes array.
        double[] a = parseLatLng(origin), b = parseLatLng(destination);
        if (a == null || b == null) return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        // The route is one straight great-circle segment rather than a road route, so an OK answer
        // always has one route, one leg and one step over a two-point polyline.
        int metres = (int) Math.round(haversine(a[0], a[1], b[0], b[1]));
        // Travel time assumes a constant 30 km/h instead of road and traffic data: 1000 m gives
        // round(1000 / 8.33) = 120 s, shown as "2 mins".
        int seconds = (int) Math.round(metres / SPEED_MPS);
        String points = encodePolyline(new double[][] {a, b});
        // The single step always carries the same instruction text whatever the two points are,
        // unlike the turn-by-turn text of the Directions API.
        JSONObject step = new JSONObject()
                .put("distance", distance(metres)).put("duration", duration(seconds))
                .put("html_instructions", "Head to <b>destination</b>")
                .put("start_location", latLng(a)).put("end_location", latLng(b))
                .put("polyline", new JSONObject().put("points", points));
        JSONObject leg = new JSONObject()
                .put("distance", distance(metres)).put("duration", duration(seconds))
                .put("start_location", latLng(a)).put("end_location", latLng(b))
                .put("steps", new JSONArray().put(step));
        JSONObject route = new JSONObject()
                .put("overview_polyline", new JSONObject().put("points", points))
                .put("legs", new JSONArray().put(leg));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    private static JSONObject distance(int m) throws JSONException {
        String text = m < 1000 ? m + " m" : String.format(Locale.US, "%.1f km", m / 1000.0);
        return new JSONObject().put("text", text).put("value", m);
    }

    private static JSONObject duration(int s) throws JSONException {
        int mins = Math.max(1, (int) Math.round(s / 60.0));
        String text = mins < 60 ? mins + (mins == 1 ? " min" : " mins")
                : (mins / 60) + (mins / 60 == 1 ? " hour" : " hours")
                  + (mins % 60 == 0 ? "" : " " + (mins % 60) + (mins % 60 == 1 ? " min" : " mins"));
        return new JSONObject().put("text", text).put("value", s);
    }

    private static JSONObject latLng(double[] p) throws JSONException { return new JSONObject().put("lat", p[0]).put("lng", p[1]); }

    /** Google's encoded polyline format: each delta * 1e5 rounded, zig-zag, 5-bit chunks + 63. */
    static String encodePolyline(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double[] parseLatLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- I/O helpers ----

    private static List<JSONObject> readArray(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name)) {
            if (in == null) throw new IllegalStateException("missing resource /stubdata/" + name);
            JSONArray a = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
            return list;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read /stubdata/" + name, e);
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // skip a malformed pair
            }
        }
        return map;
    }

    private static void sendFile(HttpExchange ex, String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/photos/" + name)) {
            if (in == null) { sendError(ex, 404, "not found"); return; }
            String type = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
            send(ex, 200, type, in.readAllBytes());
        }
    }

    private static void sendJson(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange ex, int status, String message) throws IOException {
        sendJson(ex, status, "{\"error\":" + JSONObject.quote(message) + ",\"status\":" + status + "}");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
