package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, which can't be reached from here: the gateway (POST /request),
 * the update server (POST /app/update and the APK), the hot-update server (POST /app/jsBundleUpdate
 * and the zip) and the image host (GET /files/name). One HTTP server on 127.0.0.1 that answers from
 * what it is given at start, and keeps every request it saw.
 * <p>
 * Run: java standin.StandInServer [--port 8080] [--apk file --apk-version 2.5.0 --apk-desc text
 * [--force]] [--bundle file.zip --js-version 2.5.1] [--gt captchaId] [--file image.png]...
 */
public class StandInServer {

    /** A request as it arrived. */
    public static class Seen {
        public final String method;
        public final String path;
        public final Headers headers;
        public final String body;
        /** The JSON answered, once sent; null for a file. */
        public volatile String reply;

        Seen(String method, String path, Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Seen> seen = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new Gson();
    private String apkName;
    private String apkVersion;
    private String apkDesc;
    private boolean apkForce;
    private String bundleName;
    private String jsVersion;
    private String gt;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public StandInServer apk(File apk, String version, String desc, boolean force) throws IOException {
        apkName = file(apk);
        apkVersion = version;
        apkDesc = desc;
        apkForce = force;
        return this;
    }

    public StandInServer bundle(File zip, String version) throws IOException {
        bundleName = file(zip);
        jsVersion = version;
        return this;
    }

    public StandInServer captcha(String captchaId) {
        gt = captchaId;
        return this;
    }

    /** Serves the file at /files/its name; returns that name. */
    public String file(File file) throws IOException {
        files.put(file.getName(), Files.readAllBytes(file.toPath()));
        return file.getName();
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Seen> seen() {
        return seen;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Seen request = new Seen(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body);
        seen.add(request);
        if (path.startsWith("/files/")) {
            sendFile(exchange, files.get(path.substring("/files/".length())));
            return;
        }
        int code = 200;
        try {
            if (path.equals("/request")) {
                request.reply = gateway(JsonParser.parseString(body).getAsJsonObject());
            } else if (path.equals("/app/update")) {
                request.reply = update(JsonParser.parseString(body).getAsJsonObject());
            } else if (path.equals("/app/jsBundleUpdate")) {
                request.reply = jsBundle();
            } else {
                code = 404;
                request.reply = "{}";
            }
        } catch (RuntimeException e) {
            code = 400;
            request.reply = gson.toJson(Collections.singletonMap("error", e.toString()));
        }
        send(exchange, code, request.reply);
    }

    /** The gateway: a signed envelope {api, version, params, sign}; only the captcha pre-process is known. */
    private String gateway(JsonObject request) {
        Map<String, Object> reply = new TreeMap<>();
        String sign = request.has("sign") ? request.get("sign").getAsString() : "";
        String api = request.has("api") ? request.get("api").getAsString() : "";
        if (!sign.equals(sign(request))) {
            reply.put("success", false);
            reply.put("error", error(401, "bad sign"));
        } else if (api.equals("usercenter.behavior.preProcess") && gt != null) {
            Map<String, Object> result = new TreeMap<>();
            result.put("success", 1);
            result.put("gt", gt);
            result.put("challenge", UUID.randomUUID().toString().replace("-", ""));
            result.put("newCaptcha", true);
            reply.put("success", true);
            reply.put("result", result);
        } else {
            reply.put("success", false);
            reply.put("error", error(404, "unknown api " + api));
        }
        return gson.toJson(reply);
    }

    /** The envelope's non-empty fields but the sign, in key order as k=v joined by "&", MD5 in hex. */
    private String sign(JsonObject request) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : new TreeMap<>(request.asMap()).entrySet()) {
            JsonElement value = field.getValue();
            String string = value.isJsonPrimitive() ? value.getAsString() : gson.toJson(value);
            if (!field.getKey().equals("sign") && !value.isJsonNull() && !string.isEmpty()) {
                text.append(text.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(string);
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new TreeMap<>();
        error.put("code", code);
        error.put("message", message);
        return error;
    }

    /** The update server: a newer APK when the posted version is older than the one it was given. */
    private String update(JsonObject request) {
        Map<String, Object> data = new TreeMap<>();
        boolean older = apkName != null && request.has("version")
                && compareVersions(request.get("version").getAsString(), apkVersion) < 0;
        data.put("needUpdate", older);
        if (older) {
            data.put("forceUpdate", apkForce);
            data.put("updateDesc", apkDesc);
            data.put("url", url() + "/files/" + apkName);
            data.put("version", apkVersion);
        }
        return envelope(data);
    }

    /** The hot-update server: the bundle it was given, if any. */
    private String jsBundle() {
        Map<String, Object> data = new TreeMap<>();
        if (bundleName != null) {
            data.put("jsVersion", jsVersion);
            data.put("url", url() + "/files/" + bundleName);
            data.put("desc", "js bundle " + jsVersion);
        }
        return envelope(data);
    }

    private String envelope(Map<String, Object> data) {
        Map<String, Object> reply = new TreeMap<>();
        reply.put("code", "0");
        reply.put("msg", "success");
        reply.put("data", data);
        return gson.toJson(reply);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** A file, or the rest of it from a "bytes=N-" Range (206), or 416 past its end. */
    private void sendFile(HttpExchange exchange, byte[] content) throws IOException {
        if (content == null) {
            send(exchange, 404, "{}");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (start >= content.length && start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (content.length - 1) + "/" + content.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - start);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content, start, content.length - start);
        }
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new TreeMap<>();
        List<File> extra = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--force")) {
                options.put("force", "true");
            } else if (args[i].equals("--file")) {
                extra.add(new File(args[++i]));
            } else {
                options.put(args[i].substring(2), args[++i]);
            }
        }
        StandInServer server = new StandInServer(Integer.parseInt(options.getOrDefault("port", "8080")));
        if (options.containsKey("apk")) {
            server.apk(new File(options.get("apk")), options.get("apk-version"), options.get("apk-desc"),
                    options.containsKey("force"));
        }
        if (options.containsKey("bundle")) {
            server.bundle(new File(options.get("bundle")), options.get("js-version"));
        }
        server.captcha(options.get("gt"));
        for (File file : extra) {
            server.file(file);
        }
        server.start();
        System.out.println("stand-in servers at " + server.url());
    }
}
