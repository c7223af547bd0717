// Backend replacement for the store's API server: answers every path of HttpService, the
// prescription image downloads and SignActivity's base64 upload, with data held in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The store's API server, run in process on a free 127.0.0.1 port. Every table is a list of Gson
 * rows seeded from stubs/server/seed.json. A login hands out a token; "Authorization: Bearer
 * token" (a query parameter for the image downloads) names the user, and through it the company
 * and store whose rows a request sees. Most answers are {code, msg, data}: code 0 on success, 1
 * with a message on failure, 9 when the token is unknown. The calls whose handles read the raw
 * body (company setting and info, dictionary, record members, base64 upload, recording) answer
 * in that shape. Pages count from 0, as every caller sends them.
 */
public class StoreServer {

    /** One request as it was received; query is URL-decoded. */
    public static class Request {
        public final String method, path, query, body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /**
     * Handles one route and returns a JsonObject, Bytes, or any other object Gson can turn into
     * JSON. serve sends everything except Bytes as status 200 JSON, and an exception thrown here
     * becomes a 500.
     */
    private interface Api {
        Object answer(Call c) throws Exception;
    }

    /** A reply that is not JSON with status 200: an image, a file or an error status. */
    private static class Bytes {
        final int status;
        final String type;
        final byte[] data;

        Bytes(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    private static final String JSON = "application/json;charset=UTF-8";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * HTML escaping is off, so characters such as <, > and = reach the client as written.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final JsonObject seed;
    /**
     * Maps each table name to its live rows. Handlers change these rows in place, and reset
     * rebuilds every list from deep copies of the seed.
     */
    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    /**
     * Holds uploaded bytes by key; drawn images are never put here.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Maps each login token to a user id. No route removes a token, so only reset forgets them.
     */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Maps a route key of the form "METHOD path" to its handler; routes() fills it once.
     */
    private final Map<String, Api> apis = new HashMap<>();
    /**
     * Route keys that are answered without a valid token.
     */
    private final Set<String> open = new HashSet<>();
    /**
     * One counter serves new row ids, consultation rooms and generated file keys, so none of these
     * repeat within one reset.
     */
    private final AtomicLong ids = new AtomicLong();

    private StoreServer(JsonObject seed) throws IOException {
        this.seed = seed;
        // Port 0 lets the system choose a free port. The socket is bound here, before start, so
        // url() already works while load builds image URLs.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        routes();
        // reset runs load, which needs the bound port for its URLs.
        reset();
    }

    /** Binds a free loopback port, loads the seed and starts answering. */
    public static StoreServer start() {
        // Headless mode has to be set before AWT is first used, because the avatars, signatures,
        // prescriptions and QR codes are drawn with AWT.
        System.setProperty("java.awt.headless", "true");
        try {
            StoreServer server = new StoreServer(readSeed());
            // Requests are answered only from here on, when the seed is already loaded.
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges in progress.
        http.stop(0);
    }

    /** Puts the data back to the seed and forgets the logins, the files and the requests. */
    public synchronized void reset() {
        tables.clear();
        files.clear();
        tokens.clear();
        requests.clear();
        // The counter restarts at the same value on each reset, so generated ids and file keys
        // repeat from one reset to the next.
        ids.set(10001);
        load();
    }

    /** The live rows of a table: users, stores, companies, settings, doctors, pharmacists, trunkNames,
     * drugs, diseases, icd10, members, healthRecords, prescriptions, tphf, dicts, drugApplies,
     * versions, consultations, evaluations. */
    public List<JsonObject> table(String name) {
        // An unknown name creates and keeps an empty table, so a misspelt name reads as no rows
        // instead of failing. The list is live: adding to it changes later answers.
        return tables.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    /** Stored files by key, served at url() + "files/" + key. */
    public Map<String, byte[]> files() {
        // This is the live map, so entries put here are served as they are.
        return files;
    }

    /** Every request received, oldest first. */
    public List<Request> requests() {
        return requests;
    }

    private static JsonObject readSeed() throws IOException {
        // The path is read relative to the working directory.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8)).getAsJsonObject();
    }

    private void load() {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            // Only array entries become tables. Object entries such as drugDefaults,
            // prescriptionSeed and rtc stay in the seed. icd10 is skipped here because its rows
            // are pairs, converted below.
            if (e.getValue().isJsonArray() && !e.getKey().equals("icd10")) {
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    // Deep copies leave the seed untouched, so the next reset undoes any change
                    // made to a row.
                    table(e.getKey()).add(row.getAsJsonObject().deepCopy());
                }
            }
        }
        JsonObject defaults = seed.getAsJsonObject("drugDefaults");
        for (JsonObject drug : table("drugs")) {
            // A drug takes each field it lacks from drugDefaults; fields it already has are kept.
            defaults.entrySet().forEach(e -> {
                if (!drug.has(e.getKey())) {
                    drug.add(e.getKey(), e.getValue());
                }
            });
            // Needs the trunkNames table, which the first loop loaded. Copying the name onto the
            // drug lets the keyword search match it; a missing trunk gives null.
            drug.addProperty("trunkName", str(row("trunkNames", num(drug, "trunkNameId")), "name"));
        }
        // Each icd10 seed entry is a two-element array: element 0 becomes code and element 1
        // becomes name.
        for (JsonElement e : seed.getAsJsonArray("icd10")) {
            JsonObject icd = new JsonObject();
            icd.add("code", e.getAsJsonArray().get(0));
            icd.add("name", e.getAsJsonArray().get(1));
            table("icd10").add(icd);
        }
        // Each doctor's avatar is drawn when it is first asked for (see file).
        for (JsonObject doctor : table("doctors")) {
            doctor.addProperty("img", url() + "files/doctor" + str(doctor, "id") + ".png");
        }
        // Only seeded staff get a signature URL that file() can draw; staff saved later have none
        // unless they send one.
        for (JsonObject staff : table("tphf")) {
            staff.addProperty("sign", url() + "files/sign" + str(staff, "id") + ".png");
        }
        // Runs last because it needs the stores and doctors loaded above.
        seedPrescriptions(seed.getAsJsonObject("prescriptionSeed"));
    }

    /**
     * Makes the prescription rows: for each store, kind and state, perState rows with patients,
     * doctors of the store's company, times going back from firstTime, and a remark when the
     * review failed (states 2 and 5). Recorded ones (kind lz) carry a drawn ticket as img.
     */
    private void seedPrescriptions(JsonObject p) {
        // Ids run on from firstId across every store, group and state in that order. Each row's id
        // therefore fixes its time and its rotating picks.
        long first = p.get("firstId").getAsLong(), id = first;
        LocalDateTime time = LocalDateTime.parse(p.get("firstTime").getAsString(), TIME);
        JsonArray patients = p.getAsJsonArray("patients"), hospitals = p.getAsJsonArray("hospitals");
        JsonArray remarks = p.getAsJsonArray("remarks");
        for (JsonObject store : table("stores")) {
            // perState is keyed by the store id as text and needs an entry for every store.
            int n = p.getAsJsonObject("perState").get(str(store, "id")).getAsInt();
            // The modulo picks below need at least one doctor in each store's company.
            List<JsonObject> doctors = list("doctors", d -> num(d, "companyId") == num(store, "companyId"));
            for (JsonElement ge : p.getAsJsonArray("groups")) {
                JsonObject g = ge.getAsJsonObject();
                for (JsonElement state : g.getAsJsonArray("states")) {
                    for (int i = 0; i < n; i++, id++) {
                        // Each id is 37 minutes older than the one before: with firstId 500, id
                        // 502 lies 74 minutes before firstTime.
                        LocalDateTime at = time.minusMinutes(37 * (id - first));
                        JsonObject rx = new JsonObject();
                        rx.addProperty("id", id);
                        // The number joins the group's prefix, the day as yyyyMMdd and the id, so
                        // it is unique because the id is.
                        rx.addProperty("no", str(g, "prefix") + at.format(DAY) + id);
                        rx.add("kind", g.get("kind"));
                        rx.add("type", g.get("type"));
                        rx.add("state", state);
                        rx.add("storeId", store.get("id"));
                        rx.add("storeName", store.get("name"));
                        // Patients, doctors, remarks and hospitals rotate by id modulo the list
                        // size. With 3 patients, ids 500, 501 and 502 take patients 2, 0 and 1.
                        rx.add("memberName", patients.get((int) (id % patients.size())));
                        rx.add("doctorName", doctors.get((int) (id % doctors.size())).get("name"));
                        rx.addProperty("prescriptionTime", at.format(TIME));
                        if (state.getAsInt() == 2 || state.getAsInt() == 5) {
                            rx.add("remark", remarks.get((int) (id % remarks.size())));
                        }
                        // Only lz rows get an img URL; image() draws all the others from the row.
                        if ("lz".equals(str(g, "kind"))) {
                            rx.add("hospitalName", hospitals.get((int) (id % hospitals.size())));
                            rx.addProperty("img", url() + "files/rx" + id + ".png");
                        }
                        table("prescriptions").add(rx);
                    }
                }
            }
        }
    }

    /**
     * Each route is registered with whether it needs a login; routes registered with false skip
     * the token check in answer.
     */
    private void on(String route, boolean login, Api api) {
        apis.put(route, api);
        if (!login) {
            open.add(route);
        }
    }

    private void routes() {
        on("POST local/v1/phone/store/login", false, this::login);
        on("PUT admin/v1/account/modify", true, this::modifyPassword);
        on("POST admin/v1/app/upload", true, this::upload);
        on("POST qiniu/v1/img/base64", false, this::uploadBase64);
        // This one key stands for every path under files/, because answer folds them all into it.
        on("GET files/", false, this::file);
        on("GET admin/v1/app/version/check", false, this::version);
        // Lists only dicts in use with the requested no, ordered by their sort field.
        on("GET admin/v1/dict/detailListIsUse", true,
                c -> array(list("dicts", d -> num(d, "isUse") == 1 && c.q("no").equals(str(d, "no")), by("sort"))));
        // companyId defaults to the user's company when the query leaves it out. The first
        // matching setting is answered flat.
        on("GET admin/v1/company/setting/one", true, c -> flat(find("settings", s -> Objects.equals(str(s, "no"), c.q("no"))
                && num(s, "companyId") == c.ql("companyId", company(c)))));
        on("GET admin/v1/company/{companyId}", true,
                c -> flat(row("companies", Long.parseLong(c.path.substring(c.path.lastIndexOf('/') + 1)))));
        on("GET admin/v1/applet/qrcode", true, c -> qrCode(c, false));
        on("GET admin/v1/applet/qrcode/refurbish", true, c -> qrCode(c, true));
        on("GET app/drug/page", true, this::drugs);
        on("GET app/disease/list/by/trunk/names", true, this::diseases);
        on("GET app/v1/icd10/page", true, c -> ok(page(c, list("icd10", o -> like(o, c.q("name"), "name", "code")))));
        on("POST store/v1/member/list", true, this::memberList);
        on("GET admin/v1/pf/member", true, this::recordMembers);
        on("POST admin/v1/pf/prescription/recording", true, this::record);
        on("POST admin/v1/base/drug/apply", true, c -> save(c, "drugApplies", "name", "请填写药品名称", "申请已提交"));
        // A status of -1, or none, lists all of the store's applies. Any other value lists only
        // that status. Either way the newest id comes first.
        on("GET admin/v1/base/drug/apply/list", true, c -> ok(array(list("drugApplies", a -> mine(c, a)
                && (c.ql("status", -1) == -1 || num(a, "status") == c.ql("status", -1)), newest()))));
        on("GET app/store/tphf/list", true, c -> ok(array(list("tphf", t -> mine(c, t), by("id")))));
        on("POST app/store/tphf/save", true, c -> save(c, "tphf", "name", "请填写姓名", "保存成功"));
        on("POST app/store/tphf/update", true, c -> update(c, "tphf"));
        // Removes only a row belonging to the user's store; the result of removeIf picks which of
        // the two answers is sent.
        on("GET app/store/tphf/remove", true, c -> table("tphf").removeIf(t -> mine(c, t) && num(t, "id") == c.ql("id", -1))
                ? reply(0, "已删除", null) : fail("人员不存在"));
        // Rows with isDelete 1 are hidden, and name filters by substring.
        on("GET app/member/health/page", true, c -> ok(page(c, list("healthRecords", h -> mine(c, h) && num(h, "isDelete") != 1
                && like(h, c.q("name"), "name"), newest()))));
        on("POST app/member/health/save", true, c -> save(c, "healthRecords", "name", "请填写姓名", "保存成功"));
        on("POST app/member/health/update", true, c -> update(c, "healthRecords"));
        // type 1 lists recorded (lz) prescriptions; any other type, or none, lists ordinary (pt)
        // ones. state is a comma-separated list, and leaving it out means all states.
        on("GET admin/v1/phone/store/prescriptionList", true,
                c -> ok(page(c, prescriptions(c, "1".equals(c.q("type")) ? "lz" : "pt", c.q("state")))));
        on("GET admin/v1/zy/prescription/app", true, c -> ok(page(c, prescriptions(c, "zy", null))));
        on("GET admin/v1/phone/store/prescriptionCount", true, this::prescriptionCount);
        on("GET admin/v1/pf/prescription/downImage", true, c -> image(c, "pt", "lz"));
        on("GET admin/v1/zy/prescription/downImage", true, c -> image(c, "zy"));
        // Lists the user's company's doctors, online ones first, one page at a time.
        on("GET admin/v1/phone/doctor/list", true,
                c -> ok(page(c, list("doctors", d -> num(d, "companyId") == company(c), onlineFirst()))));
        // companyId may name any company; it defaults to the user's own.
        on("GET rtc/pharmacist/room/pharmacists", true,
                c -> ok(array(list("pharmacists", p -> num(p, "companyId") == c.ql("companyId", company(c)), onlineFirst()))));
        // Passing null for use lets the body choose doctor or pharmacist; the other call routes
        // fix use themselves.
        on("POST rtc/v1/tencent/call", true, c -> call(c, null, true));
        on("POST rtc/channel/call", true, c -> call(c, 0, false));
        on("POST rtc/channel/call/one", true, c -> call(c, 0, false));
        on("POST rtc/pharmacist/channel/call/one", true, c -> call(c, 1, false));
        on("GET rtc/channel/cancel", true, c -> cancel(c, 0, "doctorId"));
        on("GET rtc/pharmacist/channel/cancel", true, c -> cancel(c, 1, "pharmacistId"));
        // The pharmacist queue also reads doctorId. A missing id becomes -1 and counts 0, and the
        // count is sent as a string.
        on("GET rtc/v1/tencent/queue", true, c -> ok(String.valueOf(waiting(c.ql("doctorId", -1), 0))));
        on("GET rtc/v1/tencent/pharmacist/queue", true, c -> ok(String.valueOf(waiting(c.ql("doctorId", -1), 1))));
        on("GET rtc/v1/tencent/sendmsg", true, this::sendMessage);
        on("GET rtc/v1/tencent/trct/record/stop", true, this::stopRecord);
        on("POST admin/v1/doctor/evaluation", true, c -> save(c, "evaluations", "doctorId", "医生不存在", "评价成功"));
    }

    private void serve(HttpExchange ex) throws IOException {
        // The body is read first for every route, before any routing or login check.
        byte[] raw = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath().substring(1);
        Object out;
        try {
            // One lock covers logging and answering and is shared with reset. Handlers therefore
            // see and change the tables one request at a time, and the log order matches the
            // answer order.
            synchronized (this) {
                requests.add(new Request(ex.getRequestMethod(), path, ex.getRequestURI().getQuery(), new String(raw, UTF_8)));
                out = answer(ex, path, raw);
            }
        } catch (Exception e) {
            // Any exception, such as a bad number in the query or malformed JSON, becomes HTTP 500
            // with code 1 and the exception's text.
            out = json(500, fail("服务器错误: " + e));
        }
        // JSON answers from handlers get status 200 here; only Bytes carry any other status or
        // type.
        Bytes b = out instanceof Bytes ? (Bytes) out : new Bytes(200, JSON, gson.toJson(out).getBytes(UTF_8));
        ex.getResponseHeaders().set("Content-Type", b.type);
        ex.sendResponseHeaders(b.status, b.data.length);
        ex.getResponseBody().write(b.data);
        ex.close();
    }

    /** Finds the route and answers it for the user the token names. */
    private Object answer(HttpExchange ex, String path, byte[] raw) throws Exception {
        // Building the Call resolves the token, so c.user is null when the token is missing or
        // unknown, or when its user row is gone.
        Call c = new Call(ex, path, raw);
        // Two path shapes are folded into route keys: anything under files/, and
        // admin/v1/company/<digits>. For example, GET admin/v1/company/12 looks up "GET
        // admin/v1/company/{companyId}". The method is part of the key, so a POST to a GET path
        // gets a 404.
        String route = c.method + " " + (path.startsWith("files/") ? "files/"
                : path.matches("admin/v1/company/\\d+") ? "admin/v1/company/{companyId}" : path);
        Api api = apis.get(route);
        if (api == null) {
            return json(404, fail("没有这个接口: " + path));
        }
        if (c.user == null && !open.contains(route)) {
            JsonObject expired = reply(9, "登录已失效，请重新登录", null);
            // Image downloads get the code-9 body with HTTP 401; every other route sends it with
            // status 200.
            return path.endsWith("downImage") ? json(401, expired) : expired;
        }
        return api.answer(c);
    }

    // ---- account, files ----

    private Object login(Call c) {
        JsonObject body = c.body();
        JsonObject user = find("users", u -> Objects.equals(str(u, "name"), str(body, "name")));
        // The name must match exactly. The password arrives as base64 and is decoded before it is
        // compared with the stored text, so bad base64 decodes to null and fails as a wrong
        // password.
        if (user == null || !Objects.equals(str(user, "password"), unbase64(str(body, "password")))) {
            return fail("用户名或密码错误");
        }
        // The token is a random UUID without dashes, 32 hex characters. Each login adds a new
        // token, and older ones stay valid.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, num(user, "id"));
        // Works on a copy, so removing password and adding storeName and token leave the stored
        // user unchanged.
        JsonObject data = user.deepCopy();
        data.remove("password");
        // The user's storeId must name a store row; otherwise this throws and the answer is a 500.
        data.add("storeName", row("stores", num(user, "storeId")).get("name"));
        data.addProperty("token", token);
        return reply(0, "登录成功", data);
    }

    private Object modifyPassword(Call c) {
        JsonObject body = c.body();
        // The old password is checked first, so a wrong old password fails even when the new one
        // is empty.
        String password = unbase64(str(body, "newpassword"));
        if (!Objects.equals(str(c.user, "password"), unbase64(str(body, "oldpassword")))) {
            return fail("原密码错误");
        }
        // null here also covers a new password that is not valid base64.
        if (password == null || password.isEmpty()) {
            return fail("新密码不能为空");
        }
        // Changes the live user row. Existing tokens keep working, and only a reset restores the
        // seed password.
        c.user.addProperty("password", password);
        return reply(0, "修改成功", null);
    }

    /** Multipart upload: keeps the part named "file" and answers data [{url, name, size}]. */
    private Object upload(Call c) {
        String type = c.headers.getFirst("Content-Type");
        // The boundary may be quoted. A missing Content-Type or boundary goes straight to the
        // failure answer.
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (boundary.find()) {
            // The body is read as ISO-8859-1, which maps each byte to one char and back, so binary
            // content survives the split unchanged.
            for (String part : new String(c.raw, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
                // Headers end at the first blank line; pieces without one, such as the preamble
                // and the closing "--", are skipped.
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) {
                    continue;
                }
                Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
                String fileName = name.find() ? name.group(1) : "file";
                // Content starts after the four-byte blank line and stops two chars before the end
                // of the piece, dropping the CRLF that comes before the next boundary.
                byte[] bytes = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
                JsonObject f = new JsonObject();
                f.addProperty("url", keep(fileName, bytes));
                f.addProperty("name", fileName);
                f.addProperty("size", bytes.length);
                JsonArray data = new JsonArray();
                data.add(f);
                // Only the first part named file is kept and answered.
                return ok(data);
            }
        }
        return fail("没有收到文件");
    }

    /** The storage host's base64 upload: {fileName, imgBase64} in, the file's URL out as top-level key. */
    private Object uploadBase64(Call c) {
        JsonObject body = c.body();
        String base64 = str(body, "imgBase64");
        if (base64 == null || base64.isEmpty()) {
            return fail("没有收到图片");
        }
        JsonObject r = reply(0, "success", null);
        // A leading data URL prefix such as "data:image/png;base64," is cut off. The MIME decoder
        // ignores line breaks and other characters outside the base64 alphabet; input it still
        // rejects throws and becomes a 500. key holds the full URL, not just the key.
        r.addProperty("key", keep(str(body, "fileName"), Base64.getMimeDecoder().decode(base64.replaceFirst("^data:[^,]*,", ""))));
        return r;
    }

    /** Stores the bytes under a new key (keeping a plain file name's extension) and returns their URL. */
    private String keep(String name, byte[] bytes) {
        // A name made only of word characters, dots and dashes that is not yet used becomes the
        // key itself. Any other name gets the next counter value plus the text from its last dot.
        // With the counter at 10001, a second photo.png becomes 10001.png, and a null name becomes
        // plain 10001.
        String key = name != null && name.matches("[\\w.-]+") && !files.containsKey(name) ? name
                : ids.getAndIncrement() + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        // A key matching a drawn name, such as rx5.png, then takes the place of that drawing in
        // file().
        files.put(key, bytes);
        return url() + "files/" + key;
    }

    private Object file(Call c) throws IOException {
        String key = c.path.substring("files/".length());
        byte[] data = files.get(key);
        // Drawn names are rx<id>.png, doctor<id>.png and sign<id>.png, looked up by id in
        // prescriptions, doctors and tphf.
        Matcher drawn = Pattern.compile("(rx|doctor|sign)(\\d+)\\.png").matcher(key);
        // Stored bytes take priority. A drawing is made only when no file has the key, and it is
        // not stored, so each request draws from the row as it is at that moment.
        if (data == null && drawn.matches()) {
            String kind = drawn.group(1);
            JsonObject row = row(kind.equals("rx") ? "prescriptions" : kind.equals("doctor") ? "doctors" : "tphf",
                    Long.parseLong(drawn.group(2)));
            // A row that no longer exists leaves data null and leads to the 404 below.
            data = row == null ? null : kind.equals("rx") ? drawPrescription(row)
                    : kind.equals("doctor") ? drawAvatar(row) : drawSignature(str(row, "name"));
        }
        if (data == null) {
            return json(404, fail("文件不存在"));
        }
        // The type is chosen from the key's extension alone.
        String type = key.endsWith(".png") ? "image/png" : key.matches(".*\\.jpe?g") ? "image/jpeg"
                : key.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new Bytes(200, type, data);
    }

    private Object version(Call c) {
        // type defaults to 0. Among that type's rows the highest version wins, and a tie goes to
        // the first in table order.
        JsonObject v = list("versions", o -> num(o, "type") == c.ql("type", 0)).stream()
                .max(Comparator.comparingLong(o -> num(o, "version"))).orElse(null);
        if (v == null) {
            return fail("暂无版本信息");
        }
        JsonObject data = v.deepCopy();
        // The copy gets the download URL for the version's file key; a key that is not in files
        // gives a 404 when downloaded.
        data.addProperty("url", url() + "files/" + str(v, "file"));
        return ok(data);
    }

    private Object qrCode(Call c, boolean refurbish) throws Exception {
        JsonObject store = row("stores", num(c.user, "storeId"));
        // A store without qrVersion counts as 1. A refurbish adds 1 and stores the result, so the
        // first refurbish gives v=2, and later plain calls keep giving v=2.
        long version = (store.has("qrVersion") ? num(store, "qrVersion") : 1) + (refurbish ? 1 : 0);
        store.addProperty("qrVersion", version);
        // Only v changes the text, so a refurbished code differs from the previous one.
        String content = String.format("pages/account/login/index?companyId=%s&storeId=%s&v=%s",
                str(store, "companyId"), str(store, "id"), version);
        JsonObject data = new JsonObject();
        // Returns a 300-pixel QR code as base64 PNG, without a data URL prefix.
        data.addProperty("base64Brand", Base64.getEncoder().encodeToString(png(qr(content, 300))));
        return ok(data);
    }

    // ---- drugs, diagnoses, members ----

    /** Drugs by barcode or keyword, with the trunk names of the page and their forbidden pairs. */
    private Object drugs(Call c) {
        String barcode = c.q("barcode");
        // A barcode, when given, must match exactly and the keywords are ignored. Keywords match
        // as a substring of name, trunkName, factory or approvalNumber.
        JsonArray drugs = page(c, list("drugs", d -> barcode != null ? barcode.equals(str(d, "barcode"))
                : like(d, c.q("keywords"), "name", "trunkName", "factory", "approvalNumber")));
        JsonArray trunkNames = new JsonArray();
        // Uses only the trunk ids of drugs on this page, each once.
        list(drugs).stream().map(d -> num(d, "trunkNameId")).distinct().forEach(id -> {
            JsonObject trunk = row("trunkNames", id);
            JsonArray forbidden = new JsonArray();
            for (JsonObject other : table("trunkNames")) {
                // The forbidden relation is read both ways: if trunk 3 lists 7, the entry for 7
                // names 3 too, even when 7 lists nothing.
                if (ids(trunk, "forbidden").contains(num(other, "id")) || ids(other, "forbidden").contains(id)) {
                    JsonObject f = new JsonObject();
                    f.add("forbiddenTrunkId", other.get("id"));
                    f.add("forbiddenTrunkName", other.get("name"));
                    forbidden.add(f);
                }
            }
            JsonObject t = new JsonObject();
            t.addProperty("id", id);
            t.add("forbidden", forbidden);
            trunkNames.add(t);
        });
        JsonObject data = new JsonObject();
        data.add("drugs", drugs);
        data.add("trunkNames", trunkNames);
        return ok(data);
    }

    /**
     * One entry per asked trunk id, with the diagnoses allowed for the sex (1 man): a diagnosis's
     * sexLimit is as a drug's, 0 not for men, 1 not for women.
     */
    private Object diseases(Call c) {
        // sex defaults to 0, which counts as not a man.
        long sex = c.ql("sex", 0);
        JsonArray data = new JsonArray();
        // ids is required; leaving it out throws and gives a 500. Entries come back in the order
        // asked, duplicates included.
        Arrays.stream(c.q("ids").split(",")).map(Long::valueOf).forEach(id -> {
            JsonObject disease = new JsonObject();
            disease.addProperty("trunkNameId", id);
            disease.addProperty("trunkName", str(row("trunkNames", id), "name"));
            JsonArray diagnosis = new JsonArray();
            // Only the first diseases row for the trunk is read; if there is none, the diagnosis
            // list is empty.
            JsonObject source = find("diseases", d -> num(d, "trunkNameId") == id);
            for (JsonElement e : source == null ? new JsonArray() : source.getAsJsonArray("diagnosis")) {
                long limit = num(e.getAsJsonObject(), "sexLimit");
                // Drops sexLimit 0 for a man and sexLimit 1 for anyone else; any other value,
                // including a missing one (-1), is kept for both. For example, sex 2 with sexLimit
                // 1 is dropped.
                if (!(limit == 0 && sex == 1 || limit == 1 && sex != 1)) {
                    diagnosis.add(e);
                }
            }
            disease.add("diagnosis", diagnosis);
            data.add(disease);
        });
        return ok(data);
    }

    /** {current, size, model{name}} in, {code, msg, data{records}} out. */
    private Object memberList(Call c) {
        JsonObject body = c.body();
        // A body without model applies no name filter, because str of a null object is null.
        List<JsonObject> members = list("members", m -> num(m, "companyId") == company(c)
                && like(m, str(body.getAsJsonObject("model"), "name"), "name"));
        JsonObject data = new JsonObject();
        // current and size must both be sent: a missing one reads as -1, which skip or limit
        // rejects, giving a 500.
        data.add("records", page(members, num(body, "current"), num(body, "size")));
        return ok(data);
    }

    /** Members whose field contains the value of each __group rule (the caller's op is "like"), as top-level content. */
    private Object recordMembers(Call c) {
        // __group must be sent. Each rule names a field and a substring, a member must match every
        // rule, and an empty value matches anything.
        JsonArray rules = JsonParser.parseString(c.q("__group")).getAsJsonObject().getAsJsonArray("rules");
        List<JsonObject> members = list("members", m -> num(m, "companyId") == company(c)
                && list(rules).stream().allMatch(r -> like(m, str(r, "value"), str(r, "field"))));
        JsonObject r = reply(0, "success", null);
        r.add("content", page(c, members));
        return r;
    }

    // ---- prescriptions ----

    private List<JsonObject> prescriptions(Call c, String kind, String states) {
        // States are compared as text, so a state stored as the number 1 matches "1" in the list.
        List<String> wanted = states == null ? null : Arrays.asList(states.split(","));
        // Orders newest time first, then higher id first, since reversed applies to the whole
        // chain. The fixed-width time format makes string order the same as time order.
        return list("prescriptions", p -> mine(c, p) && kind.equals(str(p, "kind"))
                && (wanted == null || wanted.contains(str(p, "state"))),
                Comparator.comparing((JsonObject p) -> str(p, "prescriptionTime")).thenComparing(by("id")).reversed());
    }

    /** pt: 普通 awaiting review (states 1, 6); lz: recorded awaiting review (state 0). */
    private Object prescriptionCount(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("pt", prescriptions(c, "pt", "1,6").size());
        data.addProperty("lz", prescriptions(c, "lz", "0").size());
        return ok(data);
    }

    /** The image of one of the store's prescriptions: its uploaded ticket, or one drawn from the row. */
    private Object image(Call c, String... kinds) throws Exception {
        // Finds only a prescription of the user's store with one of the given kinds; a wrong id,
        // store or kind gives a 404.
        JsonObject rx = find("prescriptions", p -> mine(c, p) && num(p, "id") == c.ql("id", -1)
                && Arrays.asList(kinds).contains(str(p, "kind")));
        if (rx == null) {
            return json(404, fail("处方不存在"));
        }
        String img = str(rx, "img");
        // Only an img that points at this server's files is read back, and the +6 skips "files/".
        // Seeded lz rows point at rx<id>.png, which is not in files, so they are drawn like the
        // rest.
        byte[] kept = img != null && img.startsWith(url() + "files/") ? files.get(img.substring(url().length() + 6)) : null;
        return new Bytes(200, "image/png", kept != null ? kept : drawPrescription(rx));
    }

    /**
     * Saves a recorded prescription (kind lz, state 0) for the user's store: the fields sent, with
     * drugData kept as drugs, each line naming its drug as drugId, whether it came as drugId or as
     * id. The success answer has no msg: RecordSaveHandle reads a msg as a failure.
     */
    private Object record(Call c) {
        JsonObject rx = c.body();
        // A body that is not a JSON object reads as null and fails this check too.
        if (str(rx, "memberName") == null || str(rx, "memberName").isEmpty()) {
            return fail("请填写患者姓名");
        }
        JsonObject store = row("stores", num(c.user, "storeId"));
        // The id comes from the shared counter, so it never repeats another row, room or file key
        // created since the last reset.
        long id = ids.getAndIncrement();
        rx.addProperty("id", id);
        rx.addProperty("no", "LZ" + LocalDateTime.now().format(DAY) + id);
        rx.addProperty("kind", "lz");
        rx.addProperty("type", 1);
        rx.addProperty("state", 0);
        rx.add("storeId", store.get("id"));
        rx.add("storeName", store.get("name"));
        rx.addProperty("prescriptionTime", now());
        // drugData must be present; a missing array throws and the answer is a 500.
        for (JsonElement e : rx.getAsJsonArray("drugData")) {
            JsonObject drug = e.getAsJsonObject();
            if (!drug.has("drugId")) {
                // A line that has both fields keeps its id. A line with neither gets a JSON null
                // drugId.
                drug.add("drugId", drug.remove("id"));
            }
        }
        rx.add("drugs", rx.remove("drugData"));
        // The body object itself is stored, so the answer's data is the stored row.
        table("prescriptions").add(rx);
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.add("data", rx);
        return r;
    }

    // ---- consultations ----

    /**
     * Opens a consultation with the chosen doctor (use 0) or pharmacist (use 1), or with the online
     * doctor of the company who has the fewest waiting when none was chosen, and keeps what it was
     * sent. TRTC callers get {sdkAppId, userId, roomId, userSig, taskId, doctor...}, AliRtc callers
     * {userId, conferenceId}.
     */
    private Object call(Call c, Integer use, boolean tencent) throws Exception {
        JsonObject body = c.body();
        if (body == null) {
            return fail("缺少问诊信息");
        }
        // A use fixed by the route wins; otherwise the body's use applies, defaulting to 0.
        long kind = use != null ? use : body.has("use") ? num(body, "use") : 0;
        String who = kind == 1 ? "执业药师" : "医生";
        // A doctorId that is missing or JSON null means nobody was chosen. For use 1 the chosen id
        // is looked up among pharmacists, still under the key doctorId.
        boolean chosen = body.has("doctorId") && !body.get("doctorId").isJsonNull();
        JsonObject callee = chosen
                ? find(kind == 1 ? "pharmacists" : "doctors", d -> num(d, "id") == num(body, "doctorId") && num(d, "companyId") == company(c))
                : list("doctors", d -> num(d, "companyId") == company(c) && num(d, "online") == 1).stream()
                .min(Comparator.comparingLong(d -> waiting(num(d, "id"), 0))).orElse(null);
        if (callee == null) {
            return fail(chosen ? who + "不存在" : "暂无" + who + "在线");
        }
        // Only a chosen callee can reach this, since the automatic pick takes online doctors only.
        if (num(callee, "online") != 1) {
            return fail(who + "不在线");
        }
        long id = ids.getAndIncrement();
        // For example, user 12 of store 3 becomes store_3_12.
        String userId = "store_" + str(c.user, "storeId") + "_" + str(c.user, "id");
        JsonObject room = new JsonObject();
        room.addProperty("id", id);
        // The room id is the counter value as text; non-TRTC callers receive it as conferenceId.
        room.addProperty("roomId", String.valueOf(id));
        room.addProperty("taskId", UUID.randomUUID().toString().replace("-", ""));
        room.addProperty("use", kind);
        room.add("calleeId", callee.get("id"));
        room.addProperty("doctorUserId", str(callee, "id"));
        room.add("storeId", c.user.get("storeId"));
        // State 0 is open; stopRecord moves a room to 1 and cancel moves it to 2. Only state 0
        // counts as waiting or accepts messages.
        room.addProperty("state", 0);
        // The whole request body is kept on the room.
        room.add("request", body);
        room.add("messages", new JsonArray());
        table("consultations").add(room);

        JsonObject data = new JsonObject();
        data.addProperty("userId", userId);
        if (tencent) {
            JsonObject rtc = seed.getAsJsonObject("rtc");
            data.add("sdkAppId", rtc.get("sdkAppId"));
            data.add("roomId", room.get("roomId"));
            // userSig is the base64 of an HMAC-SHA256 of "userId:roomId", keyed with the secret in
            // the seed's rtc object.
            data.addProperty("userSig", sign(rtc, userId + ":" + id));
            data.add("taskId", room.get("taskId"));
            data.add("doctorId", callee.get("id"));
            data.add("doctorUserId", room.get("doctorUserId"));
            data.add("doctorName", callee.get("name"));
            data.add("doctorUrl", callee.get("img"));
        } else {
            data.add("conferenceId", room.get("roomId"));
        }
        return ok(data);
    }

    private long waiting(long calleeId, long use) {
        // Counts open rooms only, so cancelled or stopped rooms leave the queue.
        return list("consultations", r -> num(r, "state") == 0 && num(r, "use") == use && num(r, "calleeId") == calleeId).size();
    }

    private Object cancel(Call c, long use, String key) {
        // The room must belong to the user's store and have the given use, the callee id from key,
        // and a roomId equal to channel.
        JsonObject room = find("consultations", r -> mine(c, r) && num(r, "use") == use && num(r, "calleeId") == c.ql(key, -1)
                && Objects.equals(str(r, "roomId"), c.q("channel")));
        if (room == null) {
            return fail("通话不存在");
        }
        // Sets state 2 from any state, even after a stop.
        room.addProperty("state", 2);
        return ok(null);
    }

    /** Records the message on the store's latest open consultation with toUserId; none: code 1, no data. */
    private Object sendMessage(Call c) {
        JsonObject room = list("consultations", r -> mine(c, r) && num(r, "state") == 0
                && Objects.equals(str(r, "doctorUserId"), c.q("toUserId"))).stream().reduce((a, b) -> b).orElse(null);
        if (room == null) {
            return fail("对方不在通话中");
        }
        JsonObject message = new JsonObject();
        message.addProperty("toUserId", c.q("toUserId"));
        message.addProperty("text", c.q("text"));
        room.getAsJsonArray("messages").add(message);
        return ok(message);
    }

    private Object stopRecord(Call c) {
        JsonObject room = find("consultations", r -> mine(c, r) && Objects.equals(str(r, "roomId"), c.q("roomId"))
                && Objects.equals(str(r, "taskId"), c.q("taskId")));
        if (room == null) {
            return fail("通话不存在");
        }
        // Only an open room moves to 1. A cancelled room stays 2, and stopping again still
        // succeeds.
        if (num(room, "state") == 0) {
            room.addProperty("state", 1);
        }
        return ok(null);
    }

    // ---- generic rows of the user's store ----

    private Object save(Call c, String table, String required, String missing, String done) {
        // The body becomes the row; a body that is not an object reads as null and fails the
        // required check.
        JsonObject row = c.body();
        // The required field only has to be present and non-empty; for evaluations, doctorId is
        // not looked up among the doctors.
        if (str(row, required) == null || str(row, required).isEmpty()) {
            return fail(missing);
        }
        // Any id or storeId the body sent is replaced.
        row.addProperty("id", ids.getAndIncrement());
        row.add("storeId", c.user.get("storeId"));
        // A createDate sent by the client is kept.
        if (!row.has("createDate")) {
            row.addProperty("createDate", now());
        }
        if (table.equals("drugApplies")) {
            // New drug applies always start at status 0, whatever was sent.
            row.addProperty("status", 0);
        }
        table(table).add(row);
        return reply(0, done, row);
    }

    /** Sets the fields the body carries (not null) on the store's row with its id. */
    private Object update(Call c, String table) {
        JsonObject body = c.body();
        // Only the store's own row with the body's id is found; an id from another store reads as
        // not found.
        JsonObject row = find(table, r -> mine(c, r) && num(r, "id") == num(body, "id"));
        if (row == null) {
            return fail("记录不存在");
        }
        // JSON null fields are skipped, so no field can be cleared, and storeId cannot be changed.
        // id is copied as well, but it equals the row's own.
        body.entrySet().stream().filter(e -> !e.getValue().isJsonNull() && !e.getKey().equals("storeId"))
                .forEach(e -> row.add(e.getKey(), e.getValue()));
        return reply(0, "修改成功", row);
    }

    // ---- helpers ----

    private JsonObject reply(int code, String msg, Object data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        // null data leaves out the data key entirely.
        if (data != null) {
            // Anything that is not JSON goes through Gson; a String becomes a JSON string, as with
            // the queue counts.
            r.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        }
        return r;
    }

    private JsonObject ok(Object data) {
        return reply(0, "success", data);
    }

    private JsonObject fail(String msg) {
        return reply(1, msg, null);
    }

    /** A row at the top level of the answer, beside code and msg (the raw-body readers). */
    private JsonObject flat(JsonObject row) {
        if (row == null) {
            return fail("数据不存在");
        }
        // Works on a copy, so code and msg are never written onto the stored row.
        JsonObject r = row.deepCopy();
        r.addProperty("code", 0);
        r.addProperty("msg", "success");
        return r;
    }

    private Bytes json(int status, JsonObject body) {
        return new Bytes(status, JSON, gson.toJson(body).getBytes(UTF_8));
    }

    private List<JsonObject> list(String table, Predicate<JsonObject> filter) {
        return table(table).stream().filter(filter).collect(Collectors.toList());
    }

    private List<JsonObject> list(String table, Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        return table(table).stream().filter(filter).sorted(order).collect(Collectors.toList());
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> rows = new ArrayList<>();
        array.forEach(e -> rows.add(e.getAsJsonObject()));
        return rows;
    }

    private JsonObject find(String table, Predicate<JsonObject> filter) {
        // Returns the first match in table order, or null.
        return table(table).stream().filter(filter).findFirst().orElse(null);
    }

    private JsonObject row(String table, long id) {
        return find(table, r -> num(r, "id") == id);
    }

    private static boolean mine(Call c, JsonObject row) {
        return num(row, "storeId") == num(c.user, "storeId");
    }

    private static long company(Call c) {
        return num(c.user, "companyId");
    }

    private static Comparator<JsonObject> by(String field) {
        return Comparator.comparingLong(r -> num(r, field));
    }

    private static Comparator<JsonObject> onlineFirst() {
        // online 1 sorts before 0 because the value is negated; ties go by ascending id.
        return Comparator.comparingLong((JsonObject r) -> -num(r, "online")).thenComparing(by("id"));
    }

    private static Comparator<JsonObject> newest() {
        return Comparator.comparingLong((JsonObject r) -> num(r, "id")).reversed();
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static JsonArray page(Call c, List<JsonObject> rows) {
        // Defaults are page 0 and size 10.
        return page(rows, c.ql("page", 0), c.ql("size", 10));
    }

    private static JsonArray page(List<JsonObject> rows, long page, long size) {
        // Pages count from 0, so page 2 with size 10 gives rows 20 to 29; a page past the end
        // gives an empty array.
        return array(rows.stream().skip(page * size).limit(size).collect(Collectors.toList()));
    }

    private static boolean like(JsonObject row, String keyword, String... fields) {
        // A null or empty keyword matches every row. Otherwise the keyword must be a
        // case-sensitive substring of one of the listed fields that are present.
        return keyword == null || keyword.isEmpty()
                || Arrays.stream(fields).anyMatch(f -> str(row, f) != null && str(row, f).contains(keyword));
    }

    private static String str(JsonObject o, String key) {
        // A missing key, a JSON null or a null object gives null; numbers come back as their text.
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    /** A number field, or -1 when it is missing. */
    private static long num(JsonObject o, String key) {
        String v = str(o, key);
        // Parsed as a double and truncated, so "12.9" reads 12 and "3.0" reads 3. An empty value
        // gives -1, and text that is not a number throws.
        return v == null || v.isEmpty() ? -1 : (long) Double.parseDouble(v);
    }

    private static List<Long> ids(JsonObject o, String key) {
        List<Long> ids = new ArrayList<>();
        // A missing key gives an empty list, but o itself must not be null.
        if (o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> ids.add(e.getAsLong()));
        }
        return ids;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String unbase64(String s) {
        try {
            // Invalid base64 gives null instead of throwing.
            return s == null ? null : new String(Base64.getDecoder().decode(s), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String sign(JsonObject rtc, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(rtc.get("secret").getAsString().getBytes(UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(UTF_8)));
    }

    private static BufferedImage qr(String text, int size) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module, so the code nearly fills the image.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Each matrix cell becomes one pixel, black when set and white otherwise.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A doctor's avatar: a head and shoulders on blue (men) or rose (women). */
    private static byte[] drawAvatar(JsonObject doctor) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // sex 1 gives blue; any other value, or none, gives rose.
        g.setColor(new Color(num(doctor, "sex") == 1 ? 0x6FA8DC : 0xE6A0B4));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(30, 14, 36, 36);
        g.fillOval(14, 56, 68, 60);
        g.dispose();
        return png(image);
    }

    /** A seeded staff member's e-signature: a black stroke on a clear ground, shaped by the name. */
    private static byte[] drawSignature(String name) throws IOException {
        BufferedImage image = new BufferedImage(240, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(4));
        // The ends of each 10-pixel step take their heights from bits of the name's hash: y = 32 +
        // ((h >>> (x % 25)) & 31), which lies between 32 and 63. At x = 20 the shift is 20, and at
        // that step's end, x = 30, it is 5. The same name always draws the same line.
        for (int x = 20, h = name.hashCode(); x < 220; x += 10) {
            g.drawLine(x, 32 + (h >>> (x % 25) & 31), x + 10, 32 + (h >>> ((x + 10) % 25) & 31));
        }
        g.dispose();
        return png(image);
    }

    /** A prescription slip drawn from the row: its fields as text and a QR code of them. */
    private static byte[] drawPrescription(JsonObject rx) throws IOException {
        String[] lines = {"No. " + str(rx, "no"), "Patient: " + str(rx, "memberName"), "Doctor: " + str(rx, "doctorName"),
                "Store: " + str(rx, "storeName"), "Time: " + str(rx, "prescriptionTime"), "State: " + str(rx, "state"),
                rx.has("remark") ? "Remark: " + str(rx, "remark") : ""};
        BufferedImage image = new BufferedImage(360, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 360, 480);
        g.setColor(new Color(0x2B7BE4));
        g.fillRect(0, 0, 360, 40);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.DIALOG, Font.PLAIN, 14));
        for (int i = 0; i < lines.length; i++) {
            // Lines sit 22 pixels apart from y = 66, so the seventh is at 198, above the QR code
            // at 240.
            g.drawString(lines[i], 16, 66 + 22 * i);
        }
        try {
            // A 180-pixel code of the same text, placed at x = 90 so it is centred in the
            // 360-pixel width.
            g.drawImage(qr(String.join("\n", lines), 180), 90, 240, null);
        } catch (Exception e) {
            // Wrapped so the method declares only IOException.
            throw new IOException(e);
        }
        g.dispose();
        return png(image);
    }

    /** One request's context: decoded query, raw body, and the user its token names. */
    private final class Call {
        final String method, path;
        final byte[] raw;
        final Headers headers;
        final Map<String, String> query = new HashMap<>();
        final JsonObject user;

        Call(HttpExchange ex, String path, byte[] raw) throws UnsupportedEncodingException {
            this.method = ex.getRequestMethod();
            this.path = path;
            this.raw = raw;
            this.headers = ex.getRequestHeaders();
            String q = ex.getRequestURI().getRawQuery();
            // The raw query is split on & and = before decoding, so an encoded & or = inside a
            // value survives. A key without = maps to an empty string, and a repeated key keeps
            // its last value.
            for (String pair : q == null ? new String[0] : q.split("&")) {
                int i = pair.indexOf('=');
                query.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            // The header takes priority over an Authorization query parameter, and either one must
            // start with "Bearer ".
            String auth = headers.getFirst("Authorization") != null ? headers.getFirst("Authorization") : query.get("Authorization");
            Long userId = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            // Uses the live user row, so a password change is seen at once.
            user = userId == null ? null : row("users", userId);
        }

        String q(String key) {
            return query.get(key);
        }

        long ql(String key, long def) {
            String v = query.get(key);
            // An absent or empty value gives def; any other non-number throws, which becomes a
            // 500.
            return v == null || v.isEmpty() ? def : Long.parseLong(v);
        }

        /** The body as a JSON object, or null when it is not one (e.g. "null"). */
        JsonObject body() {
            // Malformed JSON throws. An empty body parses to JSON null and so gives null.
            JsonElement e = JsonParser.parseString(new String(raw, UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        }
    }
}
