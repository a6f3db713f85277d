package panel;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/*
 * Stand-in for the app's PHP panel: answers the panel's calls from the JSON files in its data folder,
 * keeps the users posted to token-register.php / token-update.php in users.json, checks nginx
 * secure_link signatures under /stream/secure/ and serves the folder's other files as they are.
 */
public final class PanelServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final List<String> TABLES = Arrays.asList("settings.json", "channels.json", "categories.json", "users.json");
    private static final List<String> USER_FIELDS = Arrays.asList("user_unique_id", "user_android_token",
            "user_app_version", "user_os_version", "user_device_model", "user_device_manufacturer");
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService pool;
    private final File dir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private PanelServer(int port, File dataDir) throws IOException {
        dir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "panel");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static PanelServer start(int port, File dataDir) throws IOException {
        return new PanelServer(port, dataDir);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Each request as "METHOD /path?query", newest last. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, new File(args.length > 1 ? args[1] : "stubs/panel/data"));
        System.out.println("Panel on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery(), path = ex.getRequestURI().getPath();
        String line = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (raw == null ? "" : "?" + raw);
        System.out.println(line);
        requests.add(line);
        try {
            Map<String, String> q = form(raw);
            if ("POST".equals(ex.getRequestMethod())) {
                // Only the first line of a POST body is read and parsed as form fields, so
                // anything after a line break in the body is dropped; PHP, by contrast, parses the
                // whole url-encoded body into $_POST.
                q.putAll(form(new BufferedReader(new InputStreamReader(ex.getRequestBody(), UTF_8)).readLine()));
            }
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            JsonElement answer = answer(path, q, ip, ex.getRequestHeaders().getFirst("Host"));
            if (answer != null) json(ex, answer);
            else file(ex, path, q, ip);
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The panel's scripts; null when the path is none of them. */
    private JsonElement answer(String path, Map<String, String> q, String ip, String host) throws Exception {
        switch (path) {
            case "/api/get_package_name":
            case "/api/get_privacy_policy":
                return read("settings.json");
            case "/api/get_posts":
                return page(status(true), channels(q, null), q);
            case "/api/get_post_detail":
                for (JsonObject c : channels(Collections.<String, String>emptyMap(), null)) {
                    if (c.get("channel_id").getAsString().equals(q.get("id"))) return with(status(true), "post", clean(c));
                }
                return status(false);
            case "/api/get_category_index":
                return with(status(true), "categories", read("categories.json"));
            case "/api/get_category_posts":
                for (JsonElement cat : read("categories.json").getAsJsonArray()) {
                    if (cat.getAsJsonObject().get("cid").getAsString().equals(q.get("id"))) {
                        return page(with(status(true), "category", cat), channels(q, q.get("id")), q);
                    }
                }
                return status(false);
            case "/api/get_search_results":
                String text = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject c : channels(q, null)) {
                    if (c.get("channel_name").getAsString().toLowerCase(Locale.ROOT).contains(text)) found.add(c);
                }
                return page(status(true), found, q);
            case "/api/get_user_token":
                JsonObject user = findUser(users(), q.getOrDefault("user_unique_id", "").replaceAll("^\"|\"$", ""));
                return with(status(true), "response", user == null ? JsonNull.INSTANCE : user);
            case "/token-register.php":
            case "/token-update.php":
                return status(saveUser(q, path.equals("/token-register.php")));
            case "/service-info.php":
                JsonObject info = with(new JsonObject(), "ip", new JsonPrimitive(ip));
                return with(info, "expires", new JsonPrimitive(String.valueOf(System.currentTimeMillis() / 1000 + 3600)));
        }
        // Stream resolver: /stream/<x>.php answers the URL of the playlist /stream/<x>.m3u8.
        String m3u8 = path.replaceFirst("\\.php$", ".m3u8");
        if (path.startsWith("/stream/") && !m3u8.equals(path) && new File(dir, m3u8).isFile()) {
            return with(new JsonObject(), "url", new JsonPrimitive("http://" + host + m3u8));
        }
        return null;
    }

    private void file(HttpExchange ex, String path, Map<String, String> q, String ip) throws Exception {
        File file = new File(dir, path).getCanonicalFile();
        boolean inside = file.getPath().startsWith(dir.getPath() + File.separator)
                && !(dir.equals(file.getParentFile()) && TABLES.contains(file.getName()));
        if (path.startsWith("/stream/secure/") && !signed(path, q, ip)) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if (inside && file.isFile()) {
            String name = file.getName(), type = name.endsWith(".json") ? JSON
                    : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else if (path.matches("/[^/]+\\.json")) {
            json(ex, JsonNull.INSTANCE); // the Realtime Database REST form: an empty node is null
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** nginx secure_link: md5 = base64url(md5(expires + uri + remote_addr + " " + key)), unpadded. */
    private boolean signed(String path, Map<String, String> q, String ip) throws Exception {
        String expires = q.getOrDefault("expires", "");
        if (!expires.matches("\\d{1,18}") || Long.parseLong(expires) < System.currentTimeMillis() / 1000) return false;
        String key = read("settings.json").getAsJsonObject().get("server_generate_token_key").getAsString();
        byte[] digest = MessageDigest.getInstance("MD5").digest((expires + path + ip + " " + key).getBytes(UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest).equals(q.get("md5"));
    }

    /** The channels in the file's order (newest first); parental=1 hides the adult ones. */
    private List<JsonObject> channels(Map<String, String> q, String cid) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : read("channels.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            boolean hidden = "1".equals(q.get("parental")) && c.has("adult") && c.get("adult").getAsBoolean();
            if (!hidden && (cid == null || cid.equals(c.get("cid").getAsString()))) list.add(c);
        }
        return list;
    }

    private static JsonObject page(JsonObject r, List<JsonObject> all, Map<String, String> q) {
        int page = num(q.get("page"), 1), count = num(q.get("count"), 10);
        JsonArray posts = new JsonArray();
        for (int i = (page - 1) * count; i >= 0 && i < all.size() && i < page * count; i++) posts.add(clean(all.get(i)));
        r.addProperty("count_total", all.size());
        r.add("posts", posts);
        return r;
    }

    private static JsonObject clean(JsonObject channel) {
        JsonObject c = channel.deepCopy();
        c.remove("adult");
        c.remove("cid");
        return c;
    }

    private synchronized boolean saveUser(Map<String, String> q, boolean register) throws IOException {
        String id = q.getOrDefault("user_unique_id", "");
        JsonArray users = users();
        JsonObject user = findUser(users, id);
        if (register && !id.isEmpty()) {
            users.remove(user);
            users.add(user = new JsonObject());
            for (String f : USER_FIELDS) user.addProperty(f, q.get(f));
        } else if (!register && user != null) {
            user.addProperty("user_android_token", q.get("user_android_token"));
        } else {
            return false;
        }
        Files.write(new File(dir, "users.json").toPath(), GSON.toJson(users).getBytes(UTF_8));
        return true;
    }

    private synchronized JsonArray users() throws IOException {
        return new File(dir, "users.json").isFile() ? read("users.json").getAsJsonArray() : new JsonArray();
    }

    private static JsonObject findUser(JsonArray users, String id) {
        for (JsonElement u : users) {
            if (id.equals(u.getAsJsonObject().get("user_unique_id").getAsString())) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonElement read(String name) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(new File(dir, name).toPath()), UTF_8), JsonElement.class);
    }

    private static JsonObject status(boolean ok) {
        return with(new JsonObject(), "status", new JsonPrimitive(ok ? "ok" : "failed"));
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    private static int num(String s, int def) {
        return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : def;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return m;
    }

    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, JSON, GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        long length = body.length == 0 || "HEAD".equals(ex.getRequestMethod()) ? -1 : body.length;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, length);
        if (length > 0) ex.getResponseBody().write(body);
    }
}
