package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the servers the program talks to, which are not here (no run may call the hosts the
 * code names): the map server (venue descriptors and bundles by hash, custom data), the SDK's
 * usage-log server and its statistics server, and the mall app's plugin server (plugin data
 * submissions, {@link #PLUGIN_PATH}). One plain JDK HTTP server bound to 127.0.0.1 on a
 * port chosen at start (printed). It serves venue folders (the bundle zipped on the fly), checks
 * the usage-log signature and the statistics hash the way the SDK computes them, and keeps every
 * request it got so a run can show it. {@link #useForSdk()} sets the settings the SDK reads.
 *
 * Map server: {@code GET <hash>/descriptor.json} gives the venue folder's descriptor.json, each map
 * given a {@code zip_file} ({@value #ZIP_FILE}) when it has none; {@code GET <hash>/<zip_file>} the
 * venue folder as a zip (directory entries first, customData.json left out). When the descriptor
 * names a {@code customData_hash}, {@code GET <customData_hash>/descriptor.json} and
 * {@code <customData_hash>/customData.json} serve the venue folder's customData.json.
 */
public final class StandInServer {

    /** System properties the SDK reads its server URLs from (the vendor's URLs are the defaults). */
    public static final String MAP_SERVER_PROPERTY = "vme.mapServerURL";
    public static final String USAGE_LOG_PROPERTY = "vme.usageLogURL";
    public static final String STATISTICS_PROPERTY = "vme.statisticsURL";
    private static final String[] SETTINGS = {MAP_SERVER_PROPERTY, USAGE_LOG_PROPERTY, STATISTICS_PROPERTY};

    /** The map server's folder: the SDK joins "<server>" + "/" + "<hash>/...", and the JDK's server refuses a path starting with "//". */
    public static final String MAP_PATH = "/maps/";
    public static final String USAGE_LOG_PATH = "/sdkusage/";
    public static final String STATISTICS_PATH = "/stats/SDKStatLogger.php";
    /** The mall app's plugin data submissions ({@code <base>/plugin/<...>}, config end_point "plugin/..."). */
    public static final String PLUGIN_PATH = "/plugin/";
    public static final String ZIP_FILE = "venue.zip";
    public static final String CUSTOM_DATA_FILE = "customData.json";

    // What the SDK appends before hashing (SdkUsageConstant.TEST_DEFAULT_SALT, VMEStatisticsHelper.kStatsHashSalt).
    private static final String USAGE_LOG_SALT = "SIGNATURE_SALT_PLACEHOLDER";
    private static final String STATISTICS_SALT = "STATS_HASH_SALT_PLACEHOLDER";

    /** One request as received, with the status it was answered with. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        public final int status;

        Request(String method, String path, String body, int status) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.status = status;
        }

        /** A field of a form body ({@code a=1&b=2}), decoded; null when absent. */
        public String form(String key) {
            return formField(body, key);
        }

        @Override
        public String toString() {
            return method + " " + path + " -> " + status + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, File> venues = new ConcurrentHashMap<>();
    private final List<Request> received = new ArrayList<>();
    /** The SDK's settings as they were before {@link #useForSdk()}; {@link #stop()} puts them back. */
    private String[] previousSettings;

    private StandInServer(InetSocketAddress address) throws IOException {
        http = HttpServer.create(address, 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext(MAP_PATH, this::mapServer);
        http.createContext(USAGE_LOG_PATH, this::usageLog);
        http.createContext(STATISTICS_PATH, this::statistics);
        http.createContext(PLUGIN_PATH, this::pluginSubmission);
    }

    /** Starts a server on 127.0.0.1 and a free port, and prints its URL. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        server.http.start();
        System.out.println("Stand-in server listening on " + server.url());
        return server;
    }

    /** Serves the venue folder {@code venueDir} (holding descriptor.json) under {@code mapHash}. */
    public StandInServer addVenue(String mapHash, File venueDir) {
        venues.put(mapHash, venueDir);
        return this;
    }

    /** The map server URL, ending with "/" as the SDK's own. */
    public String url() {
        return base() + MAP_PATH;
    }

    public String usageLogUrl() {
        return base() + USAGE_LOG_PATH;
    }

    public String statisticsUrl() {
        return base() + STATISTICS_PATH;
    }

    /** {@code http://<bound address>:<port>} */
    private String base() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** Points the SDK's settings (system properties) at this server until {@link #stop()}. */
    public StandInServer useForSdk() {
        String[] urls = {url(), usageLogUrl(), statisticsUrl()};
        previousSettings = new String[SETTINGS.length];
        for (int i = 0; i < SETTINGS.length; i++) {
            previousSettings[i] = System.setProperty(SETTINGS[i], urls[i]);
        }
        return this;
    }

    /** Every request received so far, in order. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests whose path starts with {@code pathPrefix}, once there are {@code count} of them or the time is up. */
    public List<Request> await(String pathPrefix, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                List<Request> found = new ArrayList<>();
                for (Request r : received) {
                    if (r.path.startsWith(pathPrefix)) {
                        found.add(r);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (found.size() >= count || left <= 0) {
                    return found;
                }
                received.wait(left);
            }
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        for (int i = 0; previousSettings != null && i < SETTINGS.length; i++) {
            if (previousSettings[i] == null) {
                System.clearProperty(SETTINGS[i]);
            } else {
                System.setProperty(SETTINGS[i], previousSettings[i]);
            }
        }
    }

    // ---- map server ----------------------------------------------------------------------------

    private void mapServer(HttpExchange exchange) throws IOException {
        // The SDK joins some URLs with an extra separator ("<server>/<hash>/...").
        String path = requestPath(exchange);
        String[] parts = path.startsWith("/") ? path.substring(1).split("/", 2) : path.split("/", 2);
        byte[] answer = null;
        File venue = parts.length == 2 ? venues.get(parts[0]) : null;
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                answer = null;
            } else if (venue != null) {
                JSONObject descriptor = venueDescriptor(venue);
                if (descriptor != null && parts[1].equals("descriptor.json")) {
                    answer = descriptor.toString().getBytes(StandardCharsets.UTF_8);
                } else if (descriptor != null && zipFiles(descriptor).contains(parts[1])) {
                    answer = zip(venue, descriptor);
                }
            } else if (parts.length == 2) {
                File customData = customDataFile(parts[0]);
                if (customData != null && customData.isFile()) {
                    if (parts[1].equals("descriptor.json")) {
                        JSONObject map = new JSONObject().put("name", parts[0])
                                .put("timestamp", Math.max(1, customData.lastModified() / 1000));
                        answer = new JSONObject().put("version", "1").put("maps", new JSONArray().put(map))
                                .toString().getBytes(StandardCharsets.UTF_8);
                    } else if (parts[1].equals(CUSTOM_DATA_FILE)) {
                        answer = Files.readAllBytes(customData.toPath());
                    }
                }
            }
        } catch (JSONException e) {
            answer = null;
        }
        String note = answer == null ? "" : "(" + answer.length + " bytes)";
        respond(exchange, answer == null ? 404 : 200, answer == null ? new byte[0] : answer, note);
    }

    /** The request's path, within the map server's folder for the map server; "//" counts as "/". */
    private static String requestPath(HttpExchange exchange) {
        String path = exchange.getRequestURI().getRawPath();
        if (path.startsWith(MAP_PATH)) {
            path = path.substring(MAP_PATH.length() - 1);
        }
        return path.replaceAll("/+", "/");
    }

    private static JSONObject venueDescriptor(File venue) throws IOException, JSONException {
        File file = new File(venue, "descriptor.json");
        if (!file.isFile()) {
            return null;
        }
        JSONObject descriptor = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray maps = descriptor.optJSONArray("maps");
        for (int i = 0; maps != null && i < maps.length(); i++) {
            JSONObject map = maps.optJSONObject(i);
            if (map != null && map.optString("zip_file", "").isEmpty()) {
                map.put("zip_file", ZIP_FILE);
            }
        }
        return descriptor;
    }

    private static List<String> zipFiles(JSONObject descriptor) {
        List<String> names = new ArrayList<>();
        JSONArray maps = descriptor.optJSONArray("maps");
        for (int i = 0; maps != null && i < maps.length(); i++) {
            JSONObject map = maps.optJSONObject(i);
            if (map != null) {
                names.add(map.optString("zip_file"));
            }
        }
        return names;
    }

    /** The customData.json of the venue whose descriptor names {@code hash} as its customData_hash. */
    private File customDataFile(String hash) throws IOException, JSONException {
        for (File venue : venues.values()) {
            JSONObject descriptor = venueDescriptor(venue);
            JSONArray maps = descriptor == null ? null : descriptor.optJSONArray("maps");
            for (int i = 0; maps != null && i < maps.length(); i++) {
                JSONObject map = maps.optJSONObject(i);
                if (map != null && !hash.isEmpty() && hash.equals(map.optString("customData_hash"))) {
                    return new File(venue, CUSTOM_DATA_FILE);
                }
            }
        }
        return null;
    }

    /** The venue folder as a zip; a directory's entry comes before its files (the SDK's unzip makes no parent folders). */
    private static byte[] zip(File venue, JSONObject descriptor) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, venue, "", descriptor);
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix, JSONObject descriptor) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(name + "/"));
                zip.closeEntry();
                addToZip(zip, file, name + "/", descriptor);
            } else if (!name.equals(CUSTOM_DATA_FILE)) {
                zip.putNextEntry(new ZipEntry(name));
                // The descriptor goes in as served, so a later load from the cache finds the same one.
                zip.write(name.equals("descriptor.json")
                        ? descriptor.toString().getBytes(StandardCharsets.UTF_8)
                        : Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    // ---- plugin data submissions ----------------------------------------------------------------

    /** Form post data=<plugin data>: kept (in received()) and answered with the API's success result. */
    private void pluginSubmission(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        boolean valid = "POST".equals(exchange.getRequestMethod()) && formField(body, "data") != null;
        byte[] answer = valid ? "{\"result\":\"success\"}".getBytes(StandardCharsets.UTF_8) : new byte[0];
        respond(exchange, valid ? 200 : 400, answer, body);
    }

    // ---- usage log and statistics ---------------------------------------------------------------

    /** {@code POST} of {"logs":[...]} with header Vg-Signature = sha1(body + salt): 200 if it matches, else 403. */
    private void usageLog(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        String signature = exchange.getRequestHeaders().getFirst("Vg-Signature");
        boolean valid = "POST".equals(exchange.getRequestMethod())
                && sha1Hex(body + USAGE_LOG_SALT).equals(signature);
        respond(exchange, valid ? 200 : 403, new byte[0], body);
    }

    /** Form post log=<json array>&hash=sha1(log + salt)&compress=false&sdk_timestamp=<s>: 200 if the hash matches, else 400. */
    private void statistics(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        String log = formField(body, "log");
        boolean valid = "POST".equals(exchange.getRequestMethod()) && log != null
                && sha1Hex(log + STATISTICS_SALT).equals(formField(body, "hash"));
        respond(exchange, valid ? 200 : 400, new byte[0], body);
    }

    private static String formField(String body, String key) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void respond(HttpExchange exchange, int status, byte[] answer, String note) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String uri = requestPath(exchange) + (query == null ? "" : "?" + query);
        String body = exchange.getRequestMethod().equals("GET") ? "" : note;
        Request request = new Request(exchange.getRequestMethod(), uri, body, status);
        try {
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            if (answer.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        } finally {
            exchange.close();
            System.out.println("[stand-in server] " + request + (body.isEmpty() ? " " + note : ""));
            synchronized (received) {
                received.add(request);
                received.notifyAll();
            }
        }
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
