// Stands in for the app's backend server (the API at Api.BASE_URL and the images its data names).
package com.dorronor.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server on a free loopback port. POST (any path): the form fields API (the path to run),
 * data (the JSON body) and TOKEN (the login); the answer is {"error", "message", "data"}, error
 * "0" for success. GET /img/<name>.png: a small solid PNG; GET /apk/<name>.apk: an app build.
 * State lives in memory, seeded from stubs/server/data.json at start, where "{base}" stands for
 * this server's root URL and "{now}" (or "{now-600}", "{now+3600}") for the start time in seconds.
 */
public class StandInServer {

    /** Error codes: any failure, no valid login (the app's Utils.NOT_LOGIN), unknown path. */
    public static final String FAIL = "1", NOT_LOGIN = "101", NO_PATH = "404";

    /** One handler per path: returns the reply's data (anything Gson writes), or PNG bytes. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** What a handler refuses with: code and message go into the envelope. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }

        public Fail(String message) {
            this(FAIL, message);
        }
    }

    /** One request: its path, JSON body, client and, on paths that need one, the user. */
    public static class Req {
        public final String api;
        public final JsonObject data;
        public final Map<String, String> form;
        public final String client;
        public JsonObject user;
        /** The envelope's message; a handler may set its own. */
        public String message = "成功";

        Req(String api, JsonObject data, Map<String, String> form, String client) {
            this.api = api;
            this.data = data;
            this.form = form;
            this.client = client;
        }

        /** A body field as text, or null. */
        public String str(String name) {
            JsonElement e = data.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        /** A body field that must be there and not empty. */
        public String need(String name, String message) {
            String s = str(name);
            if (s == null || s.isEmpty()) throw new Fail(message);
            return s;
        }
    }

    private static final class Route {
        final Handler handler;
        final boolean login;

        Route(Handler handler, boolean login) {
            this.handler = handler;
            this.login = login;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private final Path dataFile;
    private HttpServer http;
    private ExecutorService executor;
    private State state;

    public StandInServer() {
        this(Paths.get("stubs/server/data.json"));
    }

    public StandInServer(Path dataFile) {
        this.dataFile = dataFile;
        new AppConfig(this);
        new Passport(this);
        new Member(this);
        new Home(this);
        new Life(this);
        new Waimai(this);
        new Orders(this);
        new Messages(this);
        new Live(this);
        new Hongbao(this);
        MallGoods goods = new MallGoods(this);
        new MallShops(this, goods);
        new MallHuodong(this);
        new MallOrders(this);
    }

    /** A path anyone may call. */
    public void open(String api, Handler handler) {
        routes.put(api, new Route(handler, false));
    }

    /** A path that needs the token of a logged-in user (Req.user). */
    public void user(String api, Handler handler) {
        routes.put(api, new Route(handler, true));
    }

    public State state() {
        return state;
    }

    /** Starts on a free loopback port; returns the root URL, e.g. "http://127.0.0.1:40123/". */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String seed = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8).replace("{base}", base);
        // "{now}", "{now-600}", "{now+3600}": the start time in seconds, give or take.
        Matcher now = Pattern.compile("\\{now([+-]\\d+)?\\}").matcher(seed);
        StringBuffer timed = new StringBuffer();
        while (now.find()) {
            long t = System.currentTimeMillis() / 1000 + (now.group(1) == null ? 0 : Long.parseLong(now.group(1)));
            now.appendReplacement(timed, String.valueOf(t));
        }
        seed = now.appendTail(timed).toString();
        state = new State(JsonParser.parseString(seed).getAsJsonObject(), base);
        http.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", Png.solid(path.substring(5, path.length() - 4)));
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/apk/") && path.endsWith(".apk")) {
                // An app build to download: an empty zip archive stands in for the package.
                byte[] zip = new byte[22];
                zip[0] = 'P';
                zip[1] = 'K';
                zip[2] = 5;
                zip[3] = 6;
                send(ex, 200, "application/vnd.android.package-archive", zip);
            } else if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> form = form(ex.getRequestBody());
                String client = ex.getRemoteAddress().getAddress().getHostAddress();
                Object answer = answer(form, client);
                if (answer instanceof byte[]) {
                    send(ex, 200, "image/png", (byte[]) answer);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    /** The envelope (or PNG bytes) for one API request. */
    Object answer(Map<String, String> form, String client) {
        JsonObject envelope = new JsonObject();
        String api = form.get("API");
        try {
            Route route = api == null ? null : routes.get(api);
            if (route == null) throw new Fail(NO_PATH, "接口不存在: " + api);
            String body = form.get("data");
            JsonObject data = body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            Req r = new Req(api, data, form, client);
            JsonElement reply;
            synchronized (state) {
                if (route.login) {
                    r.user = state.userByToken(form.get("TOKEN"));
                    if (r.user == null) throw new Fail(NOT_LOGIN, "请先登录");
                }
                Object result = route.handler.handle(r);
                if (result instanceof byte[]) return result;
                reply = gson.toJsonTree(result);
            }
            envelope.addProperty("error", "0");
            envelope.addProperty("message", r.message);
            envelope.add("data", reply);
        } catch (Fail f) {
            envelope.addProperty("error", f.code);
            envelope.addProperty("message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            envelope.addProperty("error", FAIL);
            envelope.addProperty("message", "参数错误");
        }
        return envelope;
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
