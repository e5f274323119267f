// Stand-in for the FriggaTrack backend (the real one cannot be had here): the /api endpoints that the app
// calls, answered from Store in the app's {code, data, message} envelope, plus the uploaded files and the
// PDF reports (made with OpenPDF) that its answers link to. JDK HttpServer on the loopback address.
package com.dorrovia.friggatrack.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** The signing salt literal used by DeviceModelImpl (hs = md5(deviceId + SALT), code = md5(time + SALT)). */
    static final String SALT = "YOUR_SIGN_SALT";
    private static final Gson GSON = new Gson();
    private static final long MIN = Store.MIN;

    public final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    static class Route {
        String method;
        String[] parts;
        boolean auth;
        Handler handler;
    }

    static class Req {
        HttpExchange ex;
        Map<String, String> path = new HashMap<>(), query = new HashMap<>();
        byte[] body;
        Store.Account account;

        String p(String k) {
            return path.get(k);
        }

        String q(String k) {
            return query.get(k);
        }

        Long ql(String k) {
            String v = query.get(k);
            return v == null || v.isEmpty() ? null : Long.valueOf(v);
        }

        int qi(String k, int def) {
            String v = query.get(k);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        }
    }

    private StubServer(int port) throws IOException {
        store.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        on("POST", "/api/wap/user/login", false, this::login);
        on("POST", "/api/users/logout", true, r -> {
            store.tokens.remove(r.ex.getRequestHeaders().getFirst("Authorization"));
            return new JsonObject();
        });
        on("POST", "/api/wap/user/forgetPassword", false, this::forgetPassword);
        on("GET", "/api/wap/update/check", false, r -> store.version.deepCopy());
        on("GET", "/api/wap/device/getDevices", true, this::getDevices);
        on("GET", "/api/wap/device/getCargos", true, this::getCargos);
        on("GET", "/api/wap/device/queryChart", false, this::queryChart);
        on("GET", "/api/wap/device/queryReports", true, this::queryReports);
        on("POST", "/api/wap/device/addDevice", true, this::addDevice);
        on("POST", "/api/wap/device/delDevice", true, this::delDevice);
        on("GET", "/api/wap/device/queryMessage", false, this::queryMessage);
        on("GET", "/api/wap/device/queryRoute", false, this::queryRoute);
        on("GET", "/api/wap/device/getProductModel", true, this::getProductModel);
        on("GET", "/api/wap/device/getMessages", true, this::getMessages);
        on("GET", "/api/wap/device/:deviceId/queryPublicDetail", false, this::queryPublicDetail);
        on("GET", "/api/wap/device/:deviceId/queryDetail", true, this::queryDetail);
        on("GET", "/api/wap/device/:deviceId/publicDeviceCheck", false, this::publicDeviceCheck);
        on("GET", "/api/wap/device/:deviceId/deviceCheck", true, this::deviceCheck);
        on("PUT", "/api/wap/tag/addTagDevice", true, this::addTagDevice);
        on("GET", "/api/wap/tag/getTagDefaultModel", true, r -> store.productModels.getAsJsonObject(store.tagDefaultModel).deepCopy());
        on("GET", "/api/wap/tag/sameshipment/cnt", true, this::sameShipmentCount);
        on("GET", "/api/wap/tag/:deviceId/queryPublicTagDetail", false, this::queryPublicTagDetail);
        on("GET", "/api/wap/tag/:deviceId/queryTagDetail", true, this::queryTagDetail);
        on("GET", "/api/wap/tag/:deviceId/queryTagReportDetail", true, this::queryTagReportDetail);
        on("POST", "/api/wap/tag/:terNo/publicUploadData", false, r -> {
            checkSign(r, r.p("terNo"));
            return uploadData(r, device(r.p("terNo")));
        });
        on("POST", "/api/wap/tag/:terNo/uploadData", true, r -> uploadData(r, own(r, r.p("terNo"))));
        on("POST", "/api/wap/tag/:terNo/uploadBind", true, this::uploadBind);
        on("POST", "/api/wap/tag/:terNo/uploadUnBind", true, this::uploadUnBind);
        on("POST", "/api/wap/tag/:terNo/uploadTagEvent", true, this::uploadEvent);
        on("POST", "/api/wap/tag/:terNo/publicUploadTagEvent", false, this::uploadEvent);
        on("GET", "/api/wap/tag/:tagNo/productModel", true, this::tagProductModel);
        on("POST", "/api/wap/tag/:terNo/setTagParams", true, this::setTagParams);
        on("GET", "/api/wap/tag/:deviceId/:orderId/queryEvents", false, this::queryEvents);
        on("GET", "/api/wap/Storages/:deviceId/:orderId/list", false, this::fileList);
        on("POST", "/api/wap/Storages/:deviceId/:orderId/upload", true, this::fileUpload);
        on("POST", "/api/wap/order/unbind", true, this::endJourney);
        on("POST", "/api/wap/order/:terNo/setParams", true, this::setParams);
        on("POST", "/api/wap/msg/setReaded", true, r -> {
            for (JsonObject m : messages(r.account)) {
                if (m.get("msgId").getAsString().equals(r.q("msgId"))) store.readMsgIds.add(r.q("msgId"));
            }
            return new JsonObject();
        });
        on("GET", "/api/wap/msg/setAllReaded", true, r -> {
            for (JsonObject m : messages(r.account)) store.readMsgIds.add(m.get("msgId").getAsString());
            return new JsonObject();
        });
        on("GET", "/api/wap/addressbook/list", true, this::addressList);
        on("POST", "/api/wap/addressbook/add", true, r -> {
            Store.Address a = GSON.fromJson(r.json(), Store.Address.class);
            a.id = store.nextAddressId++;
            a.userId = r.account.userId;
            store.addressBook.add(a);
            return new JsonObject();
        });
        on("PUT", "/api/wap/addressbook/:id/modify", true, r -> {
            Store.Address a = address(r), b = GSON.fromJson(r.json(), Store.Address.class);
            a.name = b.name;
            a.address = b.address;
            a.phone = b.phone;
            return new JsonObject();
        });
        on("DELETE", "/api/wap/addressbook/:id", true, r -> {
            store.addressBook.remove(address(r));
            return new JsonObject();
        });
        on("GET", "/api/wap/:orderId/pdfDownload", true, r -> pdfLink(ownOrder(r, r.p("orderId")), null, null));
        on("GET", "/api/wap/:orderId/tagPdfDownload", true, r -> pdfLink(ownOrder(r, r.p("orderId")), null, null));
        on("GET", "/api/wap/:terNo/pdfDownloadByTime/:startTime/:endTime", false,
                r -> pdfLink(current(r.p("terNo")), Long.valueOf(r.p("startTime")), Long.valueOf(r.p("endTime"))));
        on("GET", "/api/wap/:terNo/tagPdfDownloadByTime", false, r -> pdfLink(current(r.p("terNo")), r.ql("startTime"), r.ql("endTime")));
        on("GET", "/api/wap/:terNo/startJourney", true, this::startJourney);
        on("GET", "/api/wap/:deviceId/btPrintInfo/:orderId", false, this::btPrintInfo);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the seed loaded. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the seed: every change made through the API or the store is dropped. */
    public void reset() {
        synchronized (store) {
            store.load();
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("friggatrack.port", 0));
        Store.Account a = server.store.accounts.get(0);
        System.out.println("FriggaTrack stand-in server: " + server.baseUrl() + "  (login " + a.email + " / " + a.password
                + "; run the app with -Dfriggatrack.url=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void on(String method, String pattern, boolean auth, Handler h) {
        Route r = new Route();
        r.method = method;
        r.parts = pattern.split("/");
        r.auth = auth;
        r.handler = h;
        routes.add(r);
    }

    private Route match(String method, String path, Req req) {
        String[] parts = path.split("/");
        for (Route r : routes) {
            if (!r.method.equals(method) || r.parts.length != parts.length) continue;
            Map<String, String> params = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                if (r.parts[i].startsWith(":")) params.put(r.parts[i].substring(1), parts[i]);
                else ok = r.parts[i].equals(parts[i]);
            }
            if (ok) {
                req.path = params;
                return r;
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/pdf/")) {
                serveFile(ex, path);
                return;
            }
            Req r = new Req();
            r.ex = ex;
            r.body = ex.getRequestBody().readAllBytes();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) r.query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            JsonObject envelope = new JsonObject();
            synchronized (store) {
                Route route = match(ex.getRequestMethod(), path, r);
                if (route == null) {
                    send(ex, 404, "application/json", "{\"error\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                r.account = store.accountByToken(ex.getRequestHeaders().getFirst("Authorization"));
                if (route.auth && r.account == null) {
                    send(ex, 401, "application/json", "{\"error\":\"access token missing or unknown\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                try {
                    envelope.add("data", route.handler.handle(r));
                    envelope.addProperty("code", 0);
                    envelope.addProperty("message", "success");
                } catch (ApiError e) {
                    envelope.addProperty("code", e.code);
                    envelope.addProperty("message", "error " + e.code);
                }
            }
            send(ex, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = null;
        String type = "application/pdf";
        synchronized (store) {
            if (path.startsWith("/pdf/")) {
                data = store.pdfs.get(path.substring(5));
            } else {
                for (Store.FileItem f : store.files) {
                    if (f.url.equals(path)) {
                        data = f.data;
                        String n = f.fileName.toLowerCase();
                        type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
                    }
                }
            }
        }
        if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- small helpers ----

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return j;
    }

    static String str(JsonObject j, String k) {
        return j != null && j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : "";
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** The signature that DeviceModelImpl adds to the public tag calls. */
    private static void checkSign(Req r, String deviceId) throws Exception {
        String time = r.q("time");
        if (time == null || !md5(deviceId + SALT).equals(r.q("hs")) || !md5(time + SALT).equals(r.q("code"))) throw new ApiError(10007);
    }

    private static JsonArray page(List<JsonObject> items, int index, int size) {
        JsonArray a = new JsonArray();
        for (int i = index * size; i < Math.min(items.size(), (index + 1) * size); i++) a.add(items.get(i));
        return a;
    }

    private static String join(JsonObject cargo, String key) {
        List<String> out = new ArrayList<>();
        if (cargo.has(key)) for (JsonElement e : cargo.getAsJsonArray(key)) out.add(e.getAsString());
        return String.join(",", out);
    }

    private Store.Device device(String terNo) {
        Store.Device d = store.devices.get(terNo);
        if (d == null) throw new ApiError(16001);
        return d;
    }

    /** A device in the caller's account. */
    private Store.Device own(Req r, String terNo) {
        Store.Device d = device(terNo);
        if (!r.account.devices.contains(terNo)) throw new ApiError(16002);
        return d;
    }

    private Store.Order ownOrder(Req r, String orderId) {
        Store.Order o = store.order(orderId);
        if (o == null) throw new ApiError(11000);
        if (o.userId != r.account.userId) throw new ApiError(16002);
        return o;
    }

    private Store.Order anyOrder(String orderId) {
        Store.Order o = store.order(orderId);
        if (o == null) throw new ApiError(11000);
        return o;
    }

    private Store.Order current(String terNo) {
        device(terNo);
        Store.Order o = store.currentOrder(terNo);
        if (o == null) throw new ApiError(11000);
        return o;
    }

    private void addPoint(Store.Device d, JsonObject body) {
        JsonObject g = body.getAsJsonObject("geo");
        if (g != null && g.has("lat") && g.has("lng")) {
            d.points.put(System.currentTimeMillis(), new Store.Point(g.get("lat").getAsDouble(), g.get("lng").getAsDouble(), str(g, "desc")));
        }
    }

    // ---- account ----

    private JsonObject login(Req r) {
        for (Store.Account a : store.accounts) {
            if (a.email.equalsIgnoreCase(r.q("email")) && a.password.equals(r.q("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                store.tokens.put(token, a.userId);
                return o("id", token, "userId", a.userId, "rememberMe", a.rememberMe);
            }
        }
        throw new ApiError(404);
    }

    private JsonObject forgetPassword(Req r) {
        for (Store.Account a : store.accounts) if (a.email.equalsIgnoreCase(r.q("email"))) return new JsonObject();
        throw new ApiError(18553);
    }

    // ---- devices and details ----

    private JsonObject getDevices(Req r) {
        String key = r.q("terNo");
        List<JsonObject> items = new ArrayList<>();
        for (String terNo : r.account.devices) {
            if (key != null && !terNo.toUpperCase().contains(key.toUpperCase())) continue;
            Store.Device d = store.devices.get(terNo);
            Store.Order o = store.currentOrder(terNo);
            int status = o == null ? 0 : store.status(o);
            Map.Entry<Long, Float> last = o == null ? null : store.series(o, "temp").lastEntry();
            items.add(o("orderId", o == null ? null : o.orderId, "status", status, "realStatus", status, "terNo", terNo,
                    "started", o == null ? null : store.from(o), "lastReportedTime", last == null ? null : last.getKey(),
                    "lastReportedTemp", last == null ? null : last.getValue(), "personal", o == null ? null : o.shipment.get("personal"),
                    "deviceType", d.deviceType));
        }
        return o("total", items.size(), "unReadMsgCnt", unread(r.account), "data", page(items, r.qi("pageIndex", 0), r.qi("pageSize", 20)));
    }

    /** QueryDetailResponse, and for tags QueryTagDetailResponse (with datas and the tag summary fields). */
    private JsonObject detail(Store.Device d, Store.Order o, Store.Account viewer) {
        boolean tag = d.deviceType == 2;
        int status = o == null ? 0 : store.status(o);
        JsonObject alarmData = new JsonObject(), summary = new JsonObject();
        for (String type : o == null ? new ArrayList<String>() : d.data.keySet()) {
            JsonObject count = o("upper", store.alarmCount(o, type, 1), "lower", store.alarmCount(o, type, -1));
            alarmData.add(type, o("alarmCount", count, "currentVal", store.current(o, type)));
            Map.Entry<Long, Float> hi = null, lo = null;
            for (Map.Entry<Long, Float> e : store.series(o, type).entrySet()) {
                if (hi == null || e.getValue() > hi.getValue()) hi = e;
                if (lo == null || e.getValue() < lo.getValue()) lo = e;
            }
            if (hi != null) {
                summary.add(type, o("highest", o("time", hi.getKey(), "val", hi.getValue()),
                        "lowest", o("time", lo.getKey(), "val", lo.getValue()), "alarmCount", tag ? count : null));
            }
        }
        Long from = o == null ? null : store.from(o);
        boolean active = o != null && o.unbounded == null;
        boolean current = o == null || o == store.currentOrder(d.terNo);
        JsonObject info = o("voltage", d.voltage, "model", d.model, "shouldShowEnd", viewer != null && active && from != null ? 1 : 0,
                "shouldShowStart", !tag && viewer != null && current && (!active || from == null) ? 1 : 0,
                "shouldShowStartTime", tag ? 0 : 1, "isLowBat", d.voltage <= 20 ? 1 : 0, "workTimeLeft", d.workTimeLeft,
                "settingEnable", viewer != null && active ? 1 : 0);
        JsonObject res = o("terNo", d.terNo, "status", status, "realStatus", status, "alarmData", alarmData, "deviceInfo", info);
        if (o != null) {
            JsonObject ship = o.shipment.deepCopy();
            Store.Account user = store.accountById(o.userId);
            if (user != null && !ship.has("company")) ship.addProperty("company", user.company);
            if (from != null) summary.addProperty("bounded", from);
            if (o.unbounded != null) summary.addProperty("unbounded", o.unbounded);
            if (tag) {
                summary.addProperty("dataCount", store.series(o, "temp").size());
                summary.addProperty("totalLimit", Store.TAG_TOTAL_LIMIT);
                JsonArray data = new JsonArray();
                for (Map.Entry<Long, Float> e : store.series(o, "temp").entrySet()) data.add(o("time", e.getKey(), "val", e.getValue()));
                JsonObject a = store.alert(o, "temp");
                res.add("datas", o("data", data, "thresh", a == null ? null : o("min", a.get("min"), "max", a.get("max"))));
            }
            res.addProperty("orderId", o.orderId);
            res.add("shipmentDetail", ship);
            res.add("interval", o.interval);
            res.add("alerts", o.alerts);
            res.add("summary", summary);
            res.add("notification", o.notification);
        }
        Store.Account owner = store.owner(d.terNo);
        if (owner != null) res.add("publicLimit", owner.publicLimit);
        return res;
    }

    private Store.Order orderOf(Req r, String terNo, String orderId) {
        if (orderId == null || orderId.isEmpty()) return store.currentOrder(terNo);
        Store.Order o = ownOrder(r, orderId);
        if (!o.terNo.equals(terNo)) throw new ApiError(11000);
        return o;
    }

    private JsonObject queryPublicDetail(Req r) {
        Store.Device d = device(r.p("deviceId"));
        return detail(d, store.currentOrder(d.terNo), null);
    }

    private JsonObject queryDetail(Req r) {
        Store.Device d = own(r, r.p("deviceId"));
        return detail(d, orderOf(r, d.terNo, r.q("orderId")), r.account);
    }

    private JsonObject queryPublicTagDetail(Req r) throws Exception {
        checkSign(r, r.p("deviceId"));
        Store.Device d = device(r.p("deviceId"));
        return detail(d, store.currentOrder(d.terNo), null);
    }

    private JsonObject queryTagDetail(Req r) {
        Store.Device d = own(r, r.p("deviceId"));
        return detail(d, store.currentOrder(d.terNo), r.account);
    }

    private JsonObject queryTagReportDetail(Req r) {
        Store.Device d = own(r, r.p("deviceId"));
        if (r.q("orderId") == null) throw new ApiError(11000);
        return detail(d, orderOf(r, d.terNo, r.q("orderId")), r.account);
    }

    private JsonObject check(String terNo, Store.Account account, Long time) {
        Store.Device d = store.devices.get(terNo);
        Store.Order active = d == null ? null : store.activeOrder(terNo);
        boolean below = account != null && account.devices.contains(terNo);
        NavigableMap<Long, Float> s = active == null ? null : store.series(active, "temp");
        Store.Event read = store.lastEvent(terNo, 3);
        long now = System.currentTimeMillis();
        return o("deviceType", d != null ? d.deviceType : terNo.length() == 14 ? 2 : 1, "isActive", active != null, "terNo", terNo,
                "lastReportedTime", s == null || s.isEmpty() ? null : s.lastKey(), "existBelowAccount", below,
                "bounded", active == null ? null : active.bounded, "allowStart", below && active == null, "allowEnd", active != null,
                "phoneTimeIsAccurate", time == null || Math.abs(time - now - store.clockSkew) <= 5 * MIN,
                "frequentlyRead", read != null && now - read.time < 30000);
    }

    private JsonObject publicDeviceCheck(Req r) throws Exception {
        checkSign(r, r.p("deviceId"));
        return check(r.p("deviceId"), null, r.ql("time"));
    }

    private JsonObject deviceCheck(Req r) {
        return check(r.p("deviceId"), r.account, r.ql("time"));
    }

    private JsonObject addDevice(Req r) {
        String terNo = r.q("terNo");
        Store.Device d = terNo == null ? null : store.devices.get(terNo);
        if (d == null || d.deviceType != 1 || terNo.length() != 8) throw new ApiError(10001);
        if (r.account.devices.contains(terNo)) throw new ApiError(10002);
        if (store.owner(terNo) != null) throw new ApiError(10003);
        if (d.additionCode != null && !d.additionCode.equalsIgnoreCase(r.q("additionCode"))) throw new ApiError(10001);
        d.bind = System.currentTimeMillis();
        r.account.devices.add(0, terNo);
        return new JsonObject();
    }

    private JsonObject addTagDevice(Req r) {
        String terNo = r.q("terNo");
        if (terNo == null || terNo.length() != 14) throw new ApiError(10001);
        if (r.account.devices.contains(terNo)) throw new ApiError(10002);
        if (store.owner(terNo) != null) throw new ApiError(10003);
        Store.Device d = store.devices.get(terNo);
        if (d == null) {
            d = new Store.Device();
            d.terNo = terNo;
            d.deviceType = 2;
            d.model = store.tagDefaultModel;
            d.firmwareVersion = "";
            d.voltage = 100;
            store.devices.put(terNo, d);
        }
        d.bind = System.currentTimeMillis();
        r.account.devices.add(0, terNo);
        return new JsonObject();
    }

    private JsonObject delDevice(Req r) {
        if (!r.account.devices.remove(r.q("terNo"))) throw new ApiError(16002);
        return new JsonObject();
    }

    // ---- journeys and parameters ----

    private void defaults(Store.Order o, Store.Device d) {
        JsonObject m = store.productModels.getAsJsonObject(d.model);
        for (JsonElement e : m.getAsJsonArray("alerts")) {
            JsonObject a = e.getAsJsonObject();
            o.alerts.add(o("type", a.get("type"), "receiveAlert", a.get("receiveAlert"), "min", a.get("minValue"), "max", a.get("maxValue"), "unit", ""));
        }
        int read = m.getAsJsonObject("read").get("initValue").getAsInt();
        o.interval = d.deviceType == 2
                ? o("read", read, "report", read, "startDelay", m.getAsJsonObject("startDelay").get("initValue"))
                : o("read", read, "report", m.getAsJsonObject("report").get("initValue"));
        o.notification = o("emails", "", "sms", "", "smsprefix", "");
    }

    /** Applies a setParams / setTagParams body to an order: shipment fields, thresholds, notification, intervals. */
    private static void applyParams(Store.Order o, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (!e.getKey().matches("terNo|cargo|interval|startDelayTime")) o.shipment.add(e.getKey(), e.getValue());
        }
        JsonObject cargo = b.getAsJsonObject("cargo");
        if (cargo != null) {
            JsonArray alerts = new JsonArray();
            for (JsonElement e : cargo.getAsJsonArray("alerts")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                for (String k : new String[]{"min", "max"}) {
                    try {
                        if (a.has(k)) a.addProperty(k, Float.parseFloat(a.get(k).getAsString()));
                    } catch (NumberFormatException ex) {
                        a.remove(k);
                    }
                }
                alerts.add(a);
            }
            o.alerts = alerts;
            o.notification = o("emails", join(cargo, "emails"), "sms", join(cargo, "sms"), "smsprefix", join(cargo, "smsprefix"));
        }
        JsonObject interval = b.getAsJsonObject("interval");
        if (interval != null) {
            o.interval.add("read", interval.get("read"));
            o.interval.add("report", interval.get("report"));
        }
        if (b.has("startDelayTime")) o.interval.add("startDelay", b.get("startDelayTime"));
    }

    private JsonObject setParams(Req r) {
        own(r, r.p("terNo"));
        Store.Order o = store.activeOrder(r.p("terNo"));
        if (o == null) throw new ApiError(18554);
        applyParams(o, r.json());
        return new JsonObject();
    }

    /** Before a tag starts the parameters wait for its bind; a running tag's order takes them at once. */
    private JsonObject setTagParams(Req r) {
        own(r, r.p("terNo"));
        JsonObject b = r.json();
        store.pendingTagParams.put(r.p("terNo"), b);
        Store.Order o = store.activeOrder(r.p("terNo"));
        if (o != null) {
            applyParams(o, b);
            Store.Event e = new Store.Event();
            e.terNo = o.terNo;
            e.type = 2;
            e.result = 1;
            e.time = System.currentTimeMillis();
            e.email = r.account.email;
            e.desc = "";
            store.events.add(e);
        }
        return new JsonObject();
    }

    private JsonObject startJourney(Req r) {
        Store.Device d = own(r, r.p("terNo"));
        long now = System.currentTimeMillis();
        Long exp = r.ql("expBTime");
        long start = exp == null ? now : exp * 1000;
        if (exp != null && d.bind != null && start < d.bind) throw new ApiError(18670);
        if (start < now - 183 * 1440 * MIN || start > now + 31 * 1440 * MIN) throw new ApiError(18671);
        Store.Order o = store.activeOrder(d.terNo);
        if (o != null && o.started != null) throw new ApiError(10005);
        if (o == null) {
            Store.Order last = store.currentOrder(d.terNo);
            o = store.newOrder(d.terNo, r.account.userId, now);
            defaults(o, d);
            if (last != null) {
                o.alerts = last.alerts.deepCopy();
                o.interval = last.interval.deepCopy();
                o.notification = last.notification.deepCopy();
            }
        }
        o.started = start;
        return new JsonObject();
    }

    private JsonObject endJourney(Req r) {
        Store.Order o = ownOrder(r, r.q("orderId"));
        if (o.unbounded != null) throw new ApiError(18554);
        o.unbounded = System.currentTimeMillis();
        return o("shouldShowEnd", 0);
    }

    private JsonObject getProductModel(Req r) {
        Store.Device d = own(r, r.q("terNo"));
        JsonObject m = store.productModels.getAsJsonObject(d.model).deepCopy();
        m.addProperty("isLowBat", d.voltage <= 20);
        return m;
    }

    private JsonObject tagProductModel(Req r) {
        Store.Device d = own(r, r.p("tagNo"));
        JsonObject m = store.productModels.getAsJsonObject(d.model);
        return (m != null ? m : store.productModels.getAsJsonObject(store.tagDefaultModel)).deepCopy();
    }

    private JsonObject sameShipmentCount(Req r) {
        int n = 0;
        for (Store.Order o : store.orders) {
            if (o.userId == r.account.userId && str(o.shipment, "tripId").equals(r.q("shipmentId"))) n++;
        }
        return o("count", n);
    }

    // ---- tag uploads ----

    /** Stores the samples read from a tag (value x10, at bounded + delay + tempId x interval) and its real-time reading. */
    private JsonObject uploadData(Req r, Store.Device d) {
        JsonObject b = r.json();
        if (b.has("bounded") && b.has("temp")) {
            long bounded = b.get("bounded").getAsLong();
            int every = b.get("readIntervalSecond").getAsInt(), delay = b.get("startDelaySecond").getAsInt();
            for (JsonElement e : b.getAsJsonArray("temp")) {
                JsonObject t = e.getAsJsonObject();
                long time = bounded + (delay + (long) t.get("tempId").getAsInt() * every) * 1000L;
                d.data.computeIfAbsent("temp", k -> new TreeMap<>()).put(time, Math.round(t.get("t").getAsDouble()) / 10f);
            }
        }
        if (b.has("realtimeTemp")) {
            d.realtime = Math.round(b.get("realtimeTemp").getAsDouble()) / 10f;
            d.realtimeTime = System.currentTimeMillis();
        }
        addPoint(d, b);
        return new JsonObject();
    }

    private JsonObject uploadBind(Req r) {
        Store.Device d = own(r, r.p("terNo"));
        JsonObject b = r.json();
        long bounded = b.get("bounded").getAsLong();
        Store.Order active = store.activeOrder(d.terNo);
        if (active == null || active.bounded != bounded) {
            if (active != null) active.unbounded = Math.max(bounded, active.bounded);
            Store.Order o = store.newOrder(d.terNo, r.account.userId, bounded);
            defaults(o, d);
            JsonObject pending = store.pendingTagParams.remove(d.terNo);
            if (pending != null) applyParams(o, pending);
        }
        addPoint(d, b);
        return new JsonObject();
    }

    private JsonObject uploadUnBind(Req r) {
        Store.Device d = own(r, r.p("terNo"));
        JsonObject b = r.json();
        Store.Order active = store.activeOrder(d.terNo);
        if (active != null) active.unbounded = b.has("unbounded") ? b.get("unbounded").getAsLong() : System.currentTimeMillis();
        addPoint(d, b);
        return new JsonObject();
    }

    private JsonObject uploadEvent(Req r) {
        Store.Device d = device(r.p("terNo"));
        JsonObject b = r.json();
        Store.Event e = new Store.Event();
        e.terNo = d.terNo;
        e.type = r.qi("eventType", 0);
        e.result = b.has("result") && b.get("result").getAsBoolean() ? 1 : 0;
        e.time = b.has("time") ? b.get("time").getAsLong() : System.currentTimeMillis();
        e.email = r.account == null ? "" : r.account.email;
        JsonObject g = b.getAsJsonObject("geo");
        e.desc = e.result == 0 && !str(b, "errorMsg").isEmpty() ? str(b, "errorMsg") : str(g, "desc");
        if (g != null && g.has("lat") && g.has("lng")) {
            e.lat = g.get("lat").getAsDouble();
            e.lng = g.get("lng").getAsDouble();
        }
        if (b.has("temp")) e.temp = b.get("temp").getAsFloat();
        if (b.has("voltage")) e.battery = (int) Math.round(b.get("voltage").getAsDouble());
        store.events.add(e);
        return new JsonObject();
    }

    private JsonObject queryEvents(Req r) {
        Store.Device d = device(r.p("deviceId"));
        Store.Order o = "-1".equals(r.p("orderId")) ? store.currentOrder(d.terNo) : anyOrder(r.p("orderId"));
        List<Store.Event> list = new ArrayList<>();
        for (Store.Event e : store.events) {
            if (e.terNo.equals(d.terNo) && (o == null || (e.time >= o.bounded - 2 * MIN && e.time <= store.to(o) + 2 * MIN))) list.add(e);
        }
        list.sort(Comparator.comparingLong(e -> e.time));
        JsonArray lbs = new JsonArray(), events = new JsonArray();
        for (Store.Event e : list) {
            if (e.lat != null) lbs.add(o("timestamp", e.time, "geo", o("lat", e.lat, "lng", e.lng, "desc", e.desc)));
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            Store.Event e = list.get(i);
            events.add(o("type", e.type, "email", e.email, "desc", e.desc, "time", e.time, "result", e.result, "temp", e.temp, "battery", e.battery));
        }
        return o("lbs", lbs, "events", events);
    }

    // ---- files ----

    private JsonObject fileList(Req r) throws Exception {
        checkSign(r, r.p("deviceId"));
        JsonArray list = new JsonArray();
        for (Store.FileItem f : store.files) {
            if (f.terNo.equals(r.p("deviceId")) && f.orderId.equals(r.p("orderId"))) {
                list.add(o("url", f.url, "fileName", f.fileName, "uploader", f.uploader, "desc", f.desc, "time", f.time));
            }
        }
        return o("list", list);
    }

    private JsonObject fileUpload(Req r) {
        Store.Device d = own(r, r.p("deviceId"));
        Store.Order o = anyOrder(r.p("orderId"));
        if (!o.terNo.equals(d.terNo)) throw new ApiError(11000);
        String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = ct == null || !ct.contains("boundary=") ? null : ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        if (boundary == null) throw new ApiError(10005);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (h < 0 || !part.substring(0, h).contains("; name=\"file\"") || !m.find()) continue;
            Store.FileItem f = new Store.FileItem();
            f.terNo = d.terNo;
            f.orderId = o.orderId;
            f.fileName = m.group(1);
            f.uploader = r.account.email;
            f.desc = r.q("desc") == null ? "" : r.q("desc");
            f.time = System.currentTimeMillis();
            f.data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            store.addFile(f);
            return new JsonObject();
        }
        throw new ApiError(10005);
    }

    // ---- charts, routes, messages, reports ----

    private JsonObject queryChart(Req r) {
        Store.Order o = anyOrder(r.q("orderId"));
        JsonObject res = new JsonObject();
        for (String type : store.devices.get(o.terNo).data.keySet()) {
            JsonArray data = new JsonArray();
            for (Map.Entry<Long, Float> e : store.series(o, type, r.ql("start"), r.ql("end")).entrySet()) {
                data.add(o("time", e.getKey(), "val", e.getValue()));
            }
            JsonObject a = store.alert(o, type);
            res.add(type, o("data", data, "thresh", a == null ? new JsonObject() : o("min", a.get("min"), "max", a.get("max"))));
        }
        return res;
    }

    private JsonObject point(Store.Order o, long time, Store.Point p, boolean recent) {
        Store.Device d = store.devices.get(o.terNo);
        JsonObject j = o("timestamp", time, "geo", o("desc", p.desc, "lat", p.lat, "lng", p.lng, "valideFence", recent ? null : false),
                "voltage", d.voltage, "terNo", recent ? d.terNo : null);
        boolean alert = false;
        for (String type : d.data.keySet()) {
            Float v = store.valueAt(o, type, time);
            if (v != null) {
                j.add(type, o("val", v));
                alert |= store.side(o, type, v) != 0;
            }
        }
        j.add("isAlert", recent ? GSON.toJsonTree(alert ? 1 : 0) : GSON.toJsonTree(alert));
        return j;
    }

    /** The alarm history of an order, newest first; status is Constant.DeviceStatus (1 alarm, 3 restored). */
    private JsonArray alarmHistory(Store.Order o) {
        List<Store.Alarm> all = new ArrayList<>();
        for (String type : store.devices.get(o.terNo).data.keySet()) all.addAll(store.alarms(o, type));
        all.sort(Comparator.comparingLong((Store.Alarm a) -> a.time).reversed());
        NavigableMap<Long, Store.Point> pts = store.points(o);
        JsonArray res = new JsonArray();
        for (Store.Alarm a : all) {
            JsonObject th = store.alert(o, a.type);
            Long lbs = pts.floorKey(a.time);
            res.add(o("isNotification", th.get("receiveAlert").getAsInt() == 1 ? 1 : 0, "lbstime", lbs == null ? a.time : lbs,
                    "status", a.dir != 0 ? 1 : 3, "timestamp", a.time, "type", a.type, "val", a.val,
                    "threshold", o("min", th.get("min"), "max", th.get("max"))));
        }
        return res;
    }

    private JsonObject queryRoute(Req r) {
        Store.Order o = anyOrder(r.q("orderId"));
        Long start = r.ql("start"), end = r.ql("end");
        JsonArray lbs = new JsonArray();
        for (Map.Entry<Long, Store.Point> e : store.points(o).entrySet()) {
            if ((start == null || e.getKey() >= start) && (end == null || e.getKey() <= end)) lbs.add(point(o, e.getKey(), e.getValue(), false));
        }
        Map.Entry<Long, Store.Point> last = store.points(o).lastEntry();
        return o("lbs", lbs, "recentlbs", last == null ? null : point(o, last.getKey(), last.getValue(), true), "alarmHistory", alarmHistory(o));
    }

    private JsonObject queryMessage(Req r) {
        Store.Order o = anyOrder(r.q("orderId"));
        JsonArray lbs = new JsonArray();
        for (Map.Entry<Long, Store.Point> e : store.points(o).entrySet()) lbs.add(point(o, e.getKey(), e.getValue(), false));
        return o("lbs", lbs, "alarmHistory", alarmHistory(o));
    }

    private JsonObject queryReports(Req r) {
        Store.Device d = own(r, r.q("terNo"));
        List<Store.Order> ended = new ArrayList<>();
        for (Store.Order o : store.orders) {
            if (o.terNo.equals(d.terNo) && o.userId == r.account.userId && o.unbounded != null) ended.add(o);
        }
        ended.sort(Comparator.comparingLong((Store.Order o) -> o.unbounded).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (Store.Order o : ended) {
            items.add(o("orderId", o.orderId, "status", store.hadAlarms(o) ? 1 : 0, "ended", o.unbounded,
                    "destination", str(o.shipment, "to"), "receiver", str(o.shipment, "recipient"), "deviceType", d.deviceType));
        }
        return o("data", page(items, r.qi("pageIndex", 0), r.qi("pageSize", 20)));
    }

    private JsonObject btPrintInfo(Req r) {
        Store.Device d = device(r.p("deviceId"));
        Store.Order o = "-1".equals(r.p("orderId")) ? current(d.terNo) : anyOrder(r.p("orderId"));
        String filter = r.ex.getRequestHeaders().getFirst("filter");
        int every = filter == null ? 0 : JsonParser.parseString(filter).getAsJsonObject().get("timeInterval").getAsInt();
        Long start = r.ql("startTime"), end = r.ql("endTime"), from = store.from(o);
        Store.Account user = store.accountById(o.userId);
        JsonObject res = o("tripId", str(o.shipment, "tripId"), "company", user == null ? "" : user.company, "terNo", d.terNo,
                "firmwareVersion", d.firmwareVersion == null ? "" : d.firmwareVersion,
                "startTime", from == null ? start : start == null ? from : Math.max(start, from),
                "endTime", end == null ? store.to(o) : Math.min(end, store.to(o)));
        for (String type : d.data.keySet()) {
            JsonArray data = new JsonArray();
            Map.Entry<Long, Float> hi = null, lo = null;
            long last = Long.MIN_VALUE;
            for (Map.Entry<Long, Float> e : store.series(o, type, start, end).entrySet()) {
                if (every > 0 && last != Long.MIN_VALUE && e.getKey() - last < every * MIN) continue;
                last = e.getKey();
                data.add(o("time", e.getKey(), "val", e.getValue()));
                if (hi == null || e.getValue() > hi.getValue()) hi = e;
                if (lo == null || e.getValue() < lo.getValue()) lo = e;
            }
            if (hi != null) {
                res.add(type, o("highest", hi.getValue(), "highestTime", hi.getKey(), "lowest", lo.getValue(), "lowestTime", lo.getKey(), "data", data));
            }
        }
        return res;
    }

    // ---- notifications ----

    /**
     * Start, end, alarm and recovery messages (Constant.NotifyType) of the account's orders, for alerts with receiveAlert
     * only, newest first; value.status is Constant.NotificationAlarm (1 normal, 2 high, 3 low).
     */
    private List<JsonObject> messages(Store.Account a) {
        List<JsonObject> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Store.Order o : store.orders) {
            Long from = store.from(o);
            if (o.userId != a.userId || !a.devices.contains(o.terNo) || from == null || from > now) continue;
            Store.Device d = store.devices.get(o.terNo);
            list.add(message(o, d, 7, from, 1, null));
            if (o.unbounded != null) list.add(message(o, d, 8, o.unbounded, 1, null));
            for (String type : new String[]{"temp", "humi"}) {
                JsonObject alert = store.alert(o, type);
                if (alert == null || alert.get("receiveAlert").getAsInt() != 1) continue;
                for (Store.Alarm x : store.alarms(o, type)) {
                    int t = "temp".equals(type) ? (x.dir != 0 ? 1 : 13) : (x.dir != 0 ? 2 : 14);
                    list.add(message(o, d, t, x.time, x.dir > 0 ? 2 : x.dir < 0 ? 3 : 1, x.val));
                }
            }
        }
        list.sort(Comparator.comparingLong((JsonObject m) -> m.get("time").getAsLong()).reversed());
        return list;
    }

    private JsonObject message(Store.Order o, Store.Device d, int type, long time, int status, Float val) {
        String id = o.orderId + "-" + type + "-" + time;
        return o("orderId", o.orderId, "msgId", id, "type", type, "terNo", o.terNo, "time", time,
                "value", o("status", status, "val", val == null ? "" : String.valueOf(val)), "voltage", d.voltage,
                "readed", store.readMsgIds.contains(id) ? 1 : 0, "deviceType", d.deviceType);
    }

    private int unread(Store.Account a) {
        int n = 0;
        for (JsonObject m : messages(a)) if (m.get("readed").getAsInt() == 0) n++;
        return n;
    }

    private JsonObject getMessages(Req r) {
        String key = r.q("terNo");
        List<JsonObject> all = messages(r.account), items = new ArrayList<>();
        for (JsonObject m : all) if (key == null || m.get("terNo").getAsString().toUpperCase().contains(key.toUpperCase())) items.add(m);
        return o("total", items.size(), "unReadMsgCnt", unread(r.account), "data", page(items, r.qi("pageIndex", 0), r.qi("pageSize", 20)));
    }

    // ---- cargo templates and address book ----

    private JsonObject getCargos(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (Store.Cargo c : store.cargos) {
            if (c.userId == r.account.userId) items.add(o("name", c.name, "alerts", c.alerts, "notification", c.notification));
        }
        return o("data", page(items, r.qi("pageIndex", 0), r.qi("pageSize", 20)));
    }

    private Store.Address address(Req r) {
        for (Store.Address a : store.addressBook) {
            if (String.valueOf(a.id).equals(r.p("id")) && a.userId == r.account.userId) return a;
        }
        throw new ApiError(404);
    }

    private JsonObject addressList(Req r) {
        String key = r.q("keyWord") == null ? "" : r.q("keyWord").toLowerCase();
        List<JsonObject> items = new ArrayList<>();
        for (int i = store.addressBook.size() - 1; i >= 0; i--) {
            Store.Address a = store.addressBook.get(i);
            String text = (a.name + " " + a.address + " " + a.phone).toLowerCase();
            if (a.userId == r.account.userId && text.contains(key)) {
                items.add(o("id", a.id, "name", a.name, "address", a.address, "phone", a.phone));
            }
        }
        return o("data", page(items, r.qi("pageIndex", 0), r.qi("pageSize", 20)));
    }

    // ---- PDF reports ----

    private JsonObject pdfLink(Store.Order o, Long start, Long end) throws Exception {
        String name = o.terNo + "_" + o.orderId + (start == null ? "" : "_" + start + "_" + end) + ".pdf";
        store.pdfs.put(name, pdf(o, start, end));
        String link = baseUrl() + "/pdf/" + name;
        return o("fileName", name, "downLoadLink", link, "downLoadLinkBak", link);
    }

    private byte[] pdf(Store.Order o, Long start, Long end) throws Exception {
        Store.Device d = store.devices.get(o.terNo);
        ZoneId zone;
        try {
            zone = ZoneId.of(str(o.shipment, "timeZone"));
        } catch (Exception e) {
            zone = ZoneId.of("UTC");
        }
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(zone);
        Font title = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 15), bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 9);
        Font text = FontFactory.getFont(FontFactory.HELVETICA, 9);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document(PageSize.A4, 36, 36, 36, 36);
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph("FriggaTrack " + (d.deviceType == 2 ? "Smart Tag" : "Recorder") + " report", title));
        Long from = store.from(o);
        long a = from == null ? store.to(o) : start == null ? from : Math.max(start, from);
        long b = end == null ? store.to(o) : Math.min(end, store.to(o));
        PdfPTable info = new PdfPTable(2);
        info.setWidthPercentage(100);
        info.setSpacingBefore(8);
        String[][] rows = {{"Device", d.terNo}, {"Order", o.orderId}, {"Shipment ID", str(o.shipment, "tripId")},
                {"Content", str(o.shipment, "content")}, {"Route", str(o.shipment, "from") + " ~ " + str(o.shipment, "to")},
                {"Recipient", str(o.shipment, "recipient")}, {"Period", fmt.format(Instant.ofEpochMilli(a)) + " ~ "
                + fmt.format(Instant.ofEpochMilli(b)) + " (" + zone + ")"}, {"Status", o.unbounded != null ? "Ended" : "Running"}};
        for (String[] row : rows) {
            info.addCell(new Phrase(row[0], bold));
            info.addCell(new Phrase(row[1], text));
        }
        List<String> types = new ArrayList<>(d.data.keySet());
        for (String type : types) {
            String unit = "temp".equals(type) ? " \u00b0C" : " %RH", name = "temp".equals(type) ? "Temperature" : "Humidity";
            JsonObject al = store.alert(o, type);
            NavigableMap<Long, Float> s = store.series(o, type, a, b);
            Map.Entry<Long, Float> hi = null, lo = null;
            for (Map.Entry<Long, Float> e : s.entrySet()) {
                if (hi == null || e.getValue() > hi.getValue()) hi = e;
                if (lo == null || e.getValue() < lo.getValue()) lo = e;
            }
            int up = 0, down = 0;
            for (Store.Alarm x : store.alarms(o, type)) {
                if (x.time >= a && x.time <= b) {
                    up += x.dir > 0 ? 1 : 0;
                    down += x.dir < 0 ? 1 : 0;
                }
            }
            info.addCell(new Phrase(name + " threshold", bold));
            info.addCell(new Phrase(al == null ? "--" : str(al, "min") + " ~ " + str(al, "max") + unit, text));
            info.addCell(new Phrase(name + " highest / lowest", bold));
            info.addCell(new Phrase(hi == null ? "--" : hi.getValue() + unit + " (" + fmt.format(Instant.ofEpochMilli(hi.getKey()))
                    + ") / " + lo.getValue() + unit + " (" + fmt.format(Instant.ofEpochMilli(lo.getKey())) + ")", text));
            info.addCell(new Phrase(name + " alarms above / below", bold));
            info.addCell(new Phrase(up + " / " + down, text));
        }
        doc.add(info);
        PdfPTable table = new PdfPTable(types.size() + 1);
        table.setWidthPercentage(100);
        table.setSpacingBefore(10);
        table.setHeaderRows(1);
        table.addCell(new Phrase("Time", bold));
        for (String type : types) table.addCell(new Phrase("temp".equals(type) ? "Temperature (\u00b0C)" : "Humidity (%RH)", bold));
        if (!types.isEmpty()) {
            for (Long t : store.series(o, types.get(0), a, b).keySet()) {
                table.addCell(new Phrase(fmt.format(Instant.ofEpochMilli(t)), text));
                for (String type : types) {
                    Float v = store.series(o, type).get(t);
                    boolean alarm = v != null && store.side(o, type, v) != 0;
                    table.addCell(new Phrase(v == null ? "--" : v + (alarm ? " *" : ""), alarm ? bold : text));
                }
            }
        }
        doc.add(table);
        doc.close();
        return out.toByteArray();
    }
}
