/*
 * Stands in for the app's backend HTTP server (the "xk-mobile" API that Configer/UrlConfiger point at).
 * Loopback only, state in memory, reference data from stub/server/data.json. Every API call is a POST
 * (form or JSON body) answered with {"status","msg","data"}; the update file is a GET with Range support.
 * Run: java stub.server.StubServer PORT    (system properties: stub.server.data = data file,
 * stub.server.version = newest app version offered by update/anno/version)
 */
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {
    static final String PREFIX = "/xk-mobile/";
    static final long DAY = 86400000L;

    static class Patient { String id, mobile, password, token, name, birthday, cityName, illDate, description, disease = "";
        int gender; long registerDt; boolean relatedDoctor; }
    static class Binding { String devNo, patientId, bleMac = "", bleName; int jointId; long activeDt; }
    static class Per { int direction, angle, minute, levelOf5Count; }
    static class Session { long createDt; Integer angleOfMaxBend, angleOfMaxStretch; int levelOf5count; List<Per> per = new ArrayList<>(); }
    static class Plan { long id; String patientId, name, requirationOfBend, requirationOfStretch; int jointId, period, countOfDay,
        durationTimeOfBend, durationTimeOfStretch; long createDt; boolean stopped, evaluated; List<Session> sessions = new ArrayList<>(); }
    static class Evaluation { long id; String patientId, name, planId; int jointId, angleOfMaxBend, angleOfMaxStretch, levelOf5count;
        double rehProgress; long createDt; }
    static class Quest { long id, planId; String patientId; boolean answered; JsonArray results; long createDt; }
    static class Msg { long id; String patientId, title, content; int type; long createDt; boolean read, deleted; }
    static class Feedback { String userId, content; long createDt; }

    /** A refusal: answered as {"status":"0","msg":msg}. */
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    /** One call: the flattened parameters (form fields with their keys trimmed, or the JSON body's top-level values under their keys as sent) and the JSON body. */
    static class Req { final Map<String, String> p = new LinkedHashMap<>(); JsonObject json = new JsonObject(); String host; }

    private final Gson gson = new Gson();
    private final JsonObject ref;
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Patient> patients = new LinkedHashMap<>();
    private final Map<String, Binding> bindings = new LinkedHashMap<>();
    private final Map<Long, Plan> plans = new LinkedHashMap<>();
    private final Map<Long, Evaluation> evaluations = new LinkedHashMap<>();
    private final Map<Long, Quest> quests = new LinkedHashMap<>();
    private final Map<Long, Msg> messages = new LinkedHashMap<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final List<Msg> notes = new ArrayList<>();
    private long seq = 100, nextPatient = 1001, dayOffset;
    private volatile String latestVersion;
    private volatile boolean offline;
    private final Map<String, String> replies = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    public StubServer() {
        ref = loadData();
        JsonElement v = ref.getAsJsonObject("update").get("versionCode");
        latestVersion = System.getProperty("stub.server.version", v == null || v.isJsonNull() ? null : v.getAsString());
        routes();
    }

    // ---------------------------------------------------------------- start, stop, test API

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8010);
        System.out.println("StubServer listening on " + s.baseUrl());
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + PREFIX; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The last SMS code made for this phone (null when none is pending). */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    /** While offline every HTTP call is answered 503, as when the server cannot be reached. */
    public void setOffline(boolean offline) { this.offline = offline; }

    /** Answers the route with this text instead, as a portal page or a server of another version might; null undoes it. */
    public void setReply(String route, String text) { if (text == null) replies.remove(route); else replies.put(route, text); }

    /** Offers this version (e.g. "1.1.6") as newer from update/anno/version; null offers none. */
    public void setLatestVersion(String version) { latestVersion = version; }

    /** Moves the server's clock by whole days (a later day for "done today" and plan rounds). */
    public synchronized void setDayOffset(int days) { dayOffset = days; }

    /** Adds a registered patient (as patientRegister2 would), optionally with a completed profile; returns the id. */
    public synchronized String addPatient(String phone, String plainPassword, boolean withProfile) {
        if (byPhone(phone) != null) throw new IllegalArgumentException("taken: " + phone);
        Patient pt = newPatient(phone, md5(plainPassword));
        if (withProfile) { pt.name = "测试患者"; pt.gender = 1; pt.birthday = "1980-01-02"; pt.cityName = "浙江省杭州市";
            pt.disease = "0"; pt.illDate = "2024-01-05"; pt.description = ""; }
        return pt.id;
    }

    /** Adds a device number that nobody has activated, for the joint with this id (1-10); returns it. */
    public synchronized String newDevice(int jointId) {
        String no = String.format("QS9%011d", ++seq);
        JsonObject d = new JsonObject();
        d.addProperty("devNo", no);
        d.addProperty("jointId", jointId);
        ref.getAsJsonArray("devices").add(d);
        return no;
    }

    public synchronized String patientId(String phone) { Patient pt = byPhone(phone); return pt == null ? null : pt.id; }

    public synchronized void setRelatedDoctor(String phone, boolean related) { byPhone(phone).relatedDoctor = related; }

    /** Frees the patient's devices for others (the device list is shared by all patients of the server). */
    public synchronized void releaseDevices(String phone) { String id = byPhone(phone).id; bindings.values().removeIf(b -> b.patientId.equals(id)); }

    /** Leaves a doctor's note for the patient, listed by words/getList before the shared ones; returns its id. */
    public synchronized long addNote(String phone, String content) {
        Msg m = new Msg();
        m.id = ++seq; m.patientId = byPhone(phone).id; m.type = 1; m.content = content; m.createDt = now(); m.read = true;
        notes.add(m);
        return m.id;
    }

    /** Makes a training questionnaire due for the patient (home status 3); returns its questToPatId. */
    public synchronized long assignQuestionnaire(String phone) { return newQuest(byPhone(phone).id, 0).id; }

    /** Calls an endpoint in-process, e.g. call("mobile/devices/activeDevices", "patientId", id, "devNo", no). */
    public JsonObject call(String path, String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return call(path, o);
    }

    /** Calls an endpoint in-process with a JSON body. */
    public JsonObject call(String path, JsonObject body) {
        Req r = new Req();
        r.json = body;
        for (String k : body.keySet()) r.p.put(k, str(body.get(k)));
        return dispatch(norm(path), r);
    }

    /** The recorded state of one patient (profile, devices with status, plans with sessions, evaluations, questionnaires, messages, feedback). */
    public synchronized JsonObject state(String phone) {
        Patient pt = byPhone(phone);
        if (pt == null) return null;
        JsonObject o = gson.toJsonTree(pt).getAsJsonObject();
        o.add("home", home(pt));
        JsonArray a = new JsonArray();
        for (Binding b : bindingsOf(pt.id)) a.add(gson.toJsonTree(b));
        o.add("devices", a);
        o.add("plans", all(plans.values(), x -> x.patientId.equals(pt.id)));
        o.add("evaluations", all(evaluations.values(), x -> x.patientId.equals(pt.id)));
        o.add("questionnaires", all(quests.values(), x -> x.patientId.equals(pt.id)));
        o.add("messages", all(messages.values(), x -> x.patientId.equals(pt.id)));
        o.add("feedback", all(feedbacks, x -> pt.id.equals(x.userId)));
        return o;
    }

    public String stateJson(String phone) { return new GsonBuilder().setPrettyPrinting().create().toJson(state(phone)); }

    private <T> JsonArray all(Collection<T> c, java.util.function.Predicate<T> f) {
        JsonArray a = new JsonArray();
        for (T t : c) if (f.test(t)) a.add(gson.toJsonTree(t));
        return a;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (offline) { send(ex, 503, null); return; }
            if (!path.startsWith(PREFIX)) { send(ex, 404, null); return; }
            String route = path.substring(PREFIX.length());
            if (method.equals("GET") && route.startsWith("update/file/") && route.endsWith(".apk")) { download(ex, route); return; }
            Req r = new Req();
            r.host = ex.getRequestHeaders().getFirst("Host");
            if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), r);
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                r.json = new JsonParser().parse(text).getAsJsonObject();
                for (String k : r.json.keySet()) r.p.put(k, str(r.json.get(k)));
            } else {
                form(text, r);
                for (Map.Entry<String, String> e : r.p.entrySet()) r.json.addProperty(e.getKey(), e.getValue());
            }
            System.out.println(method + " " + path + " " + (text.startsWith("{") ? text : r.p.toString()));
            if (!routes.containsKey(route)) { send(ex, 404, null); return; }
            if (!method.equals("POST")) { send(ex, 405, null); return; }
            if (replies.containsKey(route)) { send(ex, 200, replies.get(route).getBytes(StandardCharsets.UTF_8)); return; }
            send(ex, 200, dispatch(route, r).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null);
        } finally {
            ex.close();
        }
    }

    private JsonObject dispatch(String route, Req r) {
        Function<Req, JsonObject> f = routes.get(route);
        if (f == null) return fail("接口不存在: " + route);
        synchronized (this) {
            try { return f.apply(r); } catch (Fail e) { System.out.println("  -> refused: " + e.getMessage()); return fail(e.getMessage()); }
        }
    }

    private static void form(String text, Req r) throws UnsupportedEncodingException {
        for (String kv : text.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8").trim();
            r.p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, byte[] b) throws IOException {
        if (b == null) b = ("{\"status\":\"0\",\"msg\":\"HTTP " + code + "\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    /** The update file: generated bytes of data.json's update.size, resumable with Range. */
    private void download(HttpExchange ex, String route) throws IOException {
        int size = ref.getAsJsonObject("update").get("size").getAsInt(), from = 0, to = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        System.out.println("GET /xk-mobile/" + route + (range == null ? "" : " Range: " + range));
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", -1);
            from = Integer.parseInt(p[0].trim());
            if (p.length > 1 && !p[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(p[1].trim()));
            if (from >= size) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        byte[] b = new byte[to - from + 1];
        // Each byte depends only on its offset, so a download resumed with Range gives the same
        // bytes as one fetched whole; the result is not an installable package, unlike the file a
        // real update server sends, although the type header names one.
        for (int i = 0; i < b.length; i++) b[i] = (byte) ((from + i) * 31 + 7);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range != null ? 206 : 200, b.length);
        ex.getResponseBody().write(b);
    }

    // ---------------------------------------------------------------- envelope and helpers

    private JsonObject ok(String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o;
    }

    private JsonObject ok(Object data) { return ok("操作成功", data == null ? JsonNull.INSTANCE : data); }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("msg", msg);
        return o;
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(Req r, String k) {
        String v = r.p.get(k);
        if (v == null || v.trim().isEmpty()) throw new Fail("缺少参数" + k);
        return v.trim();
    }

    private static long num(String v, String what) {
        try { return (long) Double.parseDouble(v.trim()); } catch (Exception e) { throw new Fail(what + "格式不正确"); }
    }

    private static int intOf(JsonElement e, int dflt) {
        String s = str(e);
        try { return s == null || s.trim().isEmpty() ? dflt : (int) Math.round(Double.parseDouble(s.trim())); } catch (Exception x) { return dflt; }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private long now() { return System.currentTimeMillis() + dayOffset * DAY; }

    private static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)); }

    private static long time(String s) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime(); } catch (Exception e) { return 0; }
    }

    private static boolean mobileOk(String m) { return m != null && m.matches("1[3-9]\\d{9}"); }

    private static boolean dateOk(String d) { return d != null && d.matches("\\d{4}-\\d{2}-\\d{2}"); }

    private static String norm(String path) {
        String p = ("/" + path).replaceAll("/+", "/");
        return p.startsWith(PREFIX) ? p.substring(PREFIX.length()) : p.substring(1);
    }

    private static JsonObject loadData() {
        try {
            String f = System.getProperty("stub.server.data");
            InputStream in = f != null ? new FileInputStream(f) : StubServer.class.getResourceAsStream("/stub/server/data.json");
            if (in == null) in = new FileInputStream("stubs/server/stub/server/data.json");
            try (Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) { return new JsonParser().parse(rd).getAsJsonObject(); }
        } catch (IOException e) { throw new UncheckedIOException("stand-in server data file", e); }
    }

    // ---------------------------------------------------------------- lookups and derived state

    private Patient byPhone(String phone) {
        for (Patient p : patients.values()) if (p.mobile.equals(phone)) return p;
        return null;
    }

    private Patient patient(Req r, String key) {
        Patient p = patients.get(need(r, key));
        if (p == null) throw new Fail("用户不存在");
        return p;
    }

    private Patient newPatient(String phone, String md5) {
        Patient pt = new Patient();
        pt.id = String.valueOf(nextPatient++);
        pt.mobile = phone;
        pt.password = md5.toLowerCase();
        pt.registerDt = now();
        for (JsonElement e : ref.getAsJsonArray("relatedDoctorMobiles")) pt.relatedDoctor |= e.getAsString().equals(phone);
        patients.put(pt.id, pt);
        for (JsonElement e : ref.getAsJsonArray("messages")) {       // each patient gets his own copy of the system messages
            JsonObject o = e.getAsJsonObject();
            Msg m = new Msg();
            m.id = ++seq; m.patientId = pt.id; m.type = o.get("type").getAsInt();
            m.title = str(o.get("title")); m.content = str(o.get("content")); m.createDt = time(str(o.get("createDt")));
            messages.put(m.id, m);
        }
        return pt;
    }

    private JsonObject login(Patient pt) {
        pt.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject d = new JsonObject();
        d.addProperty("id", pt.id);
        d.addProperty("tokenPatient", pt.token);
        d.addProperty("mobile", pt.mobile);
        return d;
    }

    private String takeCode(Req r, String phone) {
        String code = need(r, "verifyCode");
        if (!code.equals(codes.get(phone))) throw new Fail("验证码错误");
        return code;
    }

    private JsonObject device(String devNo) {
        for (JsonElement e : ref.getAsJsonArray("devices"))
            if (e.getAsJsonObject().get("devNo").getAsString().equalsIgnoreCase(devNo)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject joint(int id) {
        for (JsonElement e : ref.getAsJsonArray("joints")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        throw new Fail("关节不存在");
    }

    private List<Binding> bindingsOf(String pid) {
        List<Binding> l = new ArrayList<>();
        for (Binding b : bindings.values()) if (b.patientId.equals(pid)) l.add(b);
        return l;
    }

    private Binding bound(Req r) {
        Binding b = bindings.get(need(r, "devNo").toUpperCase());
        if (b == null) throw new Fail("设备未激活");
        return b;
    }

    private Plan plan(String id) {
        Plan p = plans.get(num(id, "训练计划编号"));
        if (p == null) throw new Fail("训练计划不存在");
        return p;
    }

    private int total(Plan p) { return p.period * p.countOfDay; }

    private boolean done(Plan p) { return p.sessions.size() >= total(p); }

    private int today(Plan p) {
        int n = 0;
        for (Session s : p.sessions) if (day(s.createDt).equals(day(now()))) n++;
        return n;
    }

    private int completed(Plan p) { return p.stopped ? 2 : done(p) ? 1 : 0; }

    /** The joint's plan in force: the newest one neither stopped nor finished and finally assessed. */
    private Plan current(String pid, int jointId) {
        Plan cur = null;
        for (Plan p : plans.values())
            if (p.patientId.equals(pid) && p.jointId == jointId && !p.stopped && !(done(p) && p.evaluated)) cur = p;
        return cur;
    }

    /** A device's step: "0" assess, "1" make a plan, "2" train, "3" done today, null course done (final assessment). */
    private String deviceStatus(Binding b) {
        boolean assessed = false;
        for (Evaluation e : evaluations.values()) assessed |= e.patientId.equals(b.patientId) && e.jointId == b.jointId;
        Plan p = current(b.patientId, b.jointId);
        if (!assessed) return "0";
        if (p == null) return "1";
        if (done(p)) return null;
        return today(p) >= p.countOfDay ? "3" : "2";
    }

    private Quest pendingQuest(String pid) {
        for (Quest q : quests.values()) if (q.patientId.equals(pid) && !q.answered) return q;
        return null;
    }

    private Quest newQuest(String pid, long planId) {
        Quest q = new Quest();
        q.id = ++seq; q.patientId = pid; q.planId = planId; q.createDt = now();
        quests.put(q.id, q);
        return q;
    }

    private JsonObject jointDto(Binding b, String devNo, int jointId) {
        JsonObject j = joint(jointId), o = new JsonObject();
        o.addProperty("id", devNo);
        o.addProperty("name", j.get("name").getAsString());
        o.addProperty("jointNo", j.get("jointNo").getAsString());
        o.addProperty("jointName", j.get("name").getAsString());
        o.addProperty("devNo", devNo);
        if (b != null) o.addProperty("activeDt", day(b.activeDt));
        o.addProperty("bleMac", b == null ? "" : b.bleMac);
        o.addProperty("type", 0);
        o.addProperty("flag", 0);
        Plan p = b == null ? null : current(b.patientId, b.jointId);
        o.addProperty("trainningId", p == null ? 0 : p.id);
        return o;
    }

    private JsonObject home(Patient pt) {
        List<Binding> bs = bindingsOf(pt.id);
        JsonArray list = new JsonArray();
        boolean paired = false, allDone = true;
        for (Binding b : bs) {
            JsonObject j = joint(b.jointId), o = new JsonObject();
            String st = deviceStatus(b);
            Plan p = current(pt.id, b.jointId);
            o.addProperty("jointName", j.get("name").getAsString());
            o.addProperty("jointNo", j.get("jointNo").getAsString());
            o.addProperty("devNo", b.devNo);
            o.addProperty("activeDt", day(b.activeDt));
            o.addProperty("bleMac", b.bleMac);
            o.addProperty("bleName", b.bleName);
            o.addProperty("status", st);
            o.addProperty("planId", p == null ? null : String.valueOf(p.id));
            o.addProperty("jointId", b.jointId);
            list.add(o);
            paired |= !b.bleMac.isEmpty();
            allDone &= "3".equals(st);
        }
        Quest q = pendingQuest(pt.id);
        boolean profile = pt.name != null && dateOk(pt.birthday) && pt.cityName != null && dateOk(pt.illDate);
        int status = !profile ? 0 : bs.isEmpty() ? 1 : !paired ? 2 : q != null ? 3 : allDone ? 4 : 5;
        JsonObject d = new JsonObject();
        d.addProperty("status", status);
        if (status == 3) d.addProperty("questionNaireToPatientId", String.valueOf(q.id));
        d.add("devicesList", list);
        return d;
    }

    private JsonObject planJson(Plan p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("createDt", String.valueOf(p.createDt));
        o.addProperty("period", p.period);
        o.addProperty("doneCount", p.sessions.size());
        o.addProperty("countOfDay", p.countOfDay);
        o.addProperty("durationTimeOfBend", p.durationTimeOfBend);
        o.addProperty("requirationOfBend", p.requirationOfBend);
        o.addProperty("durationTimeOfStretch", p.durationTimeOfStretch);
        o.addProperty("requirationOfStretch", p.requirationOfStretch);
        o.addProperty("description", "");
        o.addProperty("flagOfEvaluate", p.evaluated);
        o.addProperty("planIsCompleted", completed(p));
        o.addProperty("evaluateIsCompleted", p.evaluated);
        o.addProperty("jointId", p.jointId);
        o.addProperty("jointName", joint(p.jointId).get("name").getAsString());
        o.addProperty("doneCountOfToday", today(p));
        o.addProperty("restCountOfToday", Math.max(0, p.countOfDay - today(p)));
        o.addProperty("activeMovement", "");
        o.addProperty("flag", "1");
        return o;
    }

    private JsonObject words(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("type", m.type);
        o.addProperty("read", m.read);
        o.addProperty("isRead", m.read);
        if (m.title != null) o.addProperty("title", m.title);
        o.addProperty("content", m.content);
        o.addProperty("createDt", String.valueOf(m.createDt));
        return o;
    }

    /** One page of a list, newest-first lists are given already sorted; page numbers start at 1, 20 a page unless pageSize says. */
    private static JsonObject page(List<JsonElement> all, Req r, String pageKey) {
        int page = Math.max(1, intOf(new JsonPrimitive(r.p.getOrDefault(pageKey, "1")), 1));
        int size = Math.max(1, intOf(new JsonPrimitive(r.p.getOrDefault("pageSize", "20")), 20));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) a.add(all.get(i));
        JsonObject d = new JsonObject();
        d.add("list", a);
        d.addProperty("currPage", page);
        d.addProperty("pageSize", size);
        d.addProperty("totalCount", all.size());
        d.addProperty("totalPage", (all.size() + size - 1) / size);
        return d;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? intOf(new JsonPrimitive(x[i]), 0) : 0, i < y.length ? intOf(new JsonPrimitive(y[i]), 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        // ---- account
        routes.put("mobile/account/anno/getSMSCode", r -> sms(r, false));
        routes.put("mobile/account/anno/getSMSCode2", r -> sms(r, "1".equals(r.p.get("isCheckRegist"))));
        routes.put("mobile/account/anno/patientRegister2", r -> {
            String phone = need(r, "mobileNum"), pw = need(r, "password");
            if (byPhone(phone) != null) throw new Fail("该手机号已注册");
            takeCode(r, phone);
            if (!pw.matches("[0-9a-fA-F]{32}")) throw new Fail("密码格式不正确");
            codes.remove(phone);
            return ok("注册成功", login(newPatient(phone, pw)));
        });
        routes.put("mobile/account/anno/patientLogin2", r -> {
            Patient pt = byPhone(need(r, "mobileNum"));
            if (pt == null) throw new Fail("该手机号未注册");
            if (!pt.password.equalsIgnoreCase(r.p.getOrDefault("password", ""))) throw new Fail("密码错误");
            return ok("登录成功", login(pt));
        });
        routes.put("mobile/account/anno/modifyPassword", r -> {
            String phone = need(r, "mobileNum"), pw = need(r, "password");
            Patient pt = byPhone(phone);
            if (pt == null) throw new Fail("该手机号未注册");
            takeCode(r, phone);
            if (!pw.matches("[0-9a-fA-F]{32}")) throw new Fail("密码格式不正确");
            codes.remove(phone);
            pt.password = pw.toLowerCase();
            pt.token = null;
            return ok("密码修改成功", new JsonObject());
        });
        routes.put("mobile/account/anno/checkToken", r -> {
            Patient pt = patients.get(r.p.getOrDefault("userId", ""));
            String t = r.p.get("token");
            return ok("", pt != null && pt.token != null && pt.token.equals(t) ? "yes" : "no");
        });
        // ---- profile
        routes.put("mobile/patient/completePatientInfo", r -> {
            Patient pt = patient(r, "id");
            String name = need(r, "name"), birthday = need(r, "birthday"), city = need(r, "cityName"), ill = need(r, "illDate");
            if (!dateOk(birthday) || !dateOk(ill)) throw new Fail("日期格式不正确");
            pt.name = name; pt.birthday = birthday; pt.cityName = city; pt.illDate = ill;
            pt.gender = intOf(r.json.get("gender"), 0);
            pt.disease = r.p.get("disease") == null ? "" : r.p.get("disease");
            pt.description = r.p.getOrDefault("description", "");
            return ok("保存成功", new JsonObject());
        });
        routes.put("mobile/patient/getPatinetInfo", r -> {
            Patient pt = patient(r, "patientId");
            JsonObject d = new JsonObject();
            d.addProperty("id", pt.id);
            d.addProperty("name", pt.name);
            d.addProperty("gender", pt.gender);
            d.addProperty("birthday", pt.birthday);
            d.addProperty("cityName", pt.cityName);
            d.addProperty("disease", intOf(new JsonPrimitive(pt.disease), -1));
            d.addProperty("illDate", pt.illDate);
            d.addProperty("description", pt.description);
            return ok(d);
        });
        routes.put("mobile/patient/patientIsRelateDoctor", r -> ok(patient(r, "patientId").relatedDoctor ? "1" : "0"));
        routes.put("mobile/patient/getPatinetPackage", r -> {
            Patient pt = patient(r, "patientId");
            JsonObject d = ref.getAsJsonObject("servicePackage").deepCopy();
            long left = d.get("days").getAsLong() - (now() - pt.registerDt) / DAY;
            d.addProperty("status", left > 0 ? 1 : 0);
            d.addProperty("expireDay", Math.max(0, left));
            d.addProperty("patientName", pt.name != null ? pt.name : pt.mobile);
            return ok(d);
        });
        // ---- devices
        routes.put("mobile/devices/getByNo", r -> {
            String no = need(r, "devNo").toUpperCase();
            JsonObject dev = device(no);
            if (dev == null) throw new Fail("设备不存在");
            return ok(jointDto(bindings.get(no), no, dev.get("jointId").getAsInt()));
        });
        routes.put("mobile/devices/activeDevices", r -> {
            Patient pt = patient(r, "patientId");
            String no = need(r, "devNo").toUpperCase();
            JsonObject dev = device(no);
            if (dev == null) throw new Fail("设备不存在");
            Binding b = bindings.get(no);
            if (b != null && !b.patientId.equals(pt.id)) throw new Fail("该设备已被其他用户激活");
            if (b == null) {
                b = new Binding();
                b.devNo = no; b.patientId = pt.id; b.jointId = dev.get("jointId").getAsInt(); b.activeDt = now();
                bindings.put(no, b);
            }
            return ok("激活成功", JsonNull.INSTANCE);
        });
        routes.put("mobile/devices/getActiveDevices", r -> {
            JsonArray a = new JsonArray();
            for (Binding b : bindingsOf(patient(r, "patientId").id)) a.add(jointDto(b, b.devNo, b.jointId));
            return ok(a);
        });
        routes.put("mobile/devices/modifyBleMac", r -> {
            Binding b = bound(r);
            String mac = r.p.getOrDefault("bleMac", "");
            b.bleMac = mac == null ? "" : mac.trim();
            b.bleName = b.bleMac.isEmpty() ? null : r.p.get("bleName");
            return ok(b.bleMac.isEmpty() ? "解除配对成功" : "配对成功", jointDto(b, b.devNo, b.jointId));
        });
        routes.put("mobile/kb/anno/androidGetAll", r -> ok(ref.getAsJsonArray("kb")));
        routes.put("mobile/joint/anno/getAll", r -> ok(ref.getAsJsonArray("joints")));
        routes.put("mobile/joint/getPatientJoints", r -> {
            JsonArray a = new JsonArray();
            Set<Integer> seen = new LinkedHashSet<>();
            for (Binding b : bindingsOf(patient(r, "patientId").id))
                if (seen.add(b.jointId)) {
                    JsonObject j = joint(b.jointId), o = new JsonObject();
                    o.addProperty("id", String.valueOf(b.jointId));
                    o.addProperty("name", j.get("name").getAsString());
                    o.addProperty("jointName", j.get("name").getAsString());
                    o.addProperty("jointNo", j.get("jointNo").getAsString());
                    o.addProperty("devNo", b.devNo);
                    a.add(o);
                }
            return ok(a);
        });
        // ---- home, plans, records
        routes.put("mobile/trainning/homePageStatusSecond", r -> ok(home(patient(r, "patientId"))));
        routes.put("mobile/plan/patientCreatePlanFlag", r -> {
            Patient pt = patient(r, "patientId");
            int jointId = (int) num(need(r, "jointId"), "关节");
            boolean has = false;
            for (Binding b : bindingsOf(pt.id)) has |= b.jointId == jointId;
            if (!has) throw new Fail("该关节未绑定设备");
            Plan p = new Plan();
            p.jointId = jointId; p.patientId = pt.id; p.createDt = now();
            p.period = (int) num(r.p.getOrDefault("period", "7"), "周期");
            p.countOfDay = (int) num(r.p.getOrDefault("countOfDay", "2"), "每天次数");
            p.durationTimeOfBend = (int) num(r.p.getOrDefault("durationTimeOfBend", "0"), "屈曲时间");
            p.durationTimeOfStretch = (int) num(r.p.getOrDefault("durationTimeOfStretch", "0"), "伸直时间");
            for (int m : new int[]{p.durationTimeOfBend, p.durationTimeOfStretch})
                if (m < 0 || m > 60 || m % 5 != 0) throw new Fail("训练时间须为0到60之间5的倍数");
            if (p.period < 1 || p.countOfDay < 1 || p.durationTimeOfBend + p.durationTimeOfStretch == 0) throw new Fail("训练计划参数不正确");
            p.requirationOfBend = r.p.getOrDefault("requirationOfBend", "微痛有牵伸");
            p.requirationOfStretch = r.p.getOrDefault("requirationOfStretch", "微痛有牵伸");
            p.name = r.p.getOrDefault("name", "训练计划");
            Plan old = current(pt.id, jointId);
            if (old != null && !done(old)) old.stopped = true;
            p.id = ++seq;
            plans.put(p.id, p);
            return ok("训练计划已创建", planJson(p));
        });
        routes.put("mobile/trainning/getTrainningDetail", r -> ok(planJson(plan(need(r, "trainningPlanId")))));
        routes.put("mobile/plan/addPlanRecord", r -> {
            Plan p = plan(need(r, "trainningplanId"));
            if (p.stopped) throw new Fail("训练计划已停止");
            if (done(p)) throw new Fail("训练计划已完成");
            Session s = new Session();
            s.createDt = now();
            String bend = r.p.get("angleOfMaxBend"), stretch = r.p.get("angleOfMaxStretch");
            s.angleOfMaxBend = bend == null || bend.trim().isEmpty() ? null : intOf(new JsonPrimitive(bend), 0);
            s.angleOfMaxStretch = stretch == null || stretch.trim().isEmpty() ? null : intOf(new JsonPrimitive(stretch), 0);
            s.levelOf5count = intOf(r.json.get("levelOf5count"), 0);
            JsonElement list = r.json.get("perOfPlanRecordReqDTOs");
            if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Per x = new Per();
                x.minute = intOf(o.get("minute"), 0); x.angle = intOf(o.get("angle"), 0);
                x.direction = intOf(o.get("direction"), 0); x.levelOf5Count = intOf(o.get("levelOf5Count"), 0);
                s.per.add(x);
            }
            p.sessions.add(s);
            if (done(p)) newQuest(p.patientId, p.id);   // the finished course asks for the training feedback
            return ok("上传成功", JsonNull.INSTANCE);
        });
        routes.put("mobile/trainning/findTrainningPanList", r -> {
            Patient pt = patient(r, "patientId");
            List<JsonElement> all = new ArrayList<>();
            for (Plan p : plans.values()) {
                if (!p.patientId.equals(pt.id)) continue;
                JsonObject o = new JsonObject();
                Quest q = null;
                for (Quest x : quests.values()) if (x.planId == p.id) q = x;
                o.addProperty("id", p.id);
                o.addProperty("name", p.name);
                if (!p.sessions.isEmpty()) o.addProperty("lastTrainningDt", String.valueOf(p.sessions.get(p.sessions.size() - 1).createDt));
                o.addProperty("totalCount", total(p));
                o.addProperty("doneCount", p.sessions.size());
                o.addProperty("createDt", String.valueOf(p.createDt));
                o.addProperty("questToPatId", q == null ? 0 : q.id);
                o.addProperty("result", q != null && q.answered);
                o.addProperty("planIsCompleted", completed(p));
                o.addProperty("flag", 1);
                all.add(0, o);
            }
            return ok(page(all, r, "currPage"));
        });
        routes.put("mobile/trainning/findTrainningRecordList", r -> {
            Plan p = plan(need(r, "trainningPlanID"));
            JsonObject d = new JsonObject();
            JsonArray a = new JsonArray();
            int level = 0;
            for (Session s : p.sessions) {
                JsonObject o = new JsonObject();
                o.addProperty("angleOfMaxBend", s.angleOfMaxBend == null ? 0 : s.angleOfMaxBend);
                o.addProperty("angleOfMaxStretch", s.angleOfMaxStretch == null ? 0 : s.angleOfMaxStretch);
                o.addProperty("createDt", String.valueOf(s.createDt));
                a.add(o);
                level += s.levelOf5count;
            }
            d.addProperty("trainningPlanId", p.id);
            d.addProperty("trainningPlanName", p.name);
            d.addProperty("levelOf5count", level);
            d.addProperty("totalCount", total(p));
            d.addProperty("doneCount", p.sessions.size());
            d.addProperty("countOfDay", p.countOfDay);
            d.addProperty("doneCountOfToday", today(p));
            d.add("recordList", a);
            return ok(d);
        });
        routes.put("mobile/trainning/findPerOfPlanRecordList", r -> {
            Plan p = plan(need(r, "trainningPlanID"));
            String dt = r.p.get("trainningDT");
            JsonArray a = new JsonArray();
            for (Session s : p.sessions) {
                if (dt != null && !dt.trim().isEmpty() && !day(s.createDt).equals(dt.trim())) continue;
                JsonObject o = new JsonObject();
                o.addProperty("angleOfMaxBend", s.angleOfMaxBend == null ? 0 : s.angleOfMaxBend);
                o.addProperty("angleOfMaxStretch", s.angleOfMaxStretch == null ? 0 : s.angleOfMaxStretch);
                o.addProperty("levelOf5count", s.levelOf5count);
                o.addProperty("createDt", String.valueOf(s.createDt));
                JsonArray per = new JsonArray();
                for (Per x : s.per) {
                    JsonObject e = new JsonObject();
                    e.addProperty("direction", x.direction);
                    e.addProperty("angle", x.angle);
                    e.addProperty("minute", x.minute);
                    e.addProperty("levelOf5Count", x.levelOf5Count);
                    per.add(e);
                }
                o.add("perOfPlanList", per);
                a.add(o);
            }
            return ok(a);
        });
        routes.put("mobile/trainning/getTrainningDT", r -> {
            Set<String> days = new LinkedHashSet<>();
            for (Session s : plan(need(r, "trainningPlanID")).sessions) days.add(day(s.createDt));
            JsonArray a = new JsonArray();
            for (String d : days) a.add(d);
            return ok(a);
        });
        // ---- assessment and progress
        routes.put("mobile/evaluate/addEvaluate", r -> {
            Patient pt = patient(r, "patientId");
            int jointId = (int) num(need(r, "jointId"), "关节");
            String redo = r.p.get("evaluateID");
            Evaluation e = null;
            if (redo != null && !redo.trim().isEmpty() && !redo.equals("null")) {
                e = evaluations.get(num(redo, "评定编号"));
                if (e == null || !e.patientId.equals(pt.id)) throw new Fail("评定记录不存在");
            }
            if (e == null) { e = new Evaluation(); e.id = ++seq; e.patientId = pt.id; evaluations.put(e.id, e); }
            e.jointId = jointId;
            e.name = r.p.getOrDefault("name", joint(jointId).get("name").getAsString() + "主动评定");
            e.planId = r.p.get("trainningpanId") == null || r.p.get("trainningpanId").trim().isEmpty() ? null : r.p.get("trainningpanId").trim();
            e.angleOfMaxBend = intOf(r.json.get("angleOfMaxBend"), 0);
            e.angleOfMaxStretch = intOf(r.json.get("angleOfMaxStretch"), 0);
            e.levelOf5count = intOf(r.json.get("levelOf5count"), 0);
            try { e.rehProgress = Double.parseDouble(r.p.getOrDefault("rehProgress", "0")); } catch (Exception x) { e.rehProgress = 0; }
            if (Double.isNaN(e.rehProgress) || Double.isInfinite(e.rehProgress)) e.rehProgress = 0;
            e.createDt = now();
            if (e.planId != null) {       // the assessment at the end of a finished course closes it
                Plan p = plans.get(num(e.planId, "训练计划编号"));
                if (p != null && p.patientId.equals(pt.id) && done(p)) p.evaluated = true;
            }
            return ok("评定已保存", String.valueOf(e.id));
        });
        routes.put("mobile/evaluate/findEvaluateList", r -> {
            Patient pt = patient(r, "patientId");
            List<JsonElement> all = new ArrayList<>();
            for (Evaluation e : evaluations.values()) {
                if (!e.patientId.equals(pt.id)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(e.id));
                o.addProperty("name", e.name);
                o.addProperty("createDt", String.valueOf(e.createDt));
                all.add(0, o);
            }
            return ok(page(all, r, "nextPage"));
        });
        routes.put("mobile/evaluate/evaluateDetail", r -> {
            Evaluation e = evaluations.get(num(need(r, "evaluateId"), "评定编号"));
            if (e == null) throw new Fail("评定记录不存在");
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(e.id));
            o.addProperty("name", e.name);
            o.addProperty("createDt", String.valueOf(e.createDt));
            o.addProperty("angleOfMaxBend", e.angleOfMaxBend);
            o.addProperty("angleOfMaxStretch", e.angleOfMaxStretch);
            o.addProperty("rehProgress", e.rehProgress);
            o.addProperty("jointId", e.jointId);
            o.addProperty("jointName", joint(e.jointId).get("name").getAsString());
            return ok(o);
        });
        routes.put("mobile/rehprogress/getRehProgressList", r -> {
            Patient pt = patient(r, "patientId");
            int jointId = (int) num(need(r, "jointId"), "关节");
            JsonArray a = new JsonArray();
            for (Evaluation e : evaluations.values())
                if (e.patientId.equals(pt.id) && e.jointId == jointId) {
                    JsonObject o = new JsonObject();
                    o.addProperty("rehProgress", e.rehProgress);
                    o.addProperty("createDt", String.valueOf(e.createDt));
                    a.add(o);
                }
            return ok(a);
        });
        // ---- questionnaire, messages, feedback
        routes.put("mobile/questionnaire/anno/getAll", r -> ok(ref.getAsJsonArray("questionnaire")));
        routes.put("mobile/questionnaire/addResult", r -> {
            Quest q = quests.get(num(need(r, "questToPatId"), "问卷编号"));
            if (q == null) throw new Fail("问卷不存在");
            if (q.answered) throw new Fail("问卷已提交");
            JsonElement res = r.json.get("results");
            if (res == null || !res.isJsonArray() || res.getAsJsonArray().size() == 0) throw new Fail("请回答问卷");
            q.answered = true;
            q.results = res.getAsJsonArray();
            return ok("提交成功", JsonNull.INSTANCE);
        });
        routes.put("mobile/words/getList", r -> {
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : ref.getAsJsonArray("words")) {
                JsonObject o = e.getAsJsonObject();
                Msg m = new Msg();
                m.id = o.get("id").getAsLong(); m.type = o.get("type").getAsInt(); m.content = str(o.get("content"));
                m.createDt = time(str(o.get("createDt"))); m.read = true;
                all.add(0, words(m));
            }
            for (Msg m : notes) if (m.patientId.equals(r.p.get("userId"))) all.add(0, words(m));
            return ok(page(all, r, "currPage"));
        });
        routes.put("mobile/message/getList", r -> {
            Patient pt = patients.get(need(r, "userId"));
            if (pt == null) throw new Fail("用户不存在");
            List<JsonElement> all = new ArrayList<>();
            for (Msg m : messages.values()) if (m.patientId.equals(pt.id) && !m.deleted) all.add(0, words(m));
            return ok(page(all, r, "currPage"));
        });
        routes.put("mobile/message/modifyRead", r -> {
            Msg m = messages.get(num(need(r, "messageId"), "消息编号"));
            if (m == null || m.deleted) throw new Fail("消息不存在");
            m.read = true;
            return ok("", JsonNull.INSTANCE);
        });
        routes.put("mobile/message/deleteMsg", r -> {
            Msg m = messages.get(num(need(r, "msgId"), "消息编号"));
            if (m == null || m.deleted) throw new Fail("消息不存在");
            m.deleted = true;
            return ok("删除成功", JsonNull.INSTANCE);
        });
        routes.put("mobile/feedback/feedback", r -> {
            Feedback f = new Feedback();
            f.userId = need(r, "userId");
            if (!patients.containsKey(f.userId)) throw new Fail("用户不存在");
            f.content = need(r, "content");
            f.createDt = now();
            feedbacks.add(f);
            return ok("感谢您的反馈", null);   // no data: the app would keep it as an assessment id
        });
        // ---- update
        routes.put("mobile/update/anno/version", r -> {
            String mine = need(r, "versionCode"), latest = latestVersion;
            if (latest == null || compareVersions(latest, mine) <= 0) return ok("当前版本已是最新版本", JsonNull.INSTANCE);
            JsonObject u = ref.getAsJsonObject("update"), d = new JsonObject();
            d.addProperty("versionCode", latest);
            d.addProperty("description", str(u.get("description")));
            d.addProperty("downloadUrl", "http://" + (r.host != null ? r.host : "127.0.0.1:" + port()) + PREFIX
                    + "update/file/patient-" + latest + ".apk");
            d.addProperty("isForced", u.get("isForced").getAsBoolean());
            return ok("发现新版本", d);
        });
    }

    private JsonObject sms(Req r, boolean mustExist) {
        String phone = need(r, "mobileNum");
        if (!mobileOk(phone)) throw new Fail("手机号格式不正确");
        if (mustExist && byPhone(phone) == null) throw new Fail("该手机号未注册");
        // The six-digit code is random and is only printed to this server's console and kept for
        // lastCode; unlike a real SMS service, no text message reaches the phone.
        String code = String.format("%06d", new Random().nextInt(1000000));
        codes.put(phone, code);
        System.out.println("  [SMS] to " + phone + ": 验证码 " + code);
        return ok("验证码已发送", null);
    }
}
