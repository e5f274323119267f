// Stand-in for the FriggaTrack backend's data (the real backend cannot be had here): an in-memory store
// loaded from seed.json, plus the computations that the app's screens read (order windows, alarms, extremes,
// messages). Public fields so that tests can read and change the state directly.
package com.dorrovia.friggatrack.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

public class Store {
    public static final long MIN = 60000L;
    public static final int TAG_TOTAL_LIMIT = 4864;

    public static class Account {
        public int userId, rememberMe;
        public String email, password, company;
        public List<String> devices = new ArrayList<>();
        public JsonObject publicLimit;
    }

    public static class Device {
        public String terNo, model, additionCode, firmwareVersion;
        public int deviceType, voltage;
        public float workTimeLeft = -1;
        public Long bind;
        public Float realtime;
        public long realtimeTime;
        public final Map<String, TreeMap<Long, Float>> data = new LinkedHashMap<>();
        public final TreeMap<Long, Point> points = new TreeMap<>();
    }

    public static class Point {
        public double lat, lng;
        public String desc;

        Point(double lat, double lng, String desc) {
            this.lat = lat;
            this.lng = lng;
            this.desc = desc;
        }
    }

    public static class Order {
        public String orderId, terNo;
        public int userId;
        public Long bounded, started, unbounded;
        public JsonObject shipment = new JsonObject(), notification = new JsonObject(), interval = new JsonObject();
        public JsonArray alerts = new JsonArray();
    }

    public static class Event {
        public String terNo, email, desc;
        public int type, result, battery;
        public long time;
        public Float temp;
        public Double lat, lng;
    }

    public static class FileItem {
        public String terNo, orderId, fileName, uploader, desc, url, base64;
        public long time;
        public byte[] data;
    }

    public static class Address {
        public int id, userId;
        public String name, address, phone;
    }

    public static class Cargo {
        public int userId;
        public String name;
        public JsonArray alerts;
        public JsonObject notification;
    }

    /** One change of alarm state in a series: dir 1 above max, -1 below min, 0 back inside. */
    public static class Alarm {
        public String type;
        public long time;
        public float val;
        public int dir;

        Alarm(String type, long time, float val, int dir) {
            this.type = type;
            this.time = time;
            this.val = val;
            this.dir = dir;
        }
    }

    private static final Gson GSON = new Gson();

    public final List<Account> accounts = new ArrayList<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();
    public final List<FileItem> files = new ArrayList<>();
    public final List<Address> addressBook = new ArrayList<>();
    public final List<Cargo> cargos = new ArrayList<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Set<String> readMsgIds = new HashSet<>();
    public final Map<String, JsonObject> pendingTagParams = new HashMap<>();
    public final Map<String, byte[]> pdfs = new HashMap<>();
    public JsonObject version, productModels;
    public String tagDefaultModel;
    /** How far (ms) the server's clock runs ahead of the phone's, for deviceCheck's phone-time check. */
    public long clockSkew;
    int nextOrderId, nextAddressId, nextFileId;

    public synchronized void load() {
        accounts.clear(); devices.clear(); orders.clear(); events.clear(); files.clear(); addressBook.clear();
        cargos.clear(); tokens.clear(); readMsgIds.clear(); pendingTagParams.clear(); pdfs.clear();
        clockSkew = 0;
        JsonObject seed;
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not found on the classpath", e);
        }
        long now = System.currentTimeMillis();
        version = seed.getAsJsonObject("version");
        productModels = seed.getAsJsonObject("productModels");
        tagDefaultModel = seed.get("tagDefaultModel").getAsString();
        for (JsonElement e : seed.getAsJsonArray("accounts")) accounts.add(GSON.fromJson(e, Account.class));
        for (JsonElement e : seed.getAsJsonArray("devices")) {
            JsonObject o = e.getAsJsonObject();
            Device d = GSON.fromJson(abs(o, now), Device.class);
            if (o.has("samples")) for (JsonElement s : o.getAsJsonArray("samples")) samples(d, s.getAsJsonObject(), now);
            if (o.has("route")) route(d, o.getAsJsonObject("route"), now);
            devices.put(d.terNo, d);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) orders.add(GSON.fromJson(abs(e.getAsJsonObject(), now), Order.class));
        for (JsonElement e : seed.getAsJsonArray("events")) events.add(GSON.fromJson(abs(e.getAsJsonObject(), now), Event.class));
        nextFileId = 0;
        for (JsonElement e : seed.getAsJsonArray("files")) {
            FileItem f = GSON.fromJson(abs(e.getAsJsonObject(), now), FileItem.class);
            f.data = Base64.getDecoder().decode(f.base64);
            f.base64 = null;
            addFile(f);
        }
        for (JsonElement e : seed.getAsJsonArray("addressBook")) addressBook.add(GSON.fromJson(e, Address.class));
        for (JsonElement e : seed.getAsJsonArray("cargos")) cargos.add(GSON.fromJson(e, Cargo.class));
        nextOrderId = 1;
        for (Order o : orders) nextOrderId = Math.max(nextOrderId, Integer.parseInt(o.orderId) + 1);
        nextAddressId = 1;
        for (Address a : addressBook) nextAddressId = Math.max(nextAddressId, a.id + 1);
    }

    /** Turns every "xxxMinAgo" key (also in nested objects) into "xxx" = epoch ms that many minutes before now. */
    private static JsonObject abs(JsonObject in, long now) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("MinAgo")) {
                out.addProperty(k.substring(0, k.length() - 6), now - e.getValue().getAsLong() * MIN);
            } else if (e.getValue().isJsonObject()) {
                out.add(k, abs(e.getValue().getAsJsonObject(), now));
            } else {
                out.add(k, e.getValue());
            }
        }
        return out;
    }

    private static float round1(double v) {
        return Math.round(v * 10) / 10f;
    }

    private static void samples(Device d, JsonObject s, long now) {
        int every = s.get("everyMin").getAsInt();
        for (String type : new String[]{"temp", "humi"}) {
            if (!s.has(type)) continue;
            JsonObject g = s.getAsJsonObject(type);
            double base = g.get("base").getAsDouble(), amp = g.get("amp").getAsDouble(), period = g.get("periodMin").getAsDouble();
            TreeMap<Long, Float> series = d.data.computeIfAbsent(type, k -> new TreeMap<>());
            for (long m = s.get("fromMinAgo").getAsLong() / every * every; m >= s.get("toMinAgo").getAsLong(); m -= every) {
                double v = base + amp * Math.sin(2 * Math.PI * m / period) + 0.25 * Math.sin(m / 37.0);
                if (s.has("excursions")) {
                    for (JsonElement x : s.getAsJsonArray("excursions")) {
                        JsonObject ex = x.getAsJsonObject();
                        if (type.equals(ex.get("type").getAsString()) && m <= ex.get("fromMinAgo").getAsLong()
                                && m >= ex.get("toMinAgo").getAsLong()) {
                            v = ex.get("val").getAsDouble() + 0.2 * Math.sin(m / 11.0);
                        }
                    }
                }
                series.put(now - m * MIN, round1(v));
            }
        }
    }

    private static void route(Device d, JsonObject r, long now) {
        int every = r.get("everyMin").getAsInt();
        long from = r.get("fromMinAgo").getAsLong(), to = r.get("toMinAgo").getAsLong();
        JsonArray path = r.getAsJsonArray("path");
        for (long m = from / every * every; m >= to; m -= every) {
            double pos = (double) (from - m) / Math.max(1, from - to) * (path.size() - 1);
            int i = Math.min((int) pos, path.size() - 2);
            double f = pos - i;
            JsonArray a = path.get(i).getAsJsonArray(), b = path.get(i + 1).getAsJsonArray();
            double lat = a.get(0).getAsDouble() + (b.get(0).getAsDouble() - a.get(0).getAsDouble()) * f;
            double lng = a.get(1).getAsDouble() + (b.get(1).getAsDouble() - a.get(1).getAsDouble()) * f;
            String desc = path.get((int) Math.round(pos)).getAsJsonArray().get(2).getAsString();
            d.points.put(now - m * MIN, new Point(Math.round(lat * 1e5) / 1e5, Math.round(lng * 1e5) / 1e5, desc));
        }
    }

    public FileItem addFile(FileItem f) {
        f.url = "/files/" + (++nextFileId) + "/" + f.fileName;
        files.add(f);
        return f;
    }

    // ---- look-ups ----

    public Account accountByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        for (Account a : accounts) if (id != null && a.userId == id) return a;
        return null;
    }

    public Account accountById(int userId) {
        for (Account a : accounts) if (a.userId == userId) return a;
        return null;
    }

    /** The account whose device list holds terNo, or null. */
    public Account owner(String terNo) {
        for (Account a : accounts) if (a.devices.contains(terNo)) return a;
        return null;
    }

    public Order order(String orderId) {
        for (Order o : orders) if (o.orderId.equals(orderId)) return o;
        return null;
    }

    public Order activeOrder(String terNo) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.terNo.equals(terNo) && o.unbounded == null) return o;
        }
        return null;
    }

    /** The active order of a device, else its last ended one, else null. */
    public Order currentOrder(String terNo) {
        Order best = activeOrder(terNo);
        if (best != null) return best;
        for (Order o : orders) {
            if (o.terNo.equals(terNo) && (best == null || o.unbounded > best.unbounded)) best = o;
        }
        return best;
    }

    public Order newOrder(String terNo, int userId, long bounded) {
        Order o = new Order();
        o.orderId = String.valueOf(nextOrderId++);
        o.terNo = terNo;
        o.userId = userId;
        o.bounded = bounded;
        orders.add(o);
        return o;
    }

    // ---- computations over an order's window ----

    /** Start of an order's data: the bind time for tags, the journey start for trackers (null before it starts). */
    public Long from(Order o) {
        Device d = devices.get(o.terNo);
        return d != null && d.deviceType == 2 ? o.bounded : o.started;
    }

    public long to(Order o) {
        return o.unbounded != null ? o.unbounded : System.currentTimeMillis();
    }

    public NavigableMap<Long, Float> series(Order o, String type) {
        Device d = devices.get(o.terNo);
        Long from = from(o);
        TreeMap<Long, Float> s = d == null ? null : d.data.get(type);
        if (s == null || from == null || from > to(o)) return Collections.emptyNavigableMap();
        return s.subMap(from, true, to(o), true);
    }

    public NavigableMap<Long, Float> series(Order o, String type, Long start, Long end) {
        NavigableMap<Long, Float> s = series(o, type);
        if (s.isEmpty()) return s;
        long a = Math.max(s.firstKey(), start == null ? Long.MIN_VALUE : start);
        long b = Math.min(s.lastKey(), end == null ? Long.MAX_VALUE : end);
        return a > b ? Collections.emptyNavigableMap() : s.subMap(a, true, b, true);
    }

    public NavigableMap<Long, Point> points(Order o) {
        Device d = devices.get(o.terNo);
        Long from = from(o);
        if (d == null || from == null || from > to(o)) return Collections.emptyNavigableMap();
        return d.points.subMap(from, true, to(o), true);
    }

    public JsonObject alert(Order o, String type) {
        for (JsonElement e : o.alerts) {
            if (type.equals(e.getAsJsonObject().get("type").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** 1 above the order's max, -1 below its min, 0 inside (or no threshold for that sensor). */
    public int side(Order o, String type, float v) {
        JsonObject a = alert(o, type);
        if (a == null) return 0;
        if (a.has("max") && v > a.get("max").getAsFloat()) return 1;
        if (a.has("min") && v < a.get("min").getAsFloat()) return -1;
        return 0;
    }

    /** Every change of alarm state of one sensor within the order, oldest first. */
    public List<Alarm> alarms(Order o, String type) {
        List<Alarm> out = new ArrayList<>();
        int state = 0;
        for (Map.Entry<Long, Float> e : series(o, type).entrySet()) {
            int s = side(o, type, e.getValue());
            if (s != state) out.add(new Alarm(type, e.getKey(), e.getValue(), s));
            state = s;
        }
        return out;
    }

    public int alarmCount(Order o, String type, int dir) {
        int n = 0;
        for (Alarm a : alarms(o, type)) if (a.dir == dir) n++;
        return n;
    }

    /** The app's Constant.OrderStatus: -1 completed, 0 idle (not started), 1 active, 2 warn (a sensor out of range now). */
    public int status(Order o) {
        if (o.unbounded != null) return -1;
        if (from(o) == null) return 0;
        Device d = devices.get(o.terNo);
        for (String type : d.data.keySet()) {
            Float v = current(o, type);
            if (v != null && side(o, type, v) != 0) return 2;
        }
        return 1;
    }

    public boolean hadAlarms(Order o) {
        for (String type : devices.get(o.terNo).data.keySet()) if (!alarms(o, type).isEmpty()) return true;
        return false;
    }

    /** Latest value in the order's window; a tag's uploaded real-time reading wins when it is newer. */
    public Float current(Order o, String type) {
        NavigableMap<Long, Float> s = series(o, type);
        Device d = devices.get(o.terNo);
        if ("temp".equals(type) && d.realtime != null && o.unbounded == null && from(o) != null && d.realtimeTime >= from(o)
                && (s.isEmpty() || d.realtimeTime > s.lastKey())) return d.realtime;
        return s.isEmpty() ? null : s.lastEntry().getValue();
    }

    /** The value of a sensor at a moment: the last sample at or before it within the order. */
    public Float valueAt(Order o, String type, long time) {
        Map.Entry<Long, Float> e = series(o, type).floorEntry(time);
        return e == null ? null : e.getValue();
    }

    public Event lastEvent(String terNo, int type) {
        Event best = null;
        for (Event e : events) if (e.terNo.equals(terNo) && e.type == type && (best == null || e.time > best.time)) best = e;
        return best;
    }
}
