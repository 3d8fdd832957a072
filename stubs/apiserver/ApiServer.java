// Stand-in of the app's HTTP API server (stubs/apiserver, not the real server): a small in-memory
// server of /API_STA/*.php that computes each answer from its Store and the request. It runs on
// its own (main, with a port) or inside the tests on 127.0.0.1 with port 0.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {
    public interface Endpoint {
        String answer(Map<String, String> q) throws Exception;
    }

    public final Store store;
    final Map<String, Endpoint> endpoints = new HashMap<>();
    final HttpServer http;
    final ExecutorService threads = Executors.newFixedThreadPool(2);
    /** Endpoints that answer 500, as a server that is down does, and how often each was called. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    public final Map<String, Integer> calls = new ConcurrentHashMap<>();

    public ApiServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
        on("NewCompany.php", this::company);
        AccountApi.register(this);
        HomeApi.register(this);
        PlayApi.register(this);
        PointsApi.register(this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(new Store(), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in on http://127.0.0.1:" + server.port() + "/API_STA/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "text/html; charset=utf-8";
        int code = 200;
        try {
            if (path.startsWith("/assets/")) {
                body = banner(path.substring(8));
                type = "image/png";
            } else {
                String name = path.replaceFirst("^/(API_STA/)?", "");
                Endpoint endpoint = endpoints.get(name);
                calls.merge(name, 1, Integer::sum);
                if (failing.contains(name)) throw new IOException("down");
                if (endpoint == null) {
                    code = 404;
                    body = "Not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    String answer;
                    synchronized (store) {
                        answer = endpoint.answer(query(ex.getRequestURI().getRawQuery()));
                    }
                    body = answer.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("API " + code + " " + ex.getRequestURI());
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** How often an endpoint was called. */
    public int calls(String name) {
        return calls.getOrDefault(name, 0);
    }

    /** A JSON object whose values are all strings, from key, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    /** The app's list form: each object followed by a comma, so it can drop the last two characters. */
    static String list(List<JsonObject> rows) {
        if (rows.isEmpty()) return "[]";
        StringBuilder sb = new StringBuilder("[");
        for (JsonObject row : rows) sb.append(row).append(',');
        return sb.append(']').toString();
    }

    /** A banner image: a plain 360x120 colour block, its colour from the name. */
    static byte[] banner(String name) throws IOException {
        BufferedImage image = new BufferedImage(360, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
        g.fillRect(0, 0, 360, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    String company(Map<String, String> q) {
        Store.User u = store.userByName(q.getOrDefault("a", ""));
        boolean signedIn = u != null && u.password.equals(q.getOrDefault("b", ""));
        JsonObject r = obj("status", signedIn ? "true" : "Please login", "verify", signedIn && u.verified ? "true" : "false");
        JsonArray upis = new JsonArray();
        for (Map.Entry<String, Long> e : store.upiSums.entrySet()) upis.add(obj("upiid", e.getKey(), "sum", e.getValue()));
        r.add("UPIIDs", upis);
        JsonArray slider = new JsonArray();
        for (String[] s : store.slider) slider.add(obj("text", s[0], "image", s[1], "onclick", s[2]));
        r.add("Slider", slider);
        JsonObject settings = new JsonObject();
        store.company.forEach(settings::addProperty);
        JsonArray companyList = new JsonArray();
        companyList.add(settings);
        r.add("Company", companyList);
        JsonArray pages = new JsonArray();
        store.content.forEach((k, v) -> pages.add(obj("page_title", k, "page_content", v)));
        r.add("Content", pages);
        return r.toString();
    }
}
