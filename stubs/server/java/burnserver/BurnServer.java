// Stand-in for the app's back end, which can't be had here: one small HTTP server on the JDK's built-in
// server that answers every path the app calls, whatever the host, in the app's {success, msg, data}
// envelope. State lives in memory; the question bank and shop come from the seed folder beside it.
package burnserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BurnServer {

    /** Answers one request with the envelope's data; throws Fail for success=false. */
    public interface Handler {
        Object handle(Req req) throws Fail;
    }

    public static class Fail extends Exception {
        public final Object data;

        public Fail(String msg) {
            this(msg, null);
        }

        public Fail(String msg, Object data) {
            super(msg);
            this.data = data;
        }
    }

    /** A request: query and form parameters together, and the user its app_random_id belongs to. */
    public class Req {
        public final Map<String, String> params;
        public final String path;
        /** The envelope's msg on success (the upload routes answer the file's URL there). */
        public String msg = "";
        /** The content type of a byte[] reply (an image, or an agreement's HTML page). */
        public String type = "application/octet-stream";

        Req(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        /** The logged-in user of this request, or null. */
        public User user() {
            String sid = params.get("app_random_id");
            return sid == null || sid.isEmpty() ? null : sessions.get(sid);
        }

        public User needUser() throws Fail {
            User u = user();
            if (u == null) throw new Fail("请先登录");
            return u;
        }
    }

    public static class User {
        public String uid, username, password, mobile = "", nickname = "", gender = "", age = "", qqm = "",
                userpic = "", realname = "", openId = "", randomId;
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public final JsonObject seed;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, User> sessions = new ConcurrentHashMap<>();
    // Practice state shared by the areas, each keyed by the user's uid.
    public final Map<String, Set<String>> wrong = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    public final Map<String, List<Map<String, Object>>> records = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> purchased = new ConcurrentHashMap<>();
    public final StartApi start;
    public final ShopApi shop;
    public final PracticeApi practice;
    public final ListApi list;
    public final UserApi user;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;

    /** Reads every *.json of the seed folder; their top-level keys make up one seed. */
    public BurnServer(Path seedDir) throws IOException {
        seed = new JsonObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(seedDir, "*.json")) {
            for (Path f : files) {
                try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                    gson.fromJson(r, JsonObject.class).entrySet().forEach(e -> seed.add(e.getKey(), e.getValue()));
                }
            }
        }
        start = new StartApi(this);
        new AccountApi(this);
        user = new UserApi(this);
        shop = new ShopApi(this);
        practice = new PracticeApi(this);
        list = new ListApi(this);
    }

    /** Routes by the last two path segments ("Basic/versionCheck"), case-insensitive, as hosts and prefixes differ. */
    public void route(String moduleAction, Handler h) {
        routes.put(moduleAction.toLowerCase(), h);
    }

    /** Opens a session for the user and returns its app_random_id. */
    public String login(User u) {
        u.randomId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(u.randomId, u);
        return u.randomId;
    }

    public static BurnServer start(int port) throws IOException {
        BurnServer s = new BurnServer(Paths.get(System.getProperty("burn.seed", "stubs/server/seed")));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        String[] seg = path.split("/");
        String key = seg.length >= 2 ? (seg[seg.length - 2] + "/" + seg[seg.length - 1]).toLowerCase() : "";
        Handler h = routes.get(key);
        Map<String, Object> env = new LinkedHashMap<>();
        int status = 200;
        Object data = null;
        try {
            if (h == null) {
                status = 404;
                throw new Fail("没有这个接口: " + path);
            }
            Req r = new Req(path, params);
            data = h.handle(r);
            if (data instanceof byte[]) {
                send(ex, 200, r.type, (byte[]) data);
                return;
            }
            env.put("success", true);
            env.put("msg", r.msg);
        } catch (Fail f) {
            env.put("success", false);
            env.put("msg", f.getMessage());
            env.put("message", f.getMessage());
            data = f.data;
        } catch (RuntimeException e) {
            status = 500;
            env.put("success", false);
            env.put("msg", "服务器错误: " + e);
        }
        env.put("data", data);
        System.out.println("[server] " + ex.getRequestMethod() + " " + path + " " + params + " -> " + env.get("success"));
        send(ex, status, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        BurnServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("[server] listening on http://127.0.0.1:" + s.port());
    }
}
