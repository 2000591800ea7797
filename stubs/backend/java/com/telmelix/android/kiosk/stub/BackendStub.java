/*
 * Stand-in for the kiosk backend: the server that the app's APICall / APIConstant talk to under
 * /api/v2/kiosk. Not app code and not the real backend: a small HTTPS server (JDK only) that
 * serves the example catalog kept as JSON text in stubs/backend/data, and keeps what the app sends
 * in memory and as files in its work folder, so a run or a test can read it back.
 *
 * Start: java com.telmelix.android.kiosk.stub.BackendStub [port] [dataDir] [workDir]
 * or in-process: BackendStub stub = BackendStub.start(port, dataDir); ... stub.stop();
 * Point the app at it with the domain setting domainSetting() (see README in stubs/backend).
 */
package com.telmelix.android.kiosk.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class BackendStub {
    public static final String API = "/api/v2/kiosk";
    /** api_token of the registered kiosk (catalog.json) and of the demo kiosk (demo_catalog.json). */
    public static final String MAIN_TOKEN = "stub-token-catalog-7";
    public static final String DEMO_TOKEN = "stub-token-demo-8";

    private static volatile BackendStub last;

    private final File dataDir;
    private final File workDir;
    private HttpsServer server;
    private ExecutorService pool;
    private X509Certificate certificate;
    private int port;

    // catalogs by api_token, and the cloud files (zips) by uri
    private final Map<String, Object> catalogs = new ConcurrentHashMap<>();
    private final Map<String, String> catalogTexts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> cloudFiles = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> cloudByHash = new ConcurrentHashMap<>();
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();

    // what the app sent
    private final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger seq = new AtomicInteger();
    private final AtomicInteger ids = new AtomicInteger(5000);
    private final Map<Integer, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> profilesByPhone = new ConcurrentHashMap<>();
    private final Map<String, String> codesByReference = new ConcurrentHashMap<>();
    private volatile String lastCode = "";

    // settings a run or test may change
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private volatile int kioskTheme = 1;
    private volatile int demoTheme = 1;
    private volatile boolean assigned = true;
    private volatile boolean demo = false;
    private volatile int cloudFilePolls = 0;
    private volatile boolean autoPay = true;
    private final Set<String> packageCodes = ConcurrentHashMap.newKeySet();
    private volatile long replyDelay;
    private final AtomicInteger pendingPolls = new AtomicInteger();
    private final Random random = new Random();

    private BackendStub(File dataDir, File workDir) {
        this.dataDir = dataDir;
        this.workDir = workDir;
    }

    // ------------------------------------------------------------------ start / stop

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File data = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        File work = new File(args.length > 2 ? args[2] : "target/backend-stub");
        BackendStub stub = start(port, data, work);
        System.out.println("Kiosk backend stand-in on " + stub.baseUrl());
        System.out.println("  domain setting : " + stub.domainSetting() + "   (needs api.localhost -> loopback, see README)");
        System.out.println("  or, no hosts entry: " + stub.userInfoDomainSetting());
        System.out.println("  kept in        : " + stub.workDir().getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        Thread.currentThread().join();
    }

    /** Starts on the loopback; port 0 picks a free port. Work files go to a fresh temp folder. */
    public static BackendStub start(int port, File dataDir) throws Exception {
        return start(port, dataDir, Files.createTempDirectory("kiosk-backend-stub").toFile());
    }

    public static synchronized BackendStub start(int port, File dataDir, File workDir) throws Exception {
        BackendStub stub = new BackendStub(dataDir, workDir);
        stub.startServer(port);
        last = stub;
        return stub;
    }

    /** The stand-in started last in this JVM, or null. */
    public static BackendStub last() {
        return last;
    }

    private void startServer(int wantedPort) throws Exception {
        new File(workDir, "received").mkdirs();
        KeyStore keyStore = StubTls.serverKeyStore(new File(workDir, "tls"));
        certificate = StubTls.certificate(keyStore);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StubTls.serverContext(keyStore)));
        server.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.start();
        port = server.getAddress().getPort();
        loadCatalog(MAIN_TOKEN, "catalog.json");
        loadCatalog(DEMO_TOKEN, "demo_catalog.json");
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** Makes this JVM's HTTPS clients trust this stand-in's certificate (see StubTls). */
    public void trustForClients() throws Exception {
        StubTls.trustForClients(certificate);
    }

    /** Trusts the certificate of the stand-in started last in this JVM. */
    public static void trustLastStarted() throws Exception {
        if (last == null) {
            throw new IllegalStateException("no stand-in started");
        }
        last.trustForClients();
    }

    // ------------------------------------------------------------------ what a run reads and sets

    public int port() {
        return port;
    }

    public String baseUrl() {
        return "https://localhost:" + port;
    }

    /** Domain setting giving https://api.localhost:PORT/... (api.localhost must reach loopback). */
    public String domainSetting() {
        return "localhost:" + port;
    }

    /**
     * Domain setting that needs no host name for api.*: "https://api." + this reads as user
     * "api.localhost" at host localhost, so the first call reaches the loopback too.
     */
    public String userInfoDomainSetting() {
        return "localhost@localhost:" + port;
    }

    public File workDir() {
        return workDir;
    }

    public X509Certificate certificate() {
        return certificate;
    }

    /** Every request of one kind (see the list in handle), oldest first; "" for all. */
    public List<Map<String, Object>> received(String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (received) {
            for (Map<String, Object> r : received) {
                if (kind.isEmpty() || kind.equals(r.get("kind"))) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public Map<String, Object> lastReceived(String kind) {
        List<Map<String, Object>> l = received(kind);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** The orders the app created, by id, with their print statuses under "print_statuses". */
    public Map<Integer, Map<String, Object>> orders() {
        return orders;
    }

    /** The last verification or OTP code this stand-in made (what a visitor would receive). */
    public String lastCode() {
        return lastCode;
    }

    public void setKioskTheme(int themeCode) {
        kioskTheme = themeCode;
    }

    /** false: the kiosk is known but not assigned to a catalog yet (no api_token in /register). */
    public void setKioskAssigned(boolean value) {
        assigned = value;
    }

    /** How many /catalog/status polls answer "processing" before a cloud file is "ready". */
    public void setCloudFilePolls(int count) {
        cloudFilePolls = count;
    }

    /** true: /order/status reports an order paid at the first poll. */
    public void setAutoPay(boolean value) {
        autoPay = value;
    }

    /** Replaces the reply of one kind with this JSON text until clearReply(kind). */
    public void setReply(String kind, String json) {
        replies.put(kind, json);
    }

    public void clearReply(String kind) {
        replies.remove(kind);
    }

    /** A slow server: each replaced reply (setReply) is sent this many milliseconds late. */
    public void setReplyDelay(long millis) {
        replyDelay = millis;
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null && !override.isEmpty()) {
                method = override.toUpperCase();
            }
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();

            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/web/") || path.equals("/web")) {
                record("web", method, path, null, body, ex.getRequestHeaders());
                if (path.matches("/web/pay/\\d+")) {
                    // the web payment page: its Pay link marks the order paid and goes on to the done page
                    sendHtml(ex, "<html><body><h1>Pay order " + path.substring(9) + "</h1><a href=\"" + path + "/paid\">Pay</a></body></html>");
                    return;
                }
                if (path.matches("/web/pay/\\d+/paid")) {
                    markPaid(Integer.parseInt(path.substring(9, path.length() - 5)));
                    ex.getResponseHeaders().set("Location", path.substring(0, path.length() - 5) + "/done");
                    ex.sendResponseHeaders(302, -1);
                    ex.close();
                    return;
                }
                sendHtml(ex, "<html><body><h1>" + path.substring(4) + "</h1><p>Page of the kiosk backend stand-in.</p></body></html>");
                return;
            }
            if (path.startsWith("/short/s/")) {
                sendHtml(ex, scriptCode(path.substring("/short/s/".length())));
                return;
            }
            if (path.startsWith("/echo")) {
                // a target for the app's API proxy (E30): answers with what it was sent
                Map<String, Object> rec = record("proxy_echo", method, path, Json.tryParse(new String(body, StandardCharsets.UTF_8)), body, ex.getRequestHeaders());
                Map<String, Object> headers = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                    headers.put(h.getKey(), String.join(",", h.getValue()));
                }
                reply(ex, "proxy_echo", Json.obj("status", "success", "method", method, "path", path,
                        "headers", headers, "body", rec.get("body")));
                return;
            }
            if (path.equals("/ping")) {
                record("ping", method, path, null, body, ex.getRequestHeaders());
                reply(ex, "ping", Json.obj("status", "success"));
                return;
            }
            if (!path.startsWith(API + "/")) {
                send(ex, 404, "application/json", Json.write(Json.obj("status", "error", "error", "not found")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = method + " " + path.substring(API.length());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = contentType != null && contentType.startsWith("multipart/form-data");
            Object json = multipart ? null : Json.tryParse(new String(body, StandardCharsets.UTF_8));
            Map<String, Object> rec;

            if (route.startsWith("POST /script/api/")) {
                rec = record("script_api", method, path, json, body, ex.getRequestHeaders());
                reply(ex, "script_api", Json.obj("status", "success", "path", path.substring((API + "/script/api/").length()),
                        "data", Json.get(json, "data"), "received_id", rec.get("id")));
                return;
            }

            switch (route) {
                case "POST /environment":
                    record("environment", method, path, json, body, ex.getRequestHeaders());
                    replyText(ex, "environment", render(read("environment.json")));
                    break;
                case "PUT /session":
                    record("session", method, path, json, body, ex.getRequestHeaders());
                    replyText(ex, "session", render(read("session.json")).replace("{{session_id}}", String.valueOf(ids.incrementAndGet())));
                    break;
                case "PUT /register":
                    record("register", method, path, json, body, ex.getRequestHeaders());
                    replyText(ex, "register", registerReply(Json.str(json, "data", "kiosk", "kiosk_udid")));
                    break;
                case "PUT /catalog/sync":
                    record("catalog_sync", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "catalog_sync", catalogSync(Json.str(json, "api_token"), Json.str(json, "data", "catalog_updated_at")));
                    break;
                case "POST /catalog/status":
                    record("catalog_status", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "catalog_status", cloudStatus(Json.str(json, "cloud_file_hash_id")));
                    break;
                case "PUT /catalog/patch":
                    record("catalog_patch", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "catalog_patch", catalogPatch(Json.str(json, "api_token"), Json.get(json, "data")));
                    break;
                case "POST /demo/list":
                    record("demo_list", method, path, json, body, ex.getRequestHeaders());
                    replyText(ex, "demo_list", render(read("demo_list.json")));
                    break;
                case "PATCH /demo/add":
                    record("demo_add", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "demo_add", demoAdd(json));
                    break;
                case "PATCH /demo/remove":
                    record("demo_remove", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "demo_remove", demoRemove(json));
                    break;
                case "PUT /uptime":
                    record("uptime", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "uptime", uptime(json));
                    break;
                case "POST /order/stock":
                    record("stock", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "stock", stockReport(Json.str(json, "api_token")));
                    break;
                case "POST /command/response":
                    rec = recordMultipart("command_response", method, path, body, contentType, ex.getRequestHeaders());
                    reply(ex, "command_response", Json.obj("status", "success", "received_id", rec.get("id")));
                    break;
                case "POST /form/response":
                    rec = recordMultipart("form_response", method, path, body, contentType, ex.getRequestHeaders());
                    reply(ex, "form_response", formResponse(rec));
                    break;
                case "PUT /script/response":
                    rec = record("script_response", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "script_response", Json.obj("status", "success", "received_id", rec.get("id")));
                    break;
                case "PUT /script/log":
                    rec = record("script_log", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "script_log", Json.obj("status", "success", "received_id", rec.get("id")));
                    break;
                case "PUT /order":
                    record("order_create", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "order_create", createOrder(json));
                    break;
                case "POST /order":
                    record("order_get", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "order_get", getOrder((int) Json.num(json, "order_id")));
                    break;
                case "POST /order/cart-verify":
                    record("cart_verify", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "cart_verify", cartVerify(json));
                    break;
                case "POST /order/user":
                    record("order_user", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "order_user", orderUser(Json.str(json, "data", "order", "order_info", "phone")));
                    break;
                case "PUT /order/print-status":
                    record("print_status", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "print_status", printStatus(json));
                    break;
                case "POST /order/package-code":
                    record("package_code", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "package_code", packageCode(Json.str(json, "data", "package_id")));
                    break;
                case "PUT /order/status":
                    record("payment_status", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "payment_status", paymentStatus((int) Json.num(json, "order_id")));
                    break;
                case "PUT /verification/code-get":
                    record("verification_get", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "verification_get", codeGet("verification", Json.str(json, "data", "secret")));
                    break;
                case "PUT /verification/code-verify":
                    record("verification_verify", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "verification_verify", codeVerify("verification", json));
                    break;
                case "PUT /otp/send":
                    record("otp_send", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "otp_send", codeGet("otp", Json.str(json, "data", "to")));
                    break;
                case "PUT /otp/verify":
                    record("otp_verify", method, path, json, body, ex.getRequestHeaders());
                    reply(ex, "otp_verify", codeVerify("otp", json));
                    break;
                default:
                    record("unknown", method, path, json, body, ex.getRequestHeaders());
                    send(ex, 404, "application/json", Json.write(Json.obj("status", "error", "error", "no such endpoint: " + route)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Json.write(Json.obj("status", "error", "error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ kiosk and session

    private String registerReply(String udid) throws IOException {
        boolean on = assigned || demo;
        return render(read("register.json"))
                .replace("{{kiosk_udid}}", udid)
                .replace("{{catalog_id}}", on ? (demo ? "8" : "7") : "0")
                .replace("{{api_token}}", on ? (demo ? DEMO_TOKEN : MAIN_TOKEN) : "")
                .replace("{{theme}}", String.valueOf(demo ? demoTheme : kioskTheme))
                .replace("{{root_category_id}}", demo ? "150" : "100")
                .replace("{{screensaver_id}}", demo ? "0" : "901")
                .replace("{{is_demo}}", String.valueOf(demo))
                .replace("{{demo_api_token}}", demo ? DEMO_TOKEN : "")
                .replace("\"print\": {\"printer\": \"\"}", "\"print\": " + printConfig);
    }

    private volatile String printConfig = "{\"printer\": \"\"}";

    /** The kiosk config's print section that /register sends, e.g. {"printer": "on"}. */
    public void setKioskPrint(String json) {
        printConfig = json;
    }

    private Object demoAdd(Object json) throws IOException {
        if (Json.num(json, "data", "catalog_id") != 8) {
            return Json.obj("status", "error", "error", "no such demo catalog");
        }
        demoTheme = (int) Math.max(1, Json.num(json, "data", "kiosk_theme_id"));
        demo = true;
        return Json.obj("status", "success", "kiosk", Json.get(Json.parse(registerReply(Json.str(json, "kiosk_udid"))), "kiosk"));
    }

    private Object demoRemove(Object json) throws IOException {
        demo = false;
        return Json.obj("status", "success", "kiosk", Json.get(Json.parse(registerReply("")), "kiosk"));
    }

    private Object uptime(Object json) {
        Map<String, Object> out = new LinkedHashMap<>();
        Object list = Json.get(json, "data", "uptimes");
        if (list instanceof List) {
            for (Object u : (List<?>) list) {
                out.put(Json.str(u, "id"), Json.obj("status", "success", "message", "stored"));
            }
        }
        return Json.obj("status", "success", "uptimes", out);
    }

    // ------------------------------------------------------------------ catalog

    private void loadCatalog(String token, String file) throws Exception {
        String text = render(read(file));
        catalogTexts.put(token, text);
        catalogs.put(token, Json.parse(text));
    }

    private Object catalogSync(String token, String updatedAt) throws Exception {
        Object catalog = catalogs.get(token);
        if (catalog == null) {
            return Json.obj("status", "error", "error", "unknown api_token");
        }
        String catalogUpdatedAt = Json.str(catalog, "catalog", "updated_at");
        long catalogId = Json.num(catalog, "catalog_id");
        if (catalogUpdatedAt.equals(updatedAt)) {
            return Json.obj("status", "success", "catalog_id", catalogId, "catalog_updated_at", catalogUpdatedAt);
        }
        Map<String, Object> cloudFile = makeCloudFile(catalogId, "catalog-" + catalogId, catalogTexts.get(token));
        return Json.obj("status", "success", "catalog_id", catalogId, "catalog_updated_at", catalogUpdatedAt, "cloud_file", cloudFile);
    }

    private Object catalogPatch(String token, Object wanted) throws Exception {
        Object catalog = catalogs.get(token);
        if (catalog == null) {
            return Json.obj("status", "error", "error", "unknown api_token");
        }
        long catalogId = Json.num(catalog, "catalog_id");
        // The patch carries the requested ids of each kind, looked up in patch.json and then in
        // the catalog itself (available_<kind>).
        Object patchData = Json.parse(render(read("patch.json")));
        Map<String, Object> out = new LinkedHashMap<>();
        for (String kind : new String[]{"products", "categories", "videos", "forms", "scripts", "maps",
                "map_facilities", "map_connectors", "map_tracks", "reference_groups", "catalog_files"}) {
            Set<Long> ids = new HashSet<>();
            Object idList = Json.get(wanted, kind);
            if (idList instanceof List) {
                for (Object id : (List<?>) idList) {
                    ids.add(((Number) id).longValue());
                }
            }
            List<Object> items = new ArrayList<>();
            for (Object source : new Object[]{Json.get(patchData, kind), Json.get(catalog, "catalog", "available_" + kind)}) {
                if (source instanceof List) {
                    for (Object item : (List<?>) source) {
                        if (ids.remove(Json.num(item, "id"))) {
                            items.add(item);
                        }
                    }
                }
            }
            out.put(kind, items);
        }
        Map<String, Object> cloudFile = makeCloudFile(catalogId, "patch-" + catalogId + "-" + seq.get(), Json.write(out));
        return Json.obj("status", "success", "catalog_id", catalogId, "cloud_file", cloudFile);
    }

    /** Zips the JSON text as the app's CloudFileUtil expects and keeps it under a new uri. */
    private Map<String, Object> makeCloudFile(long catalogId, String name, String jsonText) throws Exception {
        byte[] json = jsonText.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry(name + ".json"));
            zip.write(json);
            zip.closeEntry();
        }
        byte[] zip = zipBytes.toByteArray();
        String hash = sha256(zip).substring(0, 16) + seq.incrementAndGet();
        String uri = "cloud/" + name + "-" + hash;
        cloudFiles.put(uri + ".zip", zip);
        Map<String, Object> cloudFile = Json.obj("id", seq.get(), "catalog_id", catalogId, "hash_id", hash,
                "status", cloudFilePolls > 0 ? "processing" : "ready", "uri", uri, "ext", "zip", "byte", zip.length,
                "metadata", Json.obj("file", name + ".zip",
                        "json", Json.obj("file", name + ".json", "byte", json.length, "sha256", sha256(json)),
                        "zip", Json.obj("file", name + ".zip", "byte", zip.length, "sha256", sha256(zip))));
        pendingPolls.set(cloudFilePolls);
        cloudByHash.put(hash, cloudFile);
        return cloudFile;
    }

    private Object cloudStatus(String hash) {
        Map<String, Object> cloudFile = cloudByHash.get(hash);
        if (cloudFile == null) {
            return Json.obj("status", "error", "error", "unknown cloud file");
        }
        if (pendingPolls.decrementAndGet() < 0) {
            cloudFile.put("status", "ready");
        }
        return Json.obj("status", "success", "catalog_id", cloudFile.get("catalog_id"), "cloud_file", cloudFile);
    }

    private String scriptCode(String hashKey) {
        for (Object catalog : catalogs.values()) {
            Object scripts = Json.get(catalog, "catalog", "available_scripts");
            if (scripts instanceof List) {
                for (Object s : (List<?>) scripts) {
                    if (hashKey.equals(Json.str(s, "hash_key"))) {
                        return Json.str(s, "code");
                    }
                }
            }
        }
        return "<html><body>No script " + hashKey + "</body></html>";
    }

    private Map<Long, Object[]> packagesOf(String token) {
        // package id -> {package, product}
        Map<Long, Object[]> out = new LinkedHashMap<>();
        List<Object> products = new ArrayList<>();
        Object fromCatalog = Json.get(catalogs.get(token), "catalog", "available_products");
        if (fromCatalog instanceof List) {
            products.addAll((List<?>) fromCatalog);
        }
        try {
            Object fromPatch = Json.get(Json.parse(render(read("patch.json"))), "products");
            if (MAIN_TOKEN.equals(token) && fromPatch instanceof List) {
                products.addAll((List<?>) fromPatch);
            }
        } catch (IOException e) {
            // no patch data
        }
        for (Object product : products) {
            Object packages = Json.get(product, "packages");
            if (packages instanceof List) {
                for (Object p : (List<?>) packages) {
                    out.put(Json.num(p, "id"), new Object[]{p, product});
                }
            }
        }
        return out;
    }

    private Object stockReport(String token) {
        if (!catalogs.containsKey(token)) {
            return Json.obj("status", "error", "error", "unknown api_token");
        }
        StringBuilder text = new StringBuilder();
        StringBuilder html = new StringBuilder("<table><tr><th>Product</th><th>Package</th><th>Stock</th></tr>");
        for (Object[] pp : packagesOf(token).values()) {
            String line = Json.str(pp[1], "title") + " / " + Json.str(pp[0], "title") + ": " + Json.num(pp[0], "derived_stock_quantity");
            text.append(line).append('\n');
            html.append("<tr><td>").append(Json.str(pp[1], "title")).append("</td><td>").append(Json.str(pp[0], "title"))
                    .append("</td><td>").append(Json.num(pp[0], "derived_stock_quantity")).append("</td></tr>");
        }
        return Json.obj("status", "success", "stock", text.toString(), "report", html.append("</table>").toString(), "error", "");
    }

    // ------------------------------------------------------------------ forms, orders, codes

    private Object formResponse(Map<String, Object> rec) {
        int id = ids.incrementAndGet();
        Object fields = rec.get("fields");
        return Json.obj("status", "success",
                "form_response", Json.obj("id", id, "form_id", Long.parseLong("0" + Json.str(fields, "form_id").replaceAll("\\D", "")),
                        "catalog_id", 7, "kiosk_id", 31, "submitted_at", now(), "created_at", now(),
                        "hash_key", "fr" + id, "response_status", "received", "mode", "kiosk"),
                "action", Json.obj());
    }

    private Object createOrder(Object json) {
        String token = Json.str(json, "api_token");
        if (!catalogs.containsKey(token)) {
            return Json.obj("status", "error", "error", "unknown api_token");
        }
        Map<Long, Object[]> packages = packagesOf(token);
        Object items = Json.get(json, "data", "order", "items");
        Object info = Json.get(json, "data", "order", "order_info");
        int totalItems = 0;
        long totalQuantity = 0;
        double totalPrice = 0;
        List<Object> lines = new ArrayList<>();
        List<Object> receipt = new ArrayList<>();
        receipt.add(Json.obj("type", "text", "text", Json.str(catalogs.get(token), "catalog", "title"), "align", "center", "scale", 2));
        if (items instanceof List) {
            for (Object item : (List<?>) items) {
                Object[] pp = packages.get(Json.num(item, "package"));
                if (pp == null) {
                    return Json.obj("status", "error", "error", "unknown package " + Json.str(item, "package"));
                }
                long quantity = Json.num(item, "quantity");
                double price = Json.dbl(pp[0], "price");
                totalItems++;
                totalQuantity += quantity;
                totalPrice += price * quantity;
                lines.add(Json.obj("package", Json.num(item, "package"), "quantity", quantity, "price", price, "note", Json.str(item, "note")));
                receipt.add(Json.obj("type", "text", "text", quantity + " x " + Json.str(pp[1], "title") + " " + Json.str(pp[0], "title")
                        + "  " + String.format("%.2f", price * quantity)));
            }
        }
        if (totalItems == 0) {
            return Json.obj("status", "error", "error", "empty order");
        }
        int id = ids.incrementAndGet();
        String payPage = "/pay/" + id;
        String qr = baseUrl() + "/web" + payPage;
        receipt.add(Json.obj("type", "text", "text", "Total EUR " + String.format("%.2f", totalPrice), "align", "right"));
        receipt.add(Json.obj("type", "qr", "text", qr));
        Map<String, Object> order = Json.obj("id", id, "created_at", now(), "updated_at", now(),
                "catalog_id", Json.num(catalogs.get(token), "catalog_id"), "total_items", totalItems,
                "total_price", Math.round(totalPrice * 100) / 100.0, "total_quantity", totalQuantity,
                "order_info", info == null ? "" : Json.write(info), "kiosk_id", 31,
                "order_business_note", Json.str(json, "data", "order", "business_note"), "print_status", "",
                "custom_info", Json.obj("pay_uri", payPage, "pay_uri_done", payPage + "/done"), "txn_id", "txn-" + id);
        Map<String, Object> kept = Json.obj("order", order, "items", lines, "paid", false, "print_statuses", new ArrayList<>(),
                "qr", qr, "print", Json.obj("mode", "thermal", "pages", List.of(receipt)));
        orders.put(id, kept);
        String phone = Json.str(info, "phone");
        if (!phone.isEmpty()) {
            profilesByPhone.put(phone, Json.obj("name", Json.str(info, "name"), "email", Json.str(info, "email"), "address", Json.str(info, "address")));
        }
        // a catalog with "payment": "web" (stand-in only) pays on the web page: no QR string
        boolean web = "web".equals(Json.str(catalogs.get(token), "payment"));
        return Json.obj("status", "success", "order", order, "payment", "", "pg", true, "clear_cart", true,
                "qr", web ? Json.obj() : Json.obj("qr_string", qr, "qr_line_1", "Scan to pay", "qr_line_2", "Total EUR " + String.format("%.2f", totalPrice), "qr_line_3", "Order #" + id),
                "print", kept.get("print"));
    }

    private Object getOrder(int id) {
        Map<String, Object> kept = orders.get(id);
        if (kept == null) {
            return Json.obj("status", "error", "error", "unknown order");
        }
        return Json.obj("status", "success", "order", kept.get("order"),
                "payment", Boolean.TRUE.equals(kept.get("paid")) ? "Payment Success" : "", "print", kept.get("print"), "clear_cart", true);
    }

    private Object paymentStatus(int id) {
        Map<String, Object> kept = orders.get(id);
        if (kept == null) {
            return Json.obj("status", "error", "error", "unknown order", "paid", false);
        }
        if (autoPay) {
            kept.put("paid", true);
        }
        boolean paid = Boolean.TRUE.equals(kept.get("paid"));
        return Json.obj("status", "success", "paid", paid, "payment", paid ? "Payment Success" : "", "order", kept.get("order"), "print", kept.get("print"));
    }

    /** Marks an order paid, as the payment page would. */
    public void markPaid(int orderId) {
        Map<String, Object> kept = orders.get(orderId);
        if (kept != null) {
            kept.put("paid", true);
        }
    }

    @SuppressWarnings("unchecked")
    private Object printStatus(Object json) {
        Map<String, Object> kept = orders.get((int) Json.num(json, "order_id"));
        if (kept == null) {
            return Json.obj("status", "error", "error", "unknown order");
        }
        ((List<Object>) kept.get("print_statuses")).add(Json.get(json, "data"));
        ((Map<String, Object>) kept.get("order")).put("print_status", Json.str(json, "data", "status"));
        return Json.obj("status", "success");
    }

    private Object cartVerify(Object json) {
        Map<Long, Object[]> packages = packagesOf(Json.str(json, "api_token"));
        List<Object> out = new ArrayList<>();
        List<Object> codes = new ArrayList<>();
        Object cart = Json.get(json, "data", "cart");
        if (cart instanceof List) {
            for (Object item : (List<?>) cart) {
                // a line's note is a valid package code when the stand-in gave it out for that package
                codes.add(Json.obj("id", Json.num(item, "id"), "note", Json.str(item, "note"),
                        "code", packageCodes.contains(Json.num(item, "id") + ":" + Json.str(item, "note"))));
                Object[] pp = packages.get(Json.num(item, "id"));
                if (pp != null) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    @SuppressWarnings("unchecked") Map<String, Object> pack = (Map<String, Object>) pp[0];
                    p.putAll(pack);
                    p.put("product", pp[1]);
                    out.add(p);
                }
            }
        }
        return Json.obj("status", "success", "packages", out, "cart", codes);
    }

    private Object orderUser(String phone) {
        Map<String, Object> profile = profilesByPhone.get(phone);
        return Json.obj("status", "success", "profile", Json.obj("order", Json.obj("profile", profile == null ? Json.obj() : profile)));
    }

    private Object packageCode(String packageId) {
        String code = "PKG-" + packageId + "-" + (1000 + random.nextInt(9000));
        packageCodes.add(packageId + ":" + code);
        return Json.obj("status", "success", "package_id", packageId, "code", code);
    }

    private Object codeGet(String key, String to) {
        String reference = key + "-" + ids.incrementAndGet();
        String code = String.valueOf(100000 + random.nextInt(900000));
        codesByReference.put(reference, code);
        lastCode = code;
        String masked = to.length() > 3 ? "*".repeat(to.length() - 3) + to.substring(to.length() - 3) : to;
        if (key.equals("otp")) {
            return Json.obj("status", "success", "otp", Json.obj("status", "success", "message", "Code sent to " + masked,
                    "reference_id", reference, "code_length", 6, "code_char", "0123456789"));
        }
        return Json.obj("status", "success", key, Json.obj("secret_masked", masked, "reference_id", reference, "code_length", 6));
    }

    private Object codeVerify(String key, Object json) {
        String reference = Json.str(json, "data", "reference_id");
        String code = Json.str(json, "data", "code");
        boolean ok = !code.isEmpty() && code.equals(codesByReference.get(reference));
        if (ok) {
            codesByReference.remove(reference);
        }
        Map<String, Object> result = Json.obj("status", ok ? "success" : "fail", "message", ok ? "Verified" : "Wrong code");
        result.put(key.equals("otp") ? "otp" : "profile", key.equals("otp") ? (ok ? code : "") : Json.obj());
        return Json.obj("status", "success", key, result);
    }

    // ------------------------------------------------------------------ files

    private void serveFile(HttpExchange ex, String name) throws IOException {
        record("file", ex.getRequestMethod(), "/files/" + name, null, new byte[0], ex.getRequestHeaders());
        byte[] data = cloudFiles.get(name);
        String type = "application/octet-stream";
        File file = new File(dataDir, "files/" + name);
        if (data == null && !name.contains("..") && file.isFile()) {
            data = Files.readAllBytes(file.toPath());
        }
        String lower = name.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp") || lower.endsWith(".gif")) {
            type = "image/png";
            if (data == null) {
                data = generated.computeIfAbsent(name, BackendStub::placeholderPng);
            }
        } else if (lower.endsWith(".mp4")) {
            type = "video/mp4";
        } else if (lower.endsWith(".pdf")) {
            type = "application/pdf";
        } else if (lower.endsWith(".zip")) {
            type = "application/zip";
        }
        if (data == null) {
            send(ex, 404, "application/json", Json.write(Json.obj("status", "error", "error", "no file " + name)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            int start = Integer.parseInt(m.group(1));
            int end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            if (start > end) {
                send(ex, 416, type, new byte[0]);
                return;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(data, start, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, data);
    }

    /** A small PNG whose colour and caption come from its name, e.g. "img/product-201-md.png". */
    static byte[] placeholderPng(String name) {
        int w = 320, h = 240;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(4, 4, w - 9, h - 9);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
        String caption = name.replaceAll("^.*/", "").replaceAll("\\.[a-z]+$", "");
        g.drawString(caption, 16, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ recording

    private Map<String, Object> record(String kind, String method, String path, Object json, byte[] body, Headers headers) {
        int id = seq.incrementAndGet();
        Map<String, Object> rec = Json.obj("id", id, "kind", kind, "method", method, "path", path, "time", now(),
                "body", json != null ? json : new String(body, StandardCharsets.UTF_8));
        if (headers.getFirst("Range") != null) {
            rec.put("range", headers.getFirst("Range"));
        }
        keep(rec);
        return rec;
    }

    /** Keeps a multipart request: its text fields under "fields", its files saved beside the record. */
    private Map<String, Object> recordMultipart(String kind, String method, String path, byte[] body, String contentType, Headers headers) throws IOException {
        int id = seq.incrementAndGet();
        Map<String, Object> fields = new LinkedHashMap<>();
        Map<String, Object> files = new LinkedHashMap<>();
        String boundary = contentType.replaceAll("^.*boundary=", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        File dir = new File(workDir, "received/" + id + "-" + kind);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (fileName.find()) {
                dir.mkdirs();
                File saved = new File(dir, name.group(1).replaceAll("[^A-Za-z0-9._-]", "_") + "-" + new File(fileName.group(1)).getName());
                Files.write(saved.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                files.put(name.group(1), saved.getAbsolutePath());
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> rec = Json.obj("id", id, "kind", kind, "method", method, "path", path, "time", now(),
                "fields", fields, "files", files);
        keep(rec);
        return rec;
    }

    private void keep(Map<String, Object> rec) {
        received.add(rec);
        if ("file".equals(rec.get("kind"))) {
            return;
        }
        try {
            Files.write(new File(workDir, "received/" + rec.get("id") + "-" + rec.get("kind") + ".json").toPath(),
                    Json.write(rec).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ helpers

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Fills the data files' placeholders: {{base}}, {{files}}, {{sha256:NAME}}, {{bytes:NAME}}. */
    private String render(String text) throws IOException {
        text = text.replace("{{base}}", baseUrl()).replace("{{files}}", baseUrl() + "/files");
        Matcher m = Pattern.compile("\\{\\{(sha256|bytes):([^}]+)}}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            byte[] data = Files.readAllBytes(new File(dataDir, "files/" + m.group(2)).toPath());
            m.appendReplacement(out, m.group(1).equals("sha256") ? sha256(data) : String.valueOf(data.length));
        }
        m.appendTail(out);
        return out.toString();
    }

    private void reply(HttpExchange ex, String kind, Object answer) throws IOException {
        replyText(ex, kind, Json.write(answer));
    }

    private void replyText(HttpExchange ex, String kind, String json) throws IOException {
        String override = replies.get(kind);
        if (override != null && replyDelay > 0) {
            try {
                Thread.sleep(replyDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        send(ex, 200, "application/json", (override != null ? override : json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
