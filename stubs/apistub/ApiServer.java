/*
 * Stand-in for the app's remote API server, which can't be had here (see README "API stand-in").
 * It answers the app's `?api=method` requests on loopback from in-memory state (ApiState, loaded
 * from seed.json); Api holds one handler per method.
 */
package apistub;

import static apistub.ApiState.obj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP front of the stand-in: binds 127.0.0.1 only, reads the query and the form or multipart
 * body of a request to any path, checks the `time` param and hands the call to {@link Api}.
 * GET /file/NAME serves uploaded files (or a placeholder), GET /page/NAME a small HTML page.
 */
public class ApiServer {

    /** Allowed distance of the `time` param from the server clock, in seconds. */
    static final long MAX_CLOCK_SKEW = 300;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final ExecutorService pool;
    private final ApiState state;
    private final Api api;

    private ApiServer(HttpServer http, ExecutorService pool, ApiState state) {
        this.http = http;
        this.pool = pool;
        this.state = state;
        this.api = new Api(state);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with fresh state from seed.json. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "apistub");
                t.setDaemon(true);
                return t;
            });
            ApiServer server = new ApiServer(http, pool, ApiState.load());
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in cannot listen on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app is pointed at, e.g. http://127.0.0.1:8765/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The verify code last issued for this phone, unused and unexpired, or null. */
    public String verifyCode(String phone) {
        synchronized (state) {
            return state.codeFor(phone);
        }
    }

    /** The server's state, for tests that look at what the app sent (e.g. state().reports). */
    public ApiState state() {
        return state;
    }

    public static void main(String[] args) throws InterruptedException {
        // -Dexec.args would also reach the pom's aapt step, so under Maven the port comes as -Dapistub.port
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("apistub.port", "8765"));
        System.out.println("API stand-in listening on " + start(port).baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/file/")) {
                byte[] file;
                synchronized (state) {
                    file = state.file(path.substring(6));
                }
                boolean image = path.matches("(?i).*\\.(png|jpe?g|gif)$") || !path.substring(6).contains(".");
                sendRange(ex, image ? "image/png" : "application/octet-stream", file != null ? file : image ? PNG : new byte[1024]);
                return;
            }
            if (path.equals("/api/v2/postion/content")) {
                // the reader module's book positions, in that API's own reply form
                Map<String, String> query = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), query);
                JSONObject reply;
                synchronized (state) {
                    reply = state.readerPosition(query.getOrDefault("post_id", ""));
                }
                send(ex, "application/json; charset=utf-8", reply.toJSONString().replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/page/")) {
                String name = path.substring(6).replaceAll("[^A-Za-z0-9_.-]", "");
                send(ex, "text/html; charset=utf-8", ("<html><head><title>" + name + "</title></head><body><h1>" + name
                        + "</h1><p>Page served by the API stand-in.</p>" + videoPage(name) + "</body></html>").replace("{base}", baseUrl())
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, Upload> files = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String queryApi = params.get("api");
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, ctype, params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            if (params.get("api") == null || params.get("api").isEmpty()) {
                params.put("api", queryApi);
            }
            String json = JSON.toJSONString(answer(params, files), SerializerFeature.DisableCircularReferenceDetect);
            send(ex, "application/json; charset=utf-8", json.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, "application/json; charset=utf-8",
                    obj("code", "500", "message", "server error: " + e).toJSONString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String videoPage(String name) {
        synchronized (state) {
            return state.videoSources(name);
        }
    }

    /** Clock check, dispatch (one call at a time on the state) and the reply envelope. */
    JSONObject answer(Map<String, String> params, Map<String, Upload> files) {
        long now = ApiState.now();
        String time = params.getOrDefault("time", "").trim();
        if (!time.isEmpty() && (!time.matches("-?\\d{1,18}") || Math.abs(Long.parseLong(time) - now) > MAX_CLOCK_SKEW)) {
            return obj("code", "1021", "message", "request time is off the server clock", "check_timestamp", now);
        }
        Call call = new Call(params, files);
        try {
            Object data;
            synchronized (state) {
                data = api.call(call);
            }
            JSONObject reply = obj("code", "200", "message", "ok", "data", data);
            reply.putAll(call.extra);
            return reply;
        } catch (ApiError e) {
            return obj("code", e.code, "message", e.getMessage());
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        send(ex, type, bytes, 200);
    }

    private static void send(HttpExchange ex, String type, byte[] bytes, int status) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A file, or the part a `Range: bytes=from-[to]` header asks for (206 with Content-Range; 416 past the end). */
    private static void sendRange(HttpExchange ex, String type, byte[] bytes) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d{1,9})-(\\d{0,9})").matcher(range == null ? "" : range.trim());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (!m.matches()) {
            send(ex, type, bytes);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        send(ex, type, Arrays.copyOfRange(bytes, from, to + 1), 206);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** a=1&b=2 into the map; values the app left unencoded are taken as they are. */
    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (RuntimeException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become uploads. */
    static void parseMultipart(byte[] body, String ctype, Map<String, String> params, Map<String, Upload> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
        if (!b.find()) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so offsets match
        String delim = "--" + b.group(1);
        List<Integer> marks = new ArrayList<>();
        for (int i = text.indexOf(delim); i >= 0; i = text.indexOf(delim, i + delim.length())) {
            marks.add(i);
        }
        for (int k = 0; k + 1 < marks.size(); k++) {
            int start = marks.get(k) + delim.length() + 2;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int end = marks.get(k + 1) - 2;
            if (headEnd < 0 || headEnd + 4 > end) {
                continue;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[end - headEnd - 4];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name != null && filename != null) {
                files.put(name, new Upload(filename, data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String attr) {
        Matcher m = Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- call context

    /** One uploaded file part. */
    static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** An error reply: a non-200 code and its message. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The request as the handlers see it, plus the top-level extras of the reply. */
    static final class Call {
        final Map<String, String> params;
        final Map<String, Upload> files;
        final JSONObject extra = new JSONObject(true);

        Call(Map<String, String> params, Map<String, Upload> files) {
            this.params = params;
            this.files = files;
        }

        /** The value of `params[key]`, or of the plain `key`, or "". */
        String p(String key) {
            String v = params.get("params[" + key + "]");
            v = v != null ? v : params.get(key);
            return v == null ? "" : v;
        }

        /** Like {@link #p} but a missing or empty value is a "400" error. */
        String need(String key) {
            Api.check(!p(key).isEmpty(), "400", "missing parameter: " + key);
            return p(key);
        }

        long needLong(String key) {
            Api.check(need(key).trim().matches("-?\\d{1,18}"), "400", "bad parameter: " + key);
            return Long.parseLong(p(key).trim());
        }

        int num(String key, int def) {
            return p(key).trim().matches("\\d{1,9}") ? Integer.parseInt(p(key).trim()) : def;
        }

        /** The indexed values `params[key][0]`, `params[key][1]`, ... */
        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            for (int i = 0; params.containsKey("params[" + key + "][" + i + "]"); i++) {
                out.add(params.get("params[" + key + "][" + i + "]"));
            }
            return out;
        }
    }
}
