// Stand-in for the SDK's backend: a small local HTTP server that answers the endpoints the SDK calls and records each request.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Answers as the SDK's callers read it: {"code":0,...} on success, a non-zero code and a msg when
 * a required parameter is missing, 404 for an unknown path. The server and its records live once
 * per JVM: they are kept in the system properties, so that every class loader (Robolectric makes
 * its own) shares them.
 */
public final class Backend {
    /** The port app_config.json names; stub.backend.port overrides it. */
    public static final int DEFAULT_PORT = 18089;
    private static final String STATE = "stub.backend.state";

    private Backend() {
    }

    /**
     * Starts the server once per JVM and installs the routing; later calls do nothing. Should the
     * port be taken (another build's run), a free one is used and the routing leads there.
     */
    public static String start() {
        Map<String, Object> state = state();
        synchronized (state) {
            if (!state.containsKey("server")) {
                HttpServer server = bind(Integer.getInteger("stub.backend.port", DEFAULT_PORT));
                server.createContext("/", exchange -> handle(state, exchange));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "backend");
                    thread.setDaemon(true);
                    return thread;
                }));
                // The dispatcher thread takes the daemon flag of the thread that starts it.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                try {
                    starter.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                state.put("server", server);
            }
            Routing.install(port());
        }
        return url();
    }

    /** A port already taken gives way to a free one. */
    private static HttpServer bind(int port) {
        try {
            return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            if (port != 0 && e instanceof BindException) {
                return bind(0);
            }
            throw new UncheckedIOException(e);
        }
    }

    public static int port() {
        return ((HttpServer) state().get("server")).getAddress().getPort();
    }

    public static String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The requests whose path contains the text. */
    public static List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        List<Map<String, Object>> records = list("requests");
        synchronized (records) {
            for (Map<String, Object> record : records) {
                if (((String) record.get("path")).contains(path)) {
                    found.add(new Request(record));
                }
            }
        }
        return found;
    }

    /** Forgets the requests, failures, delays, data and devices seen. */
    public static void reset() {
        for (String key : new String[]{"requests", "faults", "data", "devices"}) {
            Object value = state().get(key);
            if (value instanceof List) {
                ((List<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            }
        }
    }

    /** Paths containing the text answer this HTTP status (body {"code":status,...}) until reset. */
    public static void fail(String path, int httpStatus) {
        fault(path)[0] = httpStatus;
    }

    /** Paths containing the text answer only after this many milliseconds, until reset. */
    public static void delay(String path, long millis) {
        fault(path)[1] = millis;
    }

    /**
     * The data the service holds for an endpoint, answered as "data": the app config for
     * /appConfig/get, the matched ad click for /analytics/match.
     */
    public static void setData(String path, String json) {
        Backend.<String>map("data").put(path, json);
    }

    private static long[] fault(String path) {
        return Backend.<long[]>map("faults").computeIfAbsent(path, k -> new long[2]);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().computeIfAbsent(STATE, k -> {
            Map<String, Object> state = new ConcurrentHashMap<>();
            state.put("requests", Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
            state.put("faults", new ConcurrentHashMap<String, long[]>());
            state.put("data", new ConcurrentHashMap<String, String>());
            state.put("devices", new ConcurrentHashMap<String, Long>());
            return state;
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> map(String key) {
        return (Map<String, T>) state().get(key);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) state().get(key);
    }

    @SuppressWarnings("unchecked")
    private static void handle(Map<String, Object> state, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-type"));
        String body;
        boolean gzip = type.contains("gzip") || "gzip".equals(exchange.getRequestHeaders().getFirst("Content-encoding"));
        try (InputStream in = gzip ? new GZIPInputStream(new ByteArrayInputStream(raw)) : new ByteArrayInputStream(raw)) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            body = null;
        }
        String host = exchange.getRequestHeaders().getFirst("X-Forwarded-Host");
        Map<String, Object> record = new HashMap<>();
        record.put("method", exchange.getRequestMethod());
        record.put("path", path);
        record.put("query", query == null ? "" : query);
        record.put("host", host != null ? host : String.valueOf(exchange.getRequestHeaders().getFirst("Host")));
        record.put("headers", new HashMap<>(exchange.getRequestHeaders()));
        record.put("body", body == null ? "" : body);
        ((List<Map<String, Object>>) state.get("requests")).add(record);

        int status = 200;
        String answer;
        long[] fault = null;
        for (Map.Entry<String, long[]> entry : ((Map<String, long[]>) state.get("faults")).entrySet()) {
            if (path.contains(entry.getKey())) {
                fault = entry.getValue();
            }
        }
        if (fault != null && fault[1] > 0) {
            try {
                Thread.sleep(fault[1]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (fault != null && fault[0] > 0) {
            status = (int) fault[0];
            answer = error(status, "服务器错误");
        } else {
            Map<String, String> params = params(query);
            if (!gzip && !type.contains("json") && body != null) {
                params.putAll(params(body));
            }
            answer = answer(state, path, params, body);
            if (answer == null) {
                status = 404;
                answer = error(404, "not found");
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The endpoint's answer, or null for a path the service does not know. */
    @SuppressWarnings("unchecked")
    private static String answer(Map<String, Object> state, String path, Map<String, String> params, String body) {
        Map<String, String> data = (Map<String, String>) state.get("data");
        if (path.contains("erase")) {
            // Erasing needs the signed-in user the SDK's common parameters name.
            boolean user = !params.getOrDefault("open_id", "").isEmpty() || !params.getOrDefault("user_id", "0").equals("0");
            return user ? "{\"code\":0,\"msg\":\"success\"}" : error(1003, "用户未登录");
        } else if (path.endsWith("/log/error")) {
            return body != null && body.trim().startsWith("{") ? "{\"code\":0}" : error(1002, "数据格式错误");
        } else if (path.endsWith("/clientLog/report")) {
            if (params.getOrDefault("appKey", "").isEmpty()) {
                return error(1001, "缺少参数 appKey");
            }
            // The batch must arrive gzipped and be a JSON array of events.
            boolean batch = body != null && body.trim().startsWith("[") && body.trim().endsWith("]");
            return batch ? "{\"code\":0}" : error(1002, "数据格式错误");
        } else if (path.endsWith("/device/active")) {
            String device = params.getOrDefault("device_id", "");
            if (device.isEmpty()) {
                return error(1001, "缺少参数 device_id");
            }
            long now = System.currentTimeMillis();
            long first = ((Map<String, Long>) state.get("devices")).computeIfAbsent(device, k -> now);
            return "{\"code\":0,\"data\":{\"server_ms\":" + now + ",\"device_active_ms\":" + first + "}}";
        } else if (path.endsWith("/analytics/match")) {
            return need(params, "device_id", "{\"code\":0,\"data\":" + data.getOrDefault("/analytics/match", "{\"click_id\":0}") + "}");
        } else if (path.endsWith("/analytics/event/report")) {
            return need(params, "event_name", "{\"code\":0}");
        } else if (path.endsWith("/pushToken/set")) {
            return need(params, "token", "{\"code\":0}");
        } else if (path.endsWith("/appConfig/get")) {
            return need(params, "app_id", "{\"code\":0,\"data\":" + data.getOrDefault("/appConfig/get", "{}") + "}");
        }
        return null;
    }

    private static String need(Map<String, String> params, String name, String answer) {
        return params.getOrDefault(name, "").isEmpty() ? error(1001, "缺少参数 " + name) : answer;
    }

    private static String error(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    /** Parses a=1&b=2, decoding what was URL-encoded. */
    static Map<String, String> params(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // A value the SDK sent raw (a stray %) stays as it came.
            }
            params.put(key, value);
        }
        return params;
    }

    /** One request as the backend received it; a gzipped body is kept un-gzipped. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        /** The host the SDK addressed, before the routing led it here. */
        public final String host;
        public final String body;
        public final Map<String, List<String>> headers;

        @SuppressWarnings("unchecked")
        Request(Map<String, Object> record) {
            method = (String) record.get("method");
            path = (String) record.get("path");
            query = (String) record.get("query");
            host = (String) record.get("host");
            body = (String) record.get("body");
            headers = (Map<String, List<String>>) record.get("headers");
        }

        /** The first value of the header, whatever its case, or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        /** A parameter from the query or a form body, decoded, or null. */
        public String param(String name) {
            Map<String, String> params = params(query);
            String type = String.valueOf(header("Content-type"));
            if (!type.contains("json") && !type.contains("gzip")) {
                params.putAll(params(body));
            }
            return params.get(name);
        }
    }
}
