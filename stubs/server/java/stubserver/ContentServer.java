// A stand-in of the app's content server for tests and local runs: the HTTP layer and routing of
// every call the app makes (see RequestUrl and RequestManager), over com.sun.net.httpserver on
// 127.0.0.1. It replaces the real server behind Common.getHost. State and rules are in Store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes each request by method, path and the number of path segments left over: keys look like
 * "GET /article/list#4", and serve tries the longest segment prefix first, so GET
 * /article/list/3/1/20/0 fails as "#0" through "#3" and matches "GET /article/list#4" with params
 * 3, 1, 20 and 0. The route lambda gets those params, the request body parsed as a JSON object and
 * the "token" header, and calls into Store, whose JSON reply goes out with status 200. POST routes
 * take no path parameters, so they are always keyed "#0". A GET of exactly two segments whose
 * first is img, page, download or video is answered instead from a classpath resource under
 * /stubserver. Bad numbers or JSON become a failure reply from call, other runtime errors a 500
 * and unknown paths a 404. The constructor binds the port and builds the Store, so url() works
 * before start().
 */
public class ContentServer {
    private interface Route {
        JsonObject handle(String[] params, JsonObject body, String token);
    }

    private static final Map<String, String> STATIC_TYPES = Map.of(
            "img", "image/png",
            "page", "text/html; charset=utf-8",
            "download", "application/vnd.android.package-archive",
            "video", "video/mp4");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private ExecutorService executor;

    /** Binds 127.0.0.1:port at once (0 = a free port); start() begins serving. */
    public ContentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        store = new Store(url());

        get("/appversion/version", 0, (p, b, t) -> store.appVersion());
        get("/recommend/list", 0, (p, b, t) -> store.ads());
        get("/article/sevendaylist", 0, (p, b, t) -> store.sevenDayList());
        get("/dynamicconfig/config", 0, (p, b, t) -> store.dynamicConfig());
        get("/splash/splash", 1, (p, b, t) -> store.splash());
        get("/channel/list", 1, (p, b, t) -> store.channels());
        // channelId, pageIndex, pageSize, maxDate: the page is found by maxDate alone
        get("/article/list", 4, (p, b, t) -> store.articleList(i(p[0]), i(p[2]), l(p[3])));
        get("/article/article", 1, (p, b, t) -> store.articleDetail(i(p[0])));
        get("/action/article/like", 1, (p, b, t) -> store.like(i(p[0])));
        get("/articlecomment/listnew", 4, (p, b, t) -> store.commentList(i(p[0]), l(p[1]), l(p[2]), i(p[3])));
        get("/articlecomment/usercommentlist_second", 1, (p, b, t) -> store.commentThread(l(p[0])));
        get("/articlecomment/useratcommentlist", 3, (p, b, t) -> store.userComments(l(p[0]), true, l(p[1]), i(p[2])));
        get("/articlecomment/usercommentlist", 3, (p, b, t) -> store.userComments(l(p[0]), false, l(p[1]), i(p[2])));
        get("/user/userinfo", 1, (p, b, t) -> store.userInfo(l(p[0]), t));

        post("/feedback/add", (p, b, t) -> {
            JsonObject f = obj(b, "feedback");
            return store.feedback(n(f, "UserId"), s(f, "Email"), s(f, "Content"));
        });
        post("/article/search", (p, b, t) -> {
            JsonObject q = obj(b, "query");
            return store.search(s(q, "keywords"), n(q, "maxDate"), (int) n(q, "count"));
        });
        post("/articlecomment/addnew", (p, b, t) ->
                store.addComment(t, (int) n(b, "articleId"), n(b, "parentId"), s(b, "content"), n(b, "atUserId")));
        post("/commentactions/add", (p, b, t) -> {
            JsonObject a = obj(b, "action");
            return store.report((int) n(a, "ActType"), n(a, "CommentId"), s(a, "ActUserId"), (int) n(a, "CommentType"));
        });
        post("/user/reg", (p, b, t) -> {
            JsonObject u = obj(b, "regUser");
            return store.register(s(u, "UserName"), s(u, "Password"), s(u, "NickName"));
        });
        post("/user/social/login", (p, b, t) -> {
            JsonObject u = obj(b, "socialuser");
            return store.socialLogin(s(u, "Platform"), s(u, "OpenId"), s(u, "Avatar"), s(u, "NickName"));
        });
        post("/user/login", (p, b, t) -> store.login(s(b, "userName"), s(b, "password")));
        post("/user/update", (p, b, t) -> {
            JsonObject u = obj(b, "userInfo");
            return store.update(t, s(u, "Avatar"), s(u, "NickName"), s(u, "UserName"), s(u, "Password"),
                    s(u, "OldPassword"), s(u, "Email"), (int) n(u, "Sex"), s(u, "InfoExtent"));
        });
    }

    public void start() {
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** "http://127.0.0.1:PORT", no trailing slash: what Common.getHost should return. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- what the app sent, for tests ----

    /** Feedback received: UserId (Long), Email, Content. */
    public List<Map<String, Object>> feedback() {
        return store.feedback();
    }

    /** Comment actions received: ActType (Integer), CommentId (Long), ActUserId (String), CommentType (Integer). */
    public List<Map<String, Object>> reports() {
        return store.reports();
    }

    /** All comments, seeded and new, in order of creation: CommentId, ParentId, RootCommentId, UserId, AtUserId
     * (Long), ArticleId (Integer), Content, CreateDate. */
    public List<Map<String, Object>> comments() {
        return store.comments();
    }

    /** The stored user (UserId, UserName, Password, NickName, Avatar, Email, Sex, InfoExtent, Platform, OpenId)
     * or null. */
    public Map<String, Object> user(String userName) {
        return store.user(userName);
    }

    /** The article's like count (0 for an unknown article). */
    public int likes(int articleId) {
        return store.likes(articleId);
    }

    /** The version offered to code 0 from now on, e.g. ("9.9", 0) for an optional update. */
    public void setAppVersion(String version, int force) {
        store.setAppVersion(version, force);
    }

    // ---- HTTP ----

    private void get(String path, int paramCount, Route route) {
        routes.put("GET " + path + "#" + paramCount, route);
    }

    private void post(String path, Route route) {
        routes.put("POST " + path + "#0", route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            List<String> segments = new ArrayList<>();
            for (String segment : exchange.getRequestURI().getPath().split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
            if ("GET".equals(method) && segments.size() == 2 && STATIC_TYPES.containsKey(segments.get(0))) {
                serveFile(exchange, segments.get(0), segments.get(1));
                return;
            }
            // the longest path that names a route with exactly the remaining segments as parameters
            for (int k = segments.size(); k > 0; k--) {
                String key = method + " /" + String.join("/", segments.subList(0, k)) + "#" + (segments.size() - k);
                Route route = routes.get(key);
                if (route != null) {
                    String[] params = segments.subList(k, segments.size()).toArray(new String[0]);
                    JsonObject reply = call(route, params, readBody(exchange), exchange.getRequestHeaders().getFirst("token"));
                    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject call(Route route, String[] params, String body, String token) {
        try {
            JsonObject json = new JsonObject();
            if (!body.trim().isEmpty()) {
                JsonElement parsed = JsonParser.parseString(body);
                if (!parsed.isJsonObject()) {
                    return Store.fail("请求格式错误");
                }
                json = parsed.getAsJsonObject();
            }
            return route.handle(params, json, token);
        } catch (NumberFormatException | JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            return Store.fail("请求格式错误");
        }
    }

    private void serveFile(HttpExchange exchange, String dir, String name) throws IOException {
        InputStream in = name.contains("..") ? null
                : ContentServer.class.getResourceAsStream("/stubserver/" + dir + "/" + name);
        if (in == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream file = in) {
            send(exchange, 200, STATIC_TYPES.get(dir), file.readAllBytes());
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- parameters: path segments and JSON fields (numbers may come as strings) ----

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    private static long l(String s) {
        return Long.parseLong(s);
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long n(JsonObject o, String key) {
        String v = s(o, key).trim();
        return v.isEmpty() ? 0 : Long.parseLong(v);
    }

    /** Runs the server on args[0] or 8080 until the process ends. */
    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Content server at " + server.url());
    }
}
