// Stand-in for the game's backend, used by the example and the tests: one HTTP server on the JDK's
// com.sun.net.httpserver, on this machine's loopback address, answering the paths the SDK calls (Backend holds the
// answers and the state). It records every request it gets, so a run or a test can read back what the SDK sent.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandinServer {
    /** The port that the shipped host strings name. */
    public static final int DEFAULT_PORT = 18877;

    /**
     * One request as received: the raw path, the GET query and form (or multipart) fields in params (an uploaded
     * file by its file name), and any other body (JSON) as text, else null.
     */
    public record Recorded(String method, String path, Map<String, String> params, String body) {
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final List<Recorded> received = new CopyOnWriteArrayList<>();
    private final Backend backend;
    private final String host = InetAddress.getLoopbackAddress().getHostAddress();
    private HttpServer http;
    private ExecutorService pool;

    volatile String probeKey = System.getProperty("standin.probeKey");
    volatile String playKey = System.getProperty("standin.playKey");
    volatile boolean showTerms = true;
    volatile String agreementVersion = "";
    volatile boolean alterSignedPages;
    volatile String humanCheck;

    public StandinServer() {
        try {
            backend = new Backend(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Listens on the loopback address; port 0 takes a free port (see port()). */
    public synchronized StandinServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:18877 */
    public String url() {
        return "http://" + host + ":" + port();
    }

    String host() {
        return host;
    }

    /** Every request so far, oldest first. */
    public List<Recorded> received() {
        return new ArrayList<>(received);
    }

    /** The requests to a path, given as sent or without the 0914 service prefix (/passport, /pay, /heartbeat, ...). */
    public List<Recorded> received(String path) {
        List<Recorded> list = new ArrayList<>();
        for (Recorded r : received) {
            if (r.path().equals(path) || Backend.route(r.path()).equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** AES key (16, 24 or 32 bytes of text) for the probe config; default: system property standin.probeKey. */
    public StandinServer probeKey(String key) {
        probeKey = key;
        return this;
    }

    /**
     * The app's Play licence public key (Base64 X.509), which checks the SHA1withRSA signature of a purchase;
     * default: system property standin.playKey. Without it no purchase verifies.
     */
    public StandinServer playKey(String base64PublicKey) {
        playKey = base64PublicKey;
        return this;
    }

    /** false: the config tells the terms screen to skip (show_agreement_state 1). */
    public StandinServer showTerms(boolean show) {
        showTerms = show;
        return this;
    }

    /** The version of the game's current user agreement ("" = none published), handed out by query.agreement. */
    public StandinServer agreementVersion(String version) {
        agreementVersion = version;
        return this;
    }

    /** true: query.history.order adds an order to each page after signing it, as a forger on the way would. */
    public StandinServer alterSignedPages(boolean alter) {
        alterSignedPages = alter;
        return this;
    }

    /**
     * The next request to that path (without a 0914 service prefix) is answered 200007 with the human check page,
     * unless it brings a ticket that the page gave out; null: no check.
     */
    public StandinServer humanCheck(String path) {
        humanCheck = path;
        return this;
    }

    /** The text that the captcha image of an img_token shows, or null. */
    public String captchaText(String imgToken) {
        return backend.captchaText(imgToken);
    }

    private void handle(HttpExchange ex) {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = null;
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.ISO_8859_1), params);
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
            } else if (body.length > 0) {
                text = new String(body, StandardCharsets.UTF_8);
            }
            String path = ex.getRequestURI().getPath();
            received.add(new Recorded(ex.getRequestMethod(), path, Collections.unmodifiableMap(params), text));
            Backend.Reply reply = backend.serve(new Backend.Req(path, params, text, files, new HashSet<>()));
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.bytes().length == 0 ? -1 : reply.bytes().length);
            ex.getResponseBody().write(reply.bytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Form or query text: '+' is a space, %XX a byte, anything else the byte itself (the text is ISO-8859-1). */
    static void form(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c == '+' ? ' ' : c);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = FILE_NAME.matcher(part.substring(0, split));
            if (file.find()) {
                files.put(name.group(1), value);
                params.put(name.group(1), file.group(1));
            } else {
                params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    /** Starts the server (port: first argument, default 18877) and serves until the process ends. */
    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in backend on " + server.url());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
