// Replacement for the app's own server (its hosts are hidden strings and it cannot be reached): a small
// working server on 127.0.0.1 that serves the endpoints the app calls, on data it keeps. Compiled with
// the tests and the launcher, not into the app.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's server, replaced. Start it with {@link #startShared()} (one per JVM, on a free port) before
 * the app's class app.text.TextConstants loads: it sets the system properties "dragonmap.server"
 * (the URL that replaces the app's hosts) and "dragonmap.server.secret" (the key of the signed /time
 * request, made at random for this run).
 * <p>
 * Endpoints (paths under the server URL):
 * <ul>
 * <li>GET app/api/time — signed (X-Timestamp, X-Nonce, X-Signature = HMAC-SHA256 of
 * "GET\n/api/time\n" + timestamp + "\n" + nonce + "\n" + sha256("")); answers {"timestamp": "ms"} with the
 * server's clock; a bad signature, an old timestamp or a used nonce gets 401.</li>
 * <li>GET json/&lt;type&gt;.json — the online params kept for that type: {"data": {...}}; 404 when none.</li>
 * <li>GET or POST-form "" (the pay/user URL) with m/c/a: appuser changeGold (uid, gold), changeVIP (uid,
 * mode 1/0), delete (uid); alipay getToken (auth_code, gold), order (uid); weixin getToken (code, gold),
 * order (uid) — answers {"statusCode": 0, "data": user} or a non-zero statusCode.</li>
 * <li>POST-json api/v1/mobile {"phone"} — makes and keeps a 6-digit code (it can't send an SMS: read it
 * with {@link #getLastSmsCode(String)} or from the log line); GET api/v1/mobile?phone&amp;code&amp;gold — logs
 * in (the user is made on first login): {"status": {"code": 0}, "data": user}.</li>
 * <li>POST-json api/v1/login {timestamp, sign, token, user_id} — desktop login by QR code: sign =
 * md5(app signature + last 5 digits of the timestamp in seconds), checked with the server's time.</li>
 * <li>GET elevation?lat&amp;lng&amp;timestamp&amp;sign — signed as ApiClient.addSignedParams does (sign = md5(package +
 * app signature + last 5 digits of the timestamp)); the elevation interpolated from the samples kept with
 * {@link #putElevation}: {"results": [{"elevation": m, "location": {...}}]} (empty without samples).</li>
 * <li>POST-multipart api/v2/user/update (uid, nickname, signature, file?) — edits the profile, keeps the
 * avatar at user/&lt;uid&gt;/avatar_&lt;n&gt;.&lt;ext&gt;; answers {"statusCode":0, "data": user}.</li>
 * <li>POST-multipart uploadFile (filePath, file) and DELETE-multipart uploadFile (filePath, comma
 * separated) — keep and remove files; GET &lt;path&gt; — any kept file (user files, maps, images).</li>
 * <li>Tools (section "tools" below): GET api/tiangou/api.php — the next kept quote, plain text;
 * POST-form translate (text, sl, tl, op, timestamp, sign; signed) — the text translated with the kept
 * dictionary, plain text; GET zt/calculator2016/dist.php?chain=f,m — the relative-title calculator page;
 * GET share/zhifubaodaozhang/mp3/&lt;amount&gt;.mp3 — the "payment received" voice, an MP3 built for the
 * amount (404 for an amount that is not a number).</li>
 * <li>Books (section "book" below): m=book&amp;c=book on the pay/user URL — list, get (id), addDiscuss (type,
 * uid, tid, content, star 1-5), listDiscuss (type, tid, page, pageSize; newest first): {"statusCode":0,
 * "data": ...}. Test controls putBook(json), getDiscusses().</li>
 * </ul>
 */
public class DragonServer {

    public static final String PROPERTY_SERVER = "dragonmap.server";
    public static final String PROPERTY_SECRET = "dragonmap.server.secret";
    public static final String APP_PACKAGE = "com.dramenix.dragonmap";
    /** Signed requests may differ from the server's clock by this much. */
    public static final long SIGN_WINDOW_MILLIS = 5 * 60 * 1000L;
    /** SMS codes last this long. */
    public static final long SMS_CODE_MILLIS = 5 * 60 * 1000L;

    private static DragonServer shared;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String secret;
    private volatile String appSignature = "";
    private volatile long clockOffset;
    private volatile java.util.concurrent.CountDownLatch timeHold;

    // The data it keeps.
    private final Map<String, JsonObject> params = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> accountToUid = new ConcurrentHashMap<>();
    private final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> usedNonces = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Map<String, String> desktopLogins = new ConcurrentHashMap<>();
    private final List<double[]> elevations = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong ids = new AtomicLong(10000);

    private DragonServer(int port, String secret) throws IOException {
        this.secret = secret;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dragon-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server on port (0: a free one) with a random secret; it does not set the properties. */
    public static DragonServer start(int port) throws IOException {
        byte[] key = new byte[24];
        new SecureRandom().nextBytes(key);
        DragonServer server = new DragonServer(port, toHex(key));
        server.http.start();
        return server;
    }

    /**
     * The one server of this JVM: started on a free port on the first call, with the app's online
     * params seeded, and the two system properties set so the app talks to it.
     */
    public static synchronized DragonServer startShared() throws IOException {
        if (shared == null) {
            shared = start(0);
            shared.seed();
            System.setProperty(PROPERTY_SERVER, shared.getUrl());
            System.setProperty(PROPERTY_SECRET, shared.secret);
        }
        return shared;
    }

    /** The online params the app reads at start (OPManager): the version codes and the interstitial gap. */
    private void seed() {
        putParam(APP_PACKAGE, "hwAdVersionCode", 66);
        putParam(APP_PACKAGE, "onlineMapVersionCode", 0);
        putParam(APP_PACKAGE, "interAdGapTime", 60 * 1000);
        seedDiscover();
    }

    public static void main(String[] args) throws Exception {
        DragonServer server = args.length > 0 ? start(Integer.parseInt(args[0])) : startShared();
        if (args.length > 0) {
            server.seed();
        }
        System.out.println("DragonServer " + server.getUrl() + " secret " + server.getSecret());
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The URL that replaces the app's hosts, with its trailing slash. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public String getSecret() {
        return secret;
    }

    /** The app signature (Md5Util.appSignature) the signed requests are checked with; "" by default. */
    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature == null ? "" : appSignature;
    }

    /** Moves the server's clock (for a run that needs time to pass on the server). */
    public void setClockOffset(long millis) {
        clockOffset = millis;
    }

    public long serverTime() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Holds the answers to app/api/time until released (for a run where the server is slow); at most 20 s. */
    public void setTimeHeld(boolean held) {
        java.util.concurrent.CountDownLatch old = timeHold;
        timeHold = held ? new java.util.concurrent.CountDownLatch(1) : null;
        if (old != null) {
            old.countDown();
        }
    }

    // ---- data access for tests and the launcher ----

    public void putParam(String type, String key, Object value) {
        params.computeIfAbsent(type, t -> new JsonObject()).add(key, gson.toJsonTree(value));
    }

    public void removeParams(String type) {
        params.remove(type);
    }

    public JsonObject getParams(String type) {
        JsonObject data = params.get(type);
        return data == null ? null : data.deepCopy();
    }

    public void putFile(String path, byte[] data) {
        files.put(strip(path), data.clone());
    }

    public byte[] getFile(String path) {
        byte[] data = files.get(strip(path));
        return data == null ? null : data.clone();
    }

    public JsonObject getUser(String uid) {
        JsonObject user = users.get(uid);
        return user == null ? null : user.deepCopy();
    }

    /** The user that logged in with this phone number, or null. */
    public JsonObject getUserByPhone(String phone) {
        String uid = accountToUid.get("phone:" + phone);
        return uid == null ? null : getUser(uid);
    }

    /** The code last sent to this phone (the SMS that can't be sent), or null. */
    public String getLastSmsCode(String phone) {
        String[] entry = smsCodes.get(phone);
        return entry == null ? null : entry[0];
    }

    /** The user id logged in on the desktop with this QR token, or null. */
    public String getDesktopLogin(String token) {
        return desktopLogins.get(token);
    }

    /** Keeps one measured elevation (GCJ-02 lat/lng, metres) for the elevation endpoint. */
    public void putElevation(double lat, double lng, double meters) {
        elevations.add(new double[]{lat, lng, meters});
    }

    public List<JsonObject> getOrders() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            list.add(order.deepCopy());
        }
        return list;
    }

    /** "METHOD path" of every request served so far, oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- HTTP ----

    private static final class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private Reply json(int code, JsonElement body) {
        return new Reply(code, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private Reply text(int code, String body) {
        return new Reply(code, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            String path = strip(exchange.getRequestURI().getRawPath());
            requests.add(method + " " + path);
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            reply = route(exchange, method, path, query, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Reply discoverPage = discoverPage(method, path, query);
        if (discoverPage != null) {
            return discoverPage;
        }
        if (path.equals("app/api/time") && method.equals("GET")) {
            return time(exchange);
        }
        if (path.startsWith("json/") && path.endsWith(".json") && method.equals("GET")) {
            JsonObject data = params.get(path.substring(5, path.length() - 5));
            if (data == null) {
                return text(404, "no params");
            }
            JsonObject root = new JsonObject();
            root.add("data", data.deepCopy());
            return json(200, root);
        }
        if (path.isEmpty()) {
            Map<String, String> form = new LinkedHashMap<>(query);
            if (method.equals("POST")) {
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            return action(form);
        }
        if (path.equals("elevation") && method.equals("GET")) {
            return elevation(query);
        }
        if (path.equals("api/v1/mobile")) {
            return method.equals("POST") ? smsCode(body) : phoneLogin(query);
        }
        if (path.equals("api/v1/login") && method.equals("POST")) {
            return desktopLogin(body);
        }
        if (path.equals("api/v2/user/update") && method.equals("POST")) {
            return updateUser(Multipart.parse(body, Multipart.boundary(contentType)));
        }
        if (path.equals("uploadFile") && (method.equals("POST") || method.equals("DELETE"))) {
            return uploadOrDelete(method, Multipart.parse(body, Multipart.boundary(contentType)));
        }
        Reply tool = toolRoute(method, path, query, body);
        if (tool != null) {
            return tool;
        }
        if (method.equals("GET")) {
            byte[] data = files.get(URLDecoder.decode(path, "UTF-8"));
            if (data != null) {
                return new Reply(200, data, "application/octet-stream");
            }
        }
        return text(404, "not found: " + path);
    }

    private Reply time(HttpExchange exchange) throws Exception {
        java.util.concurrent.CountDownLatch hold = timeHold;
        if (hold != null) {
            hold.await(20, java.util.concurrent.TimeUnit.SECONDS);
        }
        String timestamp = exchange.getRequestHeaders().getFirst("X-Timestamp");
        String nonce = exchange.getRequestHeaders().getFirst("X-Nonce");
        String signature = exchange.getRequestHeaders().getFirst("X-Signature");
        if (timestamp == null || nonce == null || signature == null) {
            return text(401, "unsigned");
        }
        String stringToSign = "GET\n/api/time\n" + timestamp + "\n" + nonce + "\n" + sha256Hex("");
        if (!hmacSha256(secret, stringToSign).equals(signature)) {
            return text(401, "bad signature");
        }
        long ts;
        try {
            ts = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return text(401, "bad timestamp");
        }
        if (Math.abs(System.currentTimeMillis() - ts) > SIGN_WINDOW_MILLIS) {
            return text(401, "stale timestamp");
        }
        if (!usedNonces.add(nonce)) {
            return text(401, "nonce used");
        }
        JsonObject root = new JsonObject();
        root.addProperty("timestamp", String.valueOf(serverTime()));
        return json(200, root);
    }

    // ---- m/c/a actions of the pay/user URL ----

    private Reply action(Map<String, String> form) {
        String m = form.get("m");
        String a = form.get("a");
        if (m == null || a == null) {
            return result(400, "missing m/a", null);
        }
        if (m.equals("book")) {
            return bookAction(a, form);
        }
        switch (m + "/" + a) {
            case "appuser/changeGold": {
                JsonObject user = users.get(String.valueOf(form.get("uid")));
                if (user == null) {
                    return result(404, "no such user", null);
                }
                int gold;
                try {
                    gold = Integer.parseInt(form.get("gold"));
                } catch (Exception e) {
                    return result(400, "bad gold", null);
                }
                if (gold < 0) {
                    return result(400, "bad gold", null);
                }
                user.addProperty("gold", gold);
                return result(0, "ok", user);
            }
            case "appuser/changeVIP": {
                JsonObject user = users.get(String.valueOf(form.get("uid")));
                if (user == null) {
                    return result(404, "no such user", null);
                }
                user.addProperty("vip", "1".equals(form.get("mode")));
                for (JsonObject order : orders.values()) {
                    if (order.get("uid").getAsString().equals(form.get("uid")) && "created".equals(order.get("state").getAsString())) {
                        order.addProperty("state", "1".equals(form.get("mode")) ? "paid" : "cancelled");
                    }
                }
                return result(0, "ok", user);
            }
            case "appuser/delete": {
                JsonObject user = users.remove(String.valueOf(form.get("uid")));
                if (user == null) {
                    return result(404, "no such user", null);
                }
                accountToUid.values().removeIf(uid -> uid.equals(form.get("uid")));
                return result(0, "ok", null);
            }
            case "alipay/getToken":
                return thirdPartyLogin("alipay:" + form.get("auth_code"), form.get("gold"), form.get("auth_code"));
            case "weixin/getToken":
                return thirdPartyLogin("weixin:" + form.get("code"), form.get("gold"), form.get("code"));
            case "alipay/order": {
                JsonObject order = newOrder("alipay", form.get("uid"));
                if (order == null) {
                    return result(404, "no such user", null);
                }
                // The order string the Alipay SDK is handed.
                return text(200, "app_id=dragonmap&method=alipay.trade.app.pay&out_trade_no="
                        + order.get("id").getAsString() + "&subject=VIP&uid=" + order.get("uid").getAsString());
            }
            case "weixin/order": {
                JsonObject order = newOrder("weixin", form.get("uid"));
                if (order == null) {
                    return result(404, "no such user", null);
                }
                JsonObject root = new JsonObject();
                root.addProperty("statusCode", 0);
                root.addProperty("prepayId", "wx" + order.get("id").getAsString());
                return json(200, root);
            }
            default:
                return result(400, "unknown action " + m + "/" + a, null);
        }
    }

    private JsonObject newOrder(String channel, String uid) {
        if (uid == null || !users.containsKey(uid)) {
            return null;
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(ids.incrementAndGet()));
        order.addProperty("channel", channel);
        order.addProperty("uid", uid);
        order.addProperty("state", "created");
        order.addProperty("time", serverTime());
        orders.put(order.get("id").getAsString(), order);
        return order;
    }

    /** Alipay/WeChat: the code stands for the account; a new account gets the gold the app had. */
    private Reply thirdPartyLogin(String account, String gold, String code) {
        if (code == null || code.isEmpty()) {
            return result(400, "missing code", null);
        }
        JsonObject user = userFor(account, gold, null);
        return result(0, "ok", user);
    }

    private JsonObject userFor(String account, String gold, String name) {
        String uid = accountToUid.get(account);
        JsonObject user = uid == null ? null : users.get(uid);
        if (user == null) {
            uid = String.valueOf(ids.incrementAndGet());
            user = new JsonObject();
            user.addProperty("id", uid);
            user.addProperty("uid", uid);
            user.addProperty("name", name != null ? name : "用户" + uid);
            user.addProperty("img", "");
            int g = 0;
            try {
                g = Math.max(0, Integer.parseInt(gold));
            } catch (Exception ignored) {
            }
            user.addProperty("gold", g);
            user.addProperty("signature", "");
            user.addProperty("vip", false);
            users.put(uid, user);
            accountToUid.put(account, uid);
        }
        return user;
    }

    private Reply result(int statusCode, String message, JsonObject data) {
        JsonObject root = new JsonObject();
        root.addProperty("statusCode", statusCode);
        root.addProperty("message", message);
        if (data != null) {
            root.add("data", data.deepCopy());
        }
        return json(statusCode == 0 ? 200 : 400, root);
    }

    private Reply status(int code, String msg, JsonObject data) {
        JsonObject root = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("msg", msg);
        root.add("status", status);
        root.addProperty("statusCode", code);
        root.add("data", data == null ? new JsonObject() : data.deepCopy());
        return json(200, root);
    }

    // ---- phone login ----

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private Reply smsCode(byte[] body) {
        String phone = null;
        try {
            phone = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("phone").getAsString();
        } catch (Exception ignored) {
        }
        if (!isPhone(phone)) {
            return status(1, "invalid phone", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, String.valueOf(serverTime() + SMS_CODE_MILLIS)});
        System.out.println("[DragonServer] SMS code for " + phone + ": " + code);
        return status(0, "ok", null);
    }

    private Reply phoneLogin(Map<String, String> query) {
        String phone = query.get("phone");
        String code = query.get("code");
        if (!isPhone(phone)) {
            return status(1, "invalid phone", null);
        }
        String[] entry = smsCodes.get(phone);
        if (entry == null || code == null || !entry[0].equals(code)) {
            return status(2, "wrong code", null);
        }
        if (serverTime() > Long.parseLong(entry[1])) {
            smsCodes.remove(phone);
            return status(3, "code expired", null);
        }
        smsCodes.remove(phone);
        JsonObject user = userFor("phone:" + phone, query.get("gold"), phone.substring(0, 3) + "****" + phone.substring(7));
        return status(0, "ok", user);
    }

    // ---- desktop login ----

    private Reply desktopLogin(byte[] body) throws Exception {
        JsonObject req;
        try {
            req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return status(400, "bad request", null);
        }
        String timestamp = req.has("timestamp") ? req.get("timestamp").getAsString() : "";
        String sign = req.has("sign") ? req.get("sign").getAsString() : "";
        String token = req.has("token") ? req.get("token").getAsString() : "";
        String uid = req.has("user_id") ? req.get("user_id").getAsString() : "";
        if (!checkSign(timestamp, sign, "")) {
            return status(401, "bad sign", null);
        }
        JsonObject user = users.get(uid);
        if (user == null) {
            return status(404, "no such user", null);
        }
        if (token.isEmpty()) {
            return status(400, "no token", null);
        }
        desktopLogins.put(token, uid);
        // PCFragment counts an answer containing "OK" as a desktop logged in.
        return status(0, "OK", user);
    }

    /** sign = md5(prefix + app signature + last 5 digits of the timestamp in seconds), near the server's time. */
    private boolean checkSign(String timestampSeconds, String sign, String prefix) throws Exception {
        long seconds;
        try {
            seconds = Long.parseLong(timestampSeconds);
        } catch (NumberFormatException e) {
            return false;
        }
        if (Math.abs(serverTime() - seconds * 1000) > SIGN_WINDOW_MILLIS || timestampSeconds.length() < 5) {
            return false;
        }
        String expected = md5(prefix + appSignature + timestampSeconds.substring(timestampSeconds.length() - 5));
        return expected.equals(sign);
    }

    /** For the endpoints that take ApiClient.addSignedParams' timestamp and sign. */
    public boolean checkSignedParams(Map<String, String> params) throws Exception {
        return checkSign(String.valueOf(params.get("timestamp")), String.valueOf(params.get("sign")), APP_PACKAGE);
    }

    // ---- elevation ----

    /**
     * Signed (ApiClient.addSignedParams). The elevation at lat/lng, interpolated (inverse distance
     * weighting) from the kept samples within 0.05 degrees; no sample there gives an empty list.
     */
    private Reply elevation(Map<String, String> query) throws Exception {
        if (!checkSignedParams(query)) {
            return result(401, "bad sign", null);
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lng = Double.parseDouble(query.get("lng"));
        } catch (Exception e) {
            return result(400, "bad lat/lng", null);
        }
        double weights = 0;
        double sum = 0;
        Double exact = null;
        synchronized (elevations) {
            for (double[] sample : elevations) {
                double d = Math.hypot(sample[0] - lat, sample[1] - lng);
                if (d > 0.05) {
                    continue;
                }
                if (d < 1e-9) {
                    exact = sample[2];
                    break;
                }
                weights += 1 / (d * d);
                sum += sample[2] / (d * d);
            }
        }
        JsonObject root = new JsonObject();
        com.google.gson.JsonArray results = new com.google.gson.JsonArray();
        if (exact != null || weights > 0) {
            JsonObject item = new JsonObject();
            item.addProperty("elevation", exact != null ? exact : sum / weights);
            JsonObject location = new JsonObject();
            location.addProperty("lat", lat);
            location.addProperty("lng", lng);
            item.add("location", location);
            results.add(item);
        }
        root.addProperty("statusCode", 0);
        root.addProperty("status", results.size() > 0 ? "OK" : "NO_DATA");
        root.add("results", results);
        return json(200, root);
    }

    // ---- profile and files ----

    private Reply updateUser(List<Multipart.Part> parts) {
        Map<String, String> fields = new LinkedHashMap<>();
        Multipart.Part file = null;
        for (Multipart.Part part : parts) {
            if (part.fileName != null) {
                file = part;
            } else {
                fields.put(part.name, part.text());
            }
        }
        JsonObject user = users.get(String.valueOf(fields.get("uid")));
        if (user == null) {
            return result(404, "no such user", null);
        }
        if (isBlank(fields.get("nickname")) || isBlank(fields.get("signature"))) {
            return result(400, "nickname and signature are needed", null);
        }
        user.addProperty("name", fields.get("nickname"));
        user.addProperty("signature", fields.get("signature"));
        if (file != null) {
            String ext = file.fileName.contains(".") ? file.fileName.substring(file.fileName.lastIndexOf('.')) : "";
            String path = "user/" + user.get("uid").getAsString() + "/avatar_" + ids.incrementAndGet() + ext;
            files.put(path, file.data);
            user.addProperty("img", getUrl() + path);
        }
        return result(0, "ok", user);
    }

    private Reply uploadOrDelete(String method, List<Multipart.Part> parts) {
        String filePath = null;
        Multipart.Part file = null;
        for (Multipart.Part part : parts) {
            if ("filePath".equals(part.name)) {
                filePath = part.text();
            } else if (part.fileName != null) {
                file = part;
            }
        }
        if (isBlank(filePath)) {
            return result(400, "no filePath", null);
        }
        if (method.equals("DELETE")) {
            int removed = 0;
            for (String path : filePath.split(",")) {
                if (files.remove(strip(path.trim())) != null) {
                    removed++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("removed", removed);
            return result(0, "ok", data);
        }
        if (file == null) {
            return result(400, "no file", null);
        }
        files.put(strip(filePath), file.data);
        JsonObject data = new JsonObject();
        data.addProperty("url", getUrl() + strip(filePath));
        data.addProperty("size", file.data.length);
        return result(0, "ok", data);
    }

    // ==== tools (ui/discover/tool): quote of the day, translation, relative titles, payment voice ====
    // The endpoints of the tools hub's web tools, with the data they keep. Reached from route() through
    // toolRoute(); nothing else in this file depends on them.

    /** The quotes of api/tiangou/api.php, served one after another, round and round. */
    private final List<String> quotes = new ArrayList<>(java.util.Arrays.asList(
            "你说今天很忙，我就把想说的话都存进了备忘录。\n备忘录快满了，你还在忙。",
            "天气预报说今天有雨，我带了两把伞。\n一把给你，一把等你。",
            "你回了我一个“哦”，我读了十遍，\n觉得语气还挺温柔。",
            "我在你楼下等了一个小时，你说下次吧。\n好的，下次我早点来。",
            "你说想吃城南那家的包子，我排队买了回来，\n你已经吃过早饭了。",
            "今天路过你说过的那家店，没有进去，\n怕一个人吃完，就没有理由再约你了。",
            "你说晚安的时候，我的一天才算结束。"));
    private final AtomicLong quoteTurn = new AtomicLong();

    /** zh-cn, en, ja: the words and phrases the translate endpoint knows. */
    private static final String[][] DICTIONARY = {
            {"你好", "hello", "こんにちは"}, {"谢谢", "thank you", "ありがとう"}, {"再见", "goodbye", "さようなら"},
            {"早上好", "good morning", "おはよう"}, {"晚安", "good night", "おやすみ"}, {"我", "I", "私"},
            {"你", "you", "あなた"}, {"爱", "love", "愛"}, {"中国", "China", "中国"}, {"北京", "Beijing", "北京"},
            {"世界", "world", "世界"}, {"地图", "map", "地図"}, {"朋友", "friend", "友達"}, {"旅行", "travel", "旅行"},
            {"城市", "city", "都市"}, {"山", "mountain", "山"}, {"河", "river", "川"}, {"今天", "today", "今日"},
            {"指南针", "compass", "コンパス"}, {"海拔", "altitude", "標高"}};
    private static final List<String> LANGUAGES = java.util.Arrays.asList("zh-cn", "en", "ja");

    /** The relative calculator's keys: code, key label, the word for it in the chain. */
    private static final String[][] RELATION_KEYS = {{"f", "父", "爸爸"}, {"m", "母", "妈妈"}, {"h", "夫", "老公"},
            {"w", "妻", "老婆"}, {"ob", "兄", "哥哥"}, {"lb", "弟", "弟弟"}, {"os", "姐", "姐姐"}, {"ls", "妹", "妹妹"},
            {"s", "子", "儿子"}, {"d", "女", "女儿"}};
    /** What to call the relative at the end of a chain. */
    private static final String[][] RELATIVE_TITLES = {{"f", "爸爸"}, {"m", "妈妈"}, {"h", "老公"}, {"w", "老婆"},
            {"ob", "哥哥"}, {"lb", "弟弟"}, {"os", "姐姐"}, {"ls", "妹妹"}, {"s", "儿子"}, {"d", "女儿"},
            {"f,f", "爷爷"}, {"f,m", "奶奶"}, {"m,f", "外公"}, {"m,m", "外婆"}, {"f,w", "妈妈"}, {"m,h", "爸爸"},
            {"f,ob", "伯父"}, {"f,lb", "叔叔"}, {"f,os", "姑妈"}, {"f,ls", "姑妈"}, {"m,ob", "舅舅"}, {"m,lb", "舅舅"},
            {"m,os", "姨妈"}, {"m,ls", "姨妈"}, {"ob,w", "嫂子"}, {"lb,w", "弟媳"}, {"os,h", "姐夫"}, {"ls,h", "妹夫"},
            {"s,w", "儿媳"}, {"d,h", "女婿"}, {"s,s", "孙子"}, {"s,d", "孙女"}, {"d,s", "外孙"}, {"d,d", "外孙女"},
            {"h,f", "公公"}, {"h,m", "婆婆"}, {"w,f", "岳父"}, {"w,m", "岳母"}, {"f,f,f", "曾祖父"}, {"f,f,m", "曾祖母"},
            {"f,ob,s", "堂哥"}, {"f,lb,s", "堂弟"}, {"m,ob,s", "表哥"}, {"m,lb,s", "表弟"}, {"f,ob,w", "伯母"},
            {"f,lb,w", "婶婶"}, {"m,ob,w", "舅妈"}, {"m,lb,w", "舅妈"}, {"f,os,h", "姑父"}, {"m,os,h", "姨父"}};

    /** The quotes api/tiangou/api.php serves, in turn. */
    public List<String> getQuotes() {
        return new ArrayList<>(quotes);
    }

    private Reply toolRoute(String method, String path, Map<String, String> query, byte[] body) throws Exception {
        if (path.equals("api/tiangou/api.php") && method.equals("GET")) {
            return text(200, quotes.get((int) (quoteTurn.getAndIncrement() % quotes.size())));
        }
        if (path.equals("translate") && method.equals("POST")) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            if (!checkSignedParams(form)) {
                return text(401, "bad sign");
            }
            String result = translate(form.get("text"), form.get("sl"), form.get("tl"));
            return result == null ? text(400, "暂不支持该语言") : text(200, result);
        }
        if (path.equals("zt/calculator2016/dist.php") && method.equals("GET")) {
            return new Reply(200, relativePage(query.get("chain")).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
        String voice = "share/zhifubaodaozhang/mp3/";
        if (path.startsWith(voice) && path.endsWith(".mp3") && method.equals("GET")) {
            byte[] mp3 = paymentVoice(URLDecoder.decode(path.substring(voice.length(), path.length() - 4), "UTF-8"));
            return mp3 == null ? text(404, "no voice for this amount") : new Reply(200, mp3, "audio/mpeg");
        }
        return null;
    }

    /**
     * The text in tl, from sl ("auto": Chinese, Japanese or English by its letters): a whole phrase
     * the dictionary knows, else the longest known words from left to right (unknown ones kept as
     * they are). Null for a language the dictionary lacks.
     */
    static String translate(String text, String sl, String tl) {
        if (text == null || sl == null || tl == null) {
            return null;
        }
        if (sl.equals("auto")) {
            sl = text.matches("(?s).*[\\u3040-\\u30ff].*") ? "ja" : text.matches("(?s).*[\\u4e00-\\u9fff].*") ? "zh-cn" : "en";
        }
        int from = LANGUAGES.indexOf(sl);
        int to = LANGUAGES.indexOf(tl);
        if (from < 0 || to < 0) {
            return null;
        }
        String phrase = text.trim().replaceAll("[.!?。！？]+$", "");
        for (String[] entry : DICTIONARY) {
            if (entry[from].equalsIgnoreCase(phrase)) {
                return entry[to];
            }
        }
        boolean words = sl.equals("en");
        List<String> tokens = new ArrayList<>();
        if (words) {
            tokens.addAll(java.util.Arrays.asList(phrase.split("\\s+")));
        } else {
            for (int i = 0; i < phrase.length(); i++) {
                tokens.add(phrase.substring(i, i + 1));
            }
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tokens.size(); ) {
            String found = null;
            int length = 0;
            for (int n = tokens.size() - i; n > 0 && found == null; n--) {
                String piece = String.join(words ? " " : "", tokens.subList(i, i + n));
                for (String[] entry : DICTIONARY) {
                    if (entry[from].equalsIgnoreCase(piece)) {
                        found = entry[to];
                        length = n;
                        break;
                    }
                }
            }
            out.add(found != null ? found : tokens.get(i));
            i += found != null ? length : 1;
        }
        return String.join(tl.equals("en") ? " " : "", out);
    }

    /**
     * The calculator page for a chain of relations ("f,m": my father's mother): the chain, what to
     * call that relative (or, when the table has no title, an element of class cal__a), and a key
     * for each relation. The app hides divs 0 and 4 and rewrites cal__a's parent.
     */
    static String relativePage(String chain) {
        List<String> codes = new ArrayList<>();
        StringBuilder said = new StringBuilder("我");
        if (chain != null && !chain.isEmpty()) {
            for (String code : chain.split(",")) {
                String word = null;
                for (String[] key : RELATION_KEYS) {
                    if (key[0].equals(code)) {
                        word = key[2];
                    }
                }
                if (word == null) {
                    codes.clear();
                    said = new StringBuilder("我");
                    break;
                }
                codes.add(code);
                said.append("的").append(word);
            }
        }
        String joined = String.join(",", codes);
        String title = codes.isEmpty() ? "我" : null;
        for (String[] entry : RELATIVE_TITLES) {
            if (entry[0].equals(joined)) {
                title = entry[1];
            }
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>亲戚称呼计算器</title></head><body>"
                + "<div id=\"app\"><div class=\"top\">亲戚称呼计算器</div><div class=\"screen\"><div class=\"chain\">")
                .append(said).append("</div><div class=\"result\">");
        html.append(title != null ? title : "<p><a class=\"cal__a\" href=\"?\">关系太远，算不出来</a></p>");
        html.append("</div></div><div class=\"tip\">点下面的关系一步步往外数</div><div class=\"keys\">");
        for (String[] key : RELATION_KEYS) {
            html.append("<a href=\"?chain=").append(joined.isEmpty() ? key[0] : joined + "," + key[0]).append("\">")
                    .append(key[1]).append("</a> ");
        }
        String back = codes.isEmpty() ? "" : String.join(",", codes.subList(0, codes.size() - 1));
        html.append("<a href=\"?chain=").append(back).append("\">回退</a> <a href=\"?\">清空</a></div></div></body></html>");
        return html.toString();
    }

    /** "1200.50" read in Chinese ("一千二百点五"); null when it is not an amount (0.01 to 99999999.99). */
    static String readAmount(String amount) {
        if (amount == null || !amount.matches("\\d{1,8}(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
            return null;
        }
        String[] parts = amount.split("\\.");
        long n = Long.parseLong(parts[0]);
        StringBuilder out = new StringBuilder();
        if (n == 0) {
            out.append("零");
        } else {
            if (n >= 10000) {
                out.append(readSection(n / 10000)).append("万");
                if (n % 10000 > 0 && n % 10000 < 1000) {
                    out.append("零");
                }
            }
            out.append(readSection(n % 10000));
            if (out.indexOf("一十") == 0) {
                out.deleteCharAt(0);
            }
        }
        String decimals = parts.length > 1 ? parts[1].replaceAll("0+$", "") : "";
        if (!decimals.isEmpty()) {
            out.append("点");
            for (char c : decimals.toCharArray()) {
                out.append("零一二三四五六七八九".charAt(c - '0'));
            }
        }
        return out.toString();
    }

    private static String readSection(long n) {
        StringBuilder out = new StringBuilder();
        boolean zero = false;
        int[] tens = {1000, 100, 10, 1};
        for (int i = 0; i < 4; i++) {
            int digit = (int) (n / tens[i] % 10);
            if (digit == 0) {
                zero = out.length() > 0;
                continue;
            }
            if (zero) {
                out.append("零");
                zero = false;
            }
            out.append("零一二三四五六七八九".charAt(digit)).append(i < 3 ? "千百十".charAt(i) : "");
        }
        return out.toString();
    }

    /**
     * The voice for an amount, as an MP3 this server builds: an ID3v2.4 tag whose title is the
     * sentence ("支付宝到账一千元") and a quarter second of MPEG-1 layer III audio for each of its
     * syllables. It can't speak: the frames are silent. Null when the amount is not a number.
     */
    static byte[] paymentVoice(String amount) throws IOException {
        String reading = readAmount(amount);
        if (reading == null) {
            return null;
        }
        String sentence = "支付宝到账" + reading + "元";
        byte[] text = sentence.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'I', 'D', '3', 4, 0, 0});
        out.write(syncsafe(10 + 1 + text.length));
        out.write("TIT2".getBytes(StandardCharsets.US_ASCII));
        out.write(syncsafe(1 + text.length));
        out.write(new byte[]{0, 0, 3});
        out.write(text);
        // 128 kbit/s, 44.1 kHz, mono, no padding: 417 bytes and 1152 samples a frame; zero side
        // information and main data decode to silence.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        int frames = (int) Math.ceil(sentence.length() * 0.25 * 44100 / 1152);
        for (int i = 0; i < frames; i++) {
            out.write(frame);
        }
        return out.toByteArray();
    }

    private static byte[] syncsafe(int size) {
        return new byte[]{(byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)};
    }

    // ==== end tools ====

    // ---- helpers ----

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String strip(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(key, value);
        }
        return map;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String sha256Hex(String value) throws Exception {
        return toHex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5(String value) throws Exception {
        return toHex(MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8)));
    }

    static String hmacSha256(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    // ---- discover (area: discover): the online map library, travel guides and the web map pages ----

    /** Titles of the guide PDFs of the app's guide catalogue (asset ly_guide.dat), by file name. */
    private static final String[][] DISCOVER_GUIDES = {
            {"beijing_1", "Beijing travel guide"}, {"beijing_2", "Forbidden City guide"},
            {"xian_1", "Xi'an travel guide"}, {"hangzhou_1", "Hangzhou West Lake guide"},
            {"tokyo_1", "Tokyo travel guide"}, {"singapore_1", "Singapore travel guide"}};

    /**
     * A small working data set for the Discover tab, made here: the map library map/online_map.json
     * (two categories, four maps, their images and thumbnails as PNG) and the guide PDFs ly/*.pdf with
     * their thumbnails ly/*.jpg. Tests may put their own files over these.
     */
    private void seedDiscover() {
        String[][] maps = {
                // category id, category title, map id, title, file, colour of land, free
                {"c_world", "世界地图", "m_world_terrain", "世界地形图", "world_terrain", "4c9a3c", "false"},
                {"c_world", "世界地图", "m_world_political", "世界政区图", "world_political", "e0a040", "true"},
                {"c_china", "中国地图", "m_china_terrain", "中国地形图", "china_terrain", "8c6a3c", "false"},
                {"c_china", "中国地图", "m_beijing_city", "北京城区图", "beijing_city", "b04040", "false"}};
        Map<String, com.google.gson.JsonArray> categories = new LinkedHashMap<>();
        Map<String, String> categoryTitles = new LinkedHashMap<>();
        for (int i = 0; i < maps.length; i++) {
            String[] m = maps[i];
            int land = Integer.parseInt(m[5], 16);
            byte[] image = discoverMapImage(640, 400, land, i);
            putFile("map/" + m[4] + ".png", image);
            putFile("map/" + m[4] + "_s.png", discoverMapImage(120, 75, land, i));
            JsonObject map = new JsonObject();
            map.addProperty("id", m[2]);
            map.addProperty("title", m[3]);
            map.addProperty("url", "map/" + m[4] + ".png");
            map.addProperty("thumbnail", "map/" + m[4] + "_s.png");
            map.addProperty("size", image.length);
            map.addProperty("updateDate", 1700000000000L + i * 86400000L);
            map.addProperty("summary", m[3] + "，由示例数据生成。\\n可缩放查看，下载后保存到相册。");
            map.addProperty("isFree", Boolean.parseBoolean(m[6]));
            categories.computeIfAbsent(m[0], k -> new com.google.gson.JsonArray()).add(map);
            categoryTitles.put(m[0], m[1]);
        }
        com.google.gson.JsonArray fileList = new com.google.gson.JsonArray();
        for (Map.Entry<String, com.google.gson.JsonArray> entry : categories.entrySet()) {
            JsonObject category = new JsonObject();
            category.addProperty("id", entry.getKey());
            category.addProperty("title", categoryTitles.get(entry.getKey()));
            category.addProperty("isDir", true);
            category.add("fileList", entry.getValue());
            fileList.add(category);
        }
        JsonObject library = new JsonObject();
        library.add("fileList", fileList);
        putFile("map/online_map.json", gson.toJson(library).getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < DISCOVER_GUIDES.length; i++) {
            putFile("ly/" + DISCOVER_GUIDES[i][0] + ".pdf", discoverPdf(DISCOVER_GUIDES[i][1]));
            putFile("ly/" + DISCOVER_GUIDES[i][0] + ".jpg", discoverMapImage(120, 160, 0x3c7ab0, i));
        }
    }

    /**
     * The web map pages: "panorama" (street view, the map layer or with location the street-view
     * layer) and the planet globe ("" with imgLevel), both signed like the elevation request; a bad
     * sign gets 401. Other requests: null.
     */
    private Reply discoverPage(String method, String path, Map<String, String> query) throws Exception {
        boolean panorama = path.equals("panorama");
        if (!method.equals("GET") || !(panorama || (path.isEmpty() && query.containsKey("imgLevel")))) {
            return null;
        }
        if (!checkSignedParams(query)) {
            return text(401, "bad sign");
        }
        String layer = panorama ? (query.containsKey("location") ? "street view" : "street view map")
                : "planet, image level " + query.get("imgLevel");
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'>"
                + "<meta name='viewport' content='width=device-width'></head>"
                + "<body style='margin:0;background:#1d3b5a;color:#fff;font:14px sans-serif'>"
                + "<div id='map' style='height:100vh' onclick='tap()'>" + layer + "<p id='c'></p></div><script>"
                + "var lat=39.9087,lng=116.3975,zoom=10,pano=true;"
                + "function bridge(){return window.jsObj||{onMapMove:function(){},clickMap:function(){},isPano:function(){}};}"
                + "function show(){document.getElementById('c').textContent=lat.toFixed(5)+','+lng.toFixed(5)+' z'+zoom;"
                + "bridge().onMapMove(lat,lng);}"
                + "function locate(a,b){lat=a;lng=b;show();}function zoomIn(){zoom++;show();}function zoomOut(){zoom--;show();}"
                + "function setPanoVisible(v){pano=v;}function tap(){if(pano){bridge().clickMap(lat,lng);}}"
                + "function getPano(a,b){lat=a;lng=b;bridge().isPano(true);show();}function cleanPano(){show();}"
                + "function setRotate(d){document.getElementById('map').style.transform='rotate('+d+'deg)';}"
                + "show();</script></body></html>";
        return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** A PNG map picture: sea, a grid and a few patches of land in the given colour. */
    private static byte[] discoverMapImage(int width, int height, int land, int seed) {
        java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int rgb = 0x3a78c2;
                for (int k = 0; k < 3; k++) {
                    double cx = width * (0.2 + 0.3 * k), cy = height * (0.35 + 0.15 * ((k + seed) % 3));
                    double dx = (x - cx) / (width * 0.16), dy = (y - cy) / (height * 0.22);
                    if (dx * dx + dy * dy < 1) {
                        rgb = land;
                    }
                }
                if (x % 40 == 0 || y % 40 == 0) {
                    rgb = 0xdddddd;
                }
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.write(0x89);
        png.write("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1), 0, 7);
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        discoverChunk(png, "IHDR", header.array());
        java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream out = new java.util.zip.DeflaterOutputStream(packed)) {
            raw.writeTo(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        discoverChunk(png, "IDAT", packed.toByteArray());
        discoverChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void discoverChunk(java.io.ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(data.length >>> 24);
        png.write(data.length >>> 16 & 0xff);
        png.write(data.length >>> 8 & 0xff);
        png.write(data.length & 0xff);
        png.write(typeBytes, 0, 4);
        png.write(data, 0, data.length);
        long c = crc.getValue();
        png.write((int) (c >>> 24));
        png.write((int) (c >>> 16 & 0xff));
        png.write((int) (c >>> 8 & 0xff));
        png.write((int) (c & 0xff));
    }

    /** A one-page PDF (A5) with the title and a line of text. */
    private static byte[] discoverPdf(String title) {
        String text = "BT /F1 20 Tf 40 520 Td (" + title + ") Tj 0 -30 Td /F1 12 Tf (A sample guide of the Discover tab.) Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
    // ---- end of discover ----

    // ==== book (area older-screens): books, their topics and ratings (ui/book) ====
    // m=book&c=book on the pay/user URL: list (every kept book), get (id), addDiscuss (type, uid, tid,
    // content, star: kept with the user's name, face and VIP state), listDiscuss (type, tid, page from 1,
    // pageSize: newest first). Reached from action(); nothing else in this file depends on it.

    private final Map<Integer, JsonObject> books = new ConcurrentHashMap<>();
    private final List<JsonObject> discusses = Collections.synchronizedList(new ArrayList<>());

    /** Keeps a book ({"id", "title", "price", "topic": [{"id", "title", "url"}]...}) for list and get. */
    public void putBook(String bookJson) {
        JsonObject book = JsonParser.parseString(bookJson).getAsJsonObject();
        books.put(book.get("id").getAsInt(), book);
    }

    /** The kept ratings, oldest first. */
    public List<JsonObject> getDiscusses() {
        synchronized (discusses) {
            return new ArrayList<>(discusses);
        }
    }

    private Reply bookAction(String a, Map<String, String> form) {
        switch (a) {
            case "list": {
                com.google.gson.JsonArray data = new com.google.gson.JsonArray();
                books.keySet().stream().sorted().forEach(id -> data.add(books.get(id).deepCopy()));
                return listResult(data);
            }
            case "get": {
                JsonObject book = books.get(intOr(form.get("id"), -1));
                return book == null ? result(404, "no such book", null) : result(0, "ok", book);
            }
            case "addDiscuss": {
                JsonObject user = users.get(String.valueOf(form.get("uid")));
                if (user == null) {
                    return result(404, "no such user", null);
                }
                int star = intOr(form.get("star"), 0);
                String content = form.get("content") == null ? "" : form.get("content").trim();
                if (star < 1 || star > 5 || content.isEmpty()) {
                    return result(400, "bad star or content", null);
                }
                JsonObject discuss = new JsonObject();
                discuss.addProperty("type", intOr(form.get("type"), 0));
                discuss.addProperty("tid", intOr(form.get("tid"), 0));
                discuss.addProperty("uid", user.get("uid").getAsString());
                discuss.addProperty("name", user.get("name").getAsString());
                discuss.addProperty("img", user.get("img").getAsString());
                discuss.addProperty("vip", user.get("vip").getAsBoolean());
                discuss.addProperty("content", content);
                discuss.addProperty("star", star);
                discuss.addProperty("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                        .format(new java.util.Date(serverTime())));
                discusses.add(discuss);
                return result(0, "ok", discuss);
            }
            case "listDiscuss": {
                int type = intOr(form.get("type"), 0);
                int tid = intOr(form.get("tid"), 0);
                int page = intOr(form.get("page"), 1);
                int pageSize = intOr(form.get("pageSize"), 30);
                if (page < 1 || pageSize < 1) {
                    return result(400, "bad page", null);
                }
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject discuss : getDiscusses()) {
                    if (discuss.get("type").getAsInt() == type && discuss.get("tid").getAsInt() == tid) {
                        found.add(0, discuss);
                    }
                }
                com.google.gson.JsonArray data = new com.google.gson.JsonArray();
                for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
                    data.add(found.get(i).deepCopy());
                }
                return listResult(data);
            }
            default:
                return result(400, "unknown action book/" + a, null);
        }
    }

    private Reply listResult(com.google.gson.JsonArray data) {
        JsonObject root = new JsonObject();
        root.addProperty("statusCode", 0);
        root.addProperty("message", "ok");
        root.add("data", data);
        return json(200, root);
    }

    private static int intOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }
    // ==== end book ====
}
