/*
 * Stand-in for the app's API servers, on this machine (README). The hosts in stubs/server/hosts
 * point here: HTTPS on 127.0.0.1:443 with the key pair that the build makes, plain HTTP on
 * 127.0.0.1:80. It keeps its state in memory, loaded from stubs/server/data.json, and computes
 * every answer from that state and the request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** Answers one call: a JSONObject or JSONArray is sent as JSON, a String as HTML, bytes as a file. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static StandInServer instance;

    private final Map<String, Handler> routes = new HashMap<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    /** Stops listening. */
    private Runnable release;
    private volatile long lastActivity;
    /** The paths called since the last reset, in order. */
    public final List<String> calls = new ArrayList<>();
    /** Paths that answer with an error until the next reset, as a failed network does. */
    public final Set<String> failing = new HashSet<>();
    State state;

    /**
     * Starts the server with fresh state. Each Robolectric sandbox (one per graphics mode) loads its
     * own copy of this class: the copy that starts takes the ports over from the one listening.
     */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            instance = new StandInServer();
        }
        Object listening = System.getProperties().get("standin.listening");
        if (instance.release == null || listening != instance.release) {
            if (listening != null) {
                ((Runnable) listening).run();
            }
            instance.listen();
            System.getProperties().put("standin.listening", instance.release);
        }
        instance.reset();
        return instance;
    }

    private StandInServer() {
        Accounts.register(this);
        Profiles.register(this);
        Golds.register(this);
        Home.register(this);
        Forum.register(this);
        Teachers.register(this);
        Messages.register(this);
        Account.register(this);
        Finds.register(this);
        route("/index/version", call -> state.table("version").getJSONObject(0));
        route("/download/", call -> ("stand-in package of version "
                + state.table("version").getJSONObject(0).getInt("serverVersion")).getBytes(StandardCharsets.UTF_8));
        route("/img/", call -> Files.readAllBytes(Paths.get(System.getProperty("stub.data"), "img",
                call.path.substring("/img/".length()))));
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public synchronized void reset() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"), "data.json")),
                StandardCharsets.UTF_8);
        state = new State(new JSONObject(text));
        for (int i = 0; i < state.table("users").length(); i++) {
            Account.age(state.table("users").getJSONObject(i));
        }
        calls.clear();
        failing.clear();
    }

    public State state() {
        return state;
    }

    /** True when no call is being answered and none came in the last quietMillis, nor after since. */
    public boolean quiet(long since, long quietMillis) {
        return inFlight.get() == 0 && System.currentTimeMillis() - Math.max(since, lastActivity) >= quietMillis;
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::exchange);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        release = () -> {
            https.stop(0);
            http.stop(0);
        };
    }

    private void exchange(HttpExchange ex) {
        inFlight.incrementAndGet();
        lastActivity = System.currentTimeMillis();
        try {
            Call call = new Call(ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Host"),
                    ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()));
            byte[] body;
            String type;
            int code = 200;
            Object answer;
            synchronized (this) {
                calls.add(call.path);
                Handler handler = routes.get(call.host.endsWith(".aliyuncs.com") ? "oss" : call.path);
                if (handler == null) {
                    handler = routes.get(call.path.substring(0, call.path.indexOf('/', 1) + 1));
                }
                answer = handler == null || failing.contains(call.path) ? null : handler.handle(call);
            }
            if (answer == null) {
                code = 404;
                type = "text/plain; charset=utf-8";
                body = ("no stand-in for " + call.path).getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                type = call.path.endsWith(".png") ? "image/png" : "application/octet-stream";
                body = (byte[]) answer;
            } else if (answer instanceof String) {
                type = "text/html; charset=utf-8";
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                type = "application/json; charset=utf-8";
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
            lastActivity = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One request: its form and query parameters, and its raw body. */
    public static class Call {
        public final String method, host, path;
        public final byte[] body;
        public final Map<String, String> params = new HashMap<>();

        Call(String method, String host, String path, String query, byte[] body) throws Exception {
            this.method = method;
            this.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            this.path = path;
            this.body = body;
            parse(query);
            if ("POST".equals(method)) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String form) throws Exception {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    static JSONObject status(int status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }
}
