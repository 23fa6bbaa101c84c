/*
 * Stand-in for the app's backend server, which can't be had here (README: stubs/backend).
 * A plain JDK HttpServer on loopback: one handler per URL path of the protocol, each dispatching on
 * "act" and answering from the data it keeps in memory (Store). Admin-entered content (intro images,
 * banners, notices, FAQ, terms, profile options) comes from content.json beside this file.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    private final HttpServer server;
    private final Store store = new Store();
    private final Map<String, Api> apis = new HashMap<>();

    /** One path's acts. */
    public interface Api {
        JsonObject handle(String act, JsonObject req, Store store);
    }

    private Backend() throws IOException {
        apis.put("title.php", new TitleApi());
        apis.put("join.php", new JoinApi());
        apis.put("member.php", new MemberApi());
        store.dating = new DatingApi();
        store.chat = new ChatApi();
        store.board = new BoardApi();
        apis.put("dating.php", store.dating);
        apis.put("first.php", new FirstApi());
        apis.put("datinglist.php", new DatingListApi());
        apis.put("chat.php", store.chat);
        apis.put("qna.php", new QnaApi());
        apis.put("pay.php", new PayApi());
        apis.put("board.php", store.board);
        apis.put("main.php", new MainApi());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts a fresh server (empty member data) on loopback. */
    public static Backend start() {
        try {
            Backend b = new Backend();
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public Store store() {
        return store;
    }

    /** Answers one request in-process, as the HTTP path would (path such as "join.php"). */
    public synchronized String call(String path, String json) {
        JsonObject req = JsonParser.parseString(json).getAsJsonObject();
        Api api = apis.get(path);
        String act = req.has("act") ? req.get("act").getAsString() : "";
        JsonObject res = api == null ? null : api.handle(act, req, store);
        if (res == null) {
            res = Store.reply("E404");
        }
        return res.toString();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("files/")) {
                byte[] data = store.file(path.substring(6));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "image/jpeg");
                return;
            }
            if (path.startsWith("page/")) {
                String html = store.page(path.substring(5));
                send(ex, html == null ? 404 : 200, (html == null ? "" : html).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return;
            }
            String out;
            if (path.startsWith("web2/")) {
                out = upload(path.substring(5), query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                out = call(path, new String(body, StandardCharsets.UTF_8));
            }
            send(ex, 200, out.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** web2 photo upload: query act=photo with tmp_uid or uid, photo_idx, image_hash; one multipart file. */
    private synchronized String upload(String path, Map<String, String> q, String type, byte[] body) {
        byte[] file = Multipart.firstFile(type, body);
        String uid = path.startsWith("join") ? q.get("tmp_uid") : q.get("uid");
        return store.upload(path.startsWith("join"), uid, q.get("photo_idx"), q.get("image_hash"), file).toString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
