/*
 * Replacement of the app's backend API for tests and the start command: an HTTP server on a free loopback
 * port answering /api/<area>/<action> (GET or POST; query, form or multipart parameters) with the envelope
 * {"code","msg","data"}, and serving uploaded images under /upload/. Point the app at it with
 * System.setProperty("movingdoctor.server", server.start()).
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    public final Store store = new Store();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer http;
    private ExecutorService pool;
    private String base;

    /** Binds 127.0.0.1 on a free port and returns the base URL, e.g. http://127.0.0.1:41234. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public String base() { return base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                byte[] image;
                synchronized (store) {
                    image = store.images.get(path.substring(8));
                }
                if (image == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[][] file = {null};
            String[] fileName = {null};
            if (type.startsWith("multipart/")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, file, fileName);
            } else if (type.startsWith("image/") || type.startsWith("application/octet-stream")) {
                file[0] = body;
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            if (!p.containsKey("token") && ex.getRequestHeaders().getFirst("token") != null) {
                p.put("token", ex.getRequestHeaders().getFirst("token"));
            }
            Map<String, Object> env = new LinkedHashMap<>();
            synchronized (store) {
                store.holdPushes = true;
                try {
                    Object data = new Api(store, p, file[0], fileName[0], base).run(path.substring(5));
                    env.put("code", 0);
                    env.put("msg", "操作成功");
                    env.put("data", data);
                } catch (Api.Refused r) {
                    env.put("code", r.code);
                    env.put("msg", r.getMessage());
                    env.put("data", null);
                } finally {
                    store.holdPushes = false;
                }
            }
            store.flush();
            if (Integer.valueOf(404).equals(env.get("code"))) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "application/json;charset=UTF-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts go to p; the first file part to file[0] and fileName[0]. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, byte[][] file, String[] fileName) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (at >= 0) {
            int start = at + delim.length; // past "--boundary\r\n"
            int end = indexOf(body, delim, start);
            if (end < 0) break;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (split > 0 && split < end) {
                String head = new String(body, start, split - start, StandardCharsets.UTF_8);
                String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                byte[] content = java.util.Arrays.copyOfRange(body, split + 4, end);
                if (head.contains("filename=")) {
                    if (file[0] == null) {
                        file[0] = content;
                        fileName[0] = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    }
                } else {
                    p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = end + 2;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
