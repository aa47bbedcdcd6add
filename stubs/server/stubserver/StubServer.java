/*
 * Stand-in for the app's server, which can't be had: a small working server on 127.0.0.1
 * (HTTP on port 80, HTTPS on 443) that answers the paths the app posts to, under /api/ or
 * /ping/ or neither, on every host name it uses (a route named with its prefix, such as
 * "baby/..." or "ping/...", answers that prefix's path first), over a store of named collections seeded from seed.json.
 * Every reply is computed from the store and the request. It also stores uploaded files and
 * serves stored files back under /files/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** Rows a page holds. */
    public static final int PAGE_SIZE = 4;
    /** Where the stored files are served; the rows carry paths below it. */
    public static final String PRE_URI = "https://server.example/files/";

    /** A reply to one call: the request's fields in, the reply's fields out. */
    interface Route {
        void answer(Request request, JSONObject reply) throws JSONException;
    }

    /** One call: its form fields, requestData parsed, and the logged-in user (or null). */
    static class Request {
        final Map<String, String> form;
        final JSONObject data;
        final JSONObject user;

        Request(Map<String, String> form, JSONObject data, JSONObject user) {
            this.form = form;
            this.data = data;
            this.user = user;
        }

        int userId() {
            return user == null ? 0 : user.optInt("id");
        }
    }

    /** An answer other than 100, with the message the app shows. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Map<String, JSONArray> store = new HashMap<String, JSONArray>();
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> plainRequests = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Route> routes = new LinkedHashMap<String, Route>();

    static {
        routes.put("appCourse/index", StubServer::courseIndex);
        routes.put("appKao/index", StubServer::kaoIndex);
        routes.put("appShow/teacherVideo", StubServer::teacherVideo);
        routes.put("appCourse/home", StubServer::courseHome);
        routes.put("appCourse/teacherCourseList", StubServer::teacherCourseList);
        routes.put("appActivity/index", StubServer::activityIndex);
        routes.put("appAuthor/sendCode", StubServer::sendCode);
        routes.put("appUser/register", StubServer::register);
        routes.put("appUser/login", StubServer::login);
        routes.put("appUser/autoLogin", StubServer::autoLogin);
        routes.put("appUser/logout", StubServer::logout);
        routes.put("appUser/modify", StubServer::modify);
        routes.put("appInit/aliyunUploadToken", StubServer::uploadToken);
        routes.put("appRecord/report", StubServer::report);
        routes.put("appRecord/pushToken", StubServer::pushToken);
        Courses.register();
        Exams.register();
        Events.register();
        Questions.register();
        Sibling.register();
        Money.register();
        Older.register();
    }

    /** Adds a path; each area of the app (Courses, Exams, ...) adds its own. */
    static void route(String name, Route route) {
        routes.put(name, route);
    }

    /** The seed: one data file for the common rows and one for each area's rows. */
    private static final String[] SEEDS = {"seed.json", "seed-courses.json", "seed-exams.json", "seed-events.json",
            "seed-questions.json", "seed-sibling.json", "seed-older.json", "seed-money.json"};

    /** The calls that a stale session may make: they open one. */
    private static final List<String> OPEN = java.util.Arrays.asList("appAuthor/sendCode", "appUser/register",
            "appUser/login", "appUser/autoLogin");
    /** The bucket that pictures are uploaded to (its host maps to this server). */
    public static final String BUCKET = "pingyiguo-img";

    /**
     * Starts the server once per JVM and (re)loads the seed. The JDK servers are kept in the
     * system properties, so that a test class loaded again by another class loader takes them over.
     */
    public static synchronized void start() throws Exception {
        reset();
        HttpHandler handler = StubServer::handle;
        Map<Object, Object> jvm = System.getProperties();
        HttpServer http = (HttpServer) jvm.get("stubserver.http");
        HttpsServer https = (HttpsServer) jvm.get("stubserver.https");
        if (http == null) {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(local, 80), 0);
            https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            http.createContext("/", handler);
            https.createContext("/", handler);
            http.start();
            https.start();
            jvm.put("stubserver.http", http);
            jvm.put("stubserver.https", https);
        } else {
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.removeContext("/");
                server.createContext("/", handler);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Puts the store back to the seed and forgets the requests seen. */
    public static synchronized void reset() throws Exception {
        store.clear();
        files.clear();
        requests.clear();
        plainRequests.clear();
        for (String name : SEEDS) {
            JSONObject seed = new JSONObject(new String(resource(name), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray rows = seed.getJSONArray(key);
                for (int i = 0; i < rows.length(); i++) {
                    collection(key).put(rows.get(i));
                }
            }
        }
        JSONArray names = collection("files");
        for (int i = 0; i < names.length(); i++) {
            String name = names.getJSONObject(i).getString("name");
            files.put(name, resource("files/" + name));
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(name)) {
            return readAll(in);
        }
    }

    /** A named collection of the store (created empty if absent). */
    public static synchronized JSONArray collection(String name) {
        JSONArray rows = store.get(name);
        if (rows == null) {
            rows = new JSONArray();
            store.put(name, rows);
        }
        return rows;
    }

    /** "METHOD host path" of every request seen since the last reset. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** The requests of {@link #requests()} that came over plain HTTP, not HTTPS. */
    public static List<String> plainRequests() {
        synchronized (plainRequests) {
            return new ArrayList<String>(plainRequests);
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String seen = exchange.getRequestMethod() + " " + host + " " + path;
        requests.add(seen);
        if (!(exchange instanceof HttpsExchange)) {
            plainRequests.add(seen);
        }
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String name = routes.containsKey(path.substring(1)) ? path.substring(1)
                    : path.startsWith("/api/") || path.startsWith("/ping/") ? path.substring(path.indexOf('/', 1) + 1) : null;
            if (path.matches("/(baby|star)/download/.*")) {
                send(exchange, 200, "text/plain;charset=utf-8", Sibling.download(path).getBytes(StandardCharsets.UTF_8));
            } else if (name != null) {
                String query = exchange.getRequestURI().getRawQuery();
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                if (query != null) {
                    form.putAll(parseForm(query));
                }
                send(exchange, 200, "application/json;charset=utf-8", call(name, form).toString().getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(exchange.getRequestMethod()) && "upload.qiniu.com".equals(host)) {
                byte[] reply = Sibling.upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                send(exchange, reply == null ? 401 : 200, "application/json", reply == null ? "{\"error\":\"invalid token\"}"
                        .getBytes(StandardCharsets.UTF_8) : reply);
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                synchronized (StubServer.class) {
                    files.put(path.substring(1), body);
                }
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                exchange.getResponseHeaders().set("x-oss-request-id", Integer.toHexString(requests.size()));
                send(exchange, 200, "text/plain", new byte[0]);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file = file(path);
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, path.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream", file);
                }
            } else {
                send(exchange, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The stored file of a path "/files/name@size-suffix", or null. */
    private static synchronized byte[] file(String path) {
        String name = path.startsWith("/files/") ? path.substring("/files/".length()) : path.substring(1);
        int at = name.indexOf('@');
        return files.get(at >= 0 ? name.substring(0, at) : name);
    }

    private static synchronized JSONObject call(String name, Map<String, String> form) throws JSONException {
        JSONObject reply = new JSONObject();
        Route route = routes.get(name);
        if (route == null) {
            return reply.put("result", 103).put("errorMessage", "未知接口：" + name);
        }
        String requestData = form.get("requestData");
        JSONObject data = requestData == null || requestData.isEmpty() ? new JSONObject() : new JSONObject(requestData);
        try {
            reply.put("result", 100);
            reply.put("preUri", PRE_URI);
            if (!OPEN.contains(name)) {
                checkSession(form.get("userId"), form.get("ak"));
            }
            route.answer(new Request(form, data, user(form.get("userId"), form.get("ak"))), reply);
        } catch (Refusal refusal) {
            reply = new JSONObject().put("result", refusal.code).put("errorMessage", refusal.getMessage());
        }
        return reply;
    }

    /**
     * A call of a stored user must carry the user's current access key: an expired key is refused
     * with 400 (the app logs in again with its token), any other with 401 (log in anew).
     */
    private static void checkSession(String userId, String ak) {
        JSONObject user = find("users", "id", parseInt(userId));
        if (user == null) {
            return;
        }
        if (user.optString("ak").isEmpty() || !user.optString("ak").equals(ak)) {
            throw new Refusal(401, "账号存在异常，请重新登录");
        }
        if (user.optLong("akExpires", Long.MAX_VALUE) < System.currentTimeMillis()) {
            throw new Refusal(400, "登录已过期");
        }
    }

    /** The user whose id and access key the form carries, or null. */
    private static JSONObject user(String userId, String ak) {
        JSONObject user = find("users", "id", parseInt(userId));
        return user != null && user.optString("ak").equals(ak) && !user.optString("ak").isEmpty() ? user : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String newKey() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    static int parseInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- the store ----

    /** Removes a row from its collection. */
    static void delete(String name, JSONObject row) {
        JSONArray rows = collection(name);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i) == row) {
                rows.remove(i);
            }
        }
    }

    /** The first row of a collection whose field has the value, or null. */
    static JSONObject find(String name, String field, Object value) {
        JSONArray rows = collection(name);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (String.valueOf(value).equals(row.opt(field) == null ? null : String.valueOf(row.opt(field)))) {
                return row;
            }
        }
        return null;
    }

    /** The first row of a collection whose field has the value; a 103 refusal with the message when there is none. */
    static JSONObject existing(String name, String field, Object value, String message) {
        JSONObject row = find(name, field, value);
        if (row == null) {
            throw new Refusal(103, message);
        }
        return row;
    }

    /** The rows of a collection whose field has the value. */
    static List<JSONObject> where(String name, String field, Object value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray rows = collection(name);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (field == null || String.valueOf(value).equals(String.valueOf(row.opt(field)))) {
                found.add(row);
            }
        }
        return found;
    }

    /** A copy of a row with the fields of another row added under the given names. */
    static JSONObject join(JSONObject row, JSONObject other, String... fields) throws JSONException {
        JSONObject copy = new JSONObject(row.toString());
        for (int i = 0; other != null && i < fields.length; i += 2) {
            copy.put(fields[i + 1], other.opt(fields[i]));
        }
        return copy;
    }

    /** Puts page currPage of the rows (every row when absent), with currPage, totalPages and hasMore (1 or 0). */
    static void page(List<JSONObject> rows, JSONObject data, JSONObject reply) throws JSONException {
        int currPage = Math.max(1, data.optInt("currPage", 1));
        int size = data.has("currPage") ? PAGE_SIZE : Math.max(1, rows.size());
        int totalPages = (rows.size() + size - 1) / size;
        JSONArray list = new JSONArray();
        for (int i = (currPage - 1) * size; i < Math.min(rows.size(), currPage * size); i++) {
            list.put(rows.get(i));
        }
        reply.put("currPage", currPage).put("totalPages", totalPages).put("hasMore", currPage < totalPages ? 1 : 0).put("list", list);
    }

    /** A teacher's fields that the lists show beside a row. */
    static JSONObject withTeacher(JSONObject row) throws JSONException {
        return join(row, find("teachers", "id", row.optInt("teacherId")), "teacherName", "teacherName",
                "teacherPhoto", "teacherPhoto", "levelName", "levelName", "vtag", "vtag");
    }

    /** A user's name and photo beside a row. */
    static JSONObject withUser(JSONObject row) throws JSONException {
        return join(row, find("users", "id", row.optInt("userId")), "userName", "userName", "userPhoto", "userPhoto");
    }

    /** Groups a collection's rows by artType into an object "prefix_artType" → rows. */
    static JSONObject byArtType(String name, String prefix) throws JSONException {
        JSONObject map = new JSONObject();
        for (JSONObject type : where("artTypes", null, null)) {
            map.put(prefix + type.getInt("id"), new JSONArray(where(name, "artType", type.getInt("id"))));
        }
        return map;
    }

    // ---- the routes ----

    /** Home page 0: the famous teachers' tutoring feed, with the category data the app keeps. */
    private static void courseIndex(Request request, JSONObject reply) throws JSONException {
        reply.put("isTeacher", request.user == null ? 0 : request.user.optInt("isTeacher"));
        reply.put("baseArtTypeList", collection("artTypes"));
        reply.put("artTypeMap", byArtType("subArtTypes", "artList_"));
        reply.put("kaoChangMap", byArtType("kaoChang", "kaoList_"));
        reply.put("kaoUniversityMap", byArtType("universities", "kaoUniversityList_"));
        JSONArray hotWords = new JSONArray();
        for (JSONObject word : where("hotWords", null, null)) {
            hotWords.put(word.getString("word"));
        }
        reply.put("hotWords", hotWords);
        JSONArray hotTeachers = new JSONArray();
        for (JSONObject teacher : where("teachers", null, null)) {
            hotTeachers.put(new JSONObject().put("teacherId", teacher.get("id")).put("nickName", teacher.get("teacherName"))
                    .put("imgUri", teacher.get("teacherPhoto")).put("artType", teacher.get("artType"))
                    .put("levelName", teacher.get("levelName")));
        }
        reply.put("hotTeachers", hotTeachers);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : where("tutorials", null, null)) {
            JSONObject course = find("courses", "id", row.optInt("courseId"));
            rows.add(withUser(withTeacher(join(row, course, "courseName", "courseName", "price", "price",
                    "teacherId", "teacherId", "preferential", "preferential")))
                    .put("rateNum", Exams.rateNum(course.optInt("teacherId"))));
        }
        page(rows, request.data, reply);
    }

    /** Home page 1: mock exams with their teachers' reviews (those not reviewed yet wait). */
    private static void kaoIndex(Request request, JSONObject reply) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : where("exams", null, null)) {
            if (row.optInt("tvideoId") == 0) {
                continue;
            }
            JSONObject kaoChang = find("kaoChang", "id", row.optInt("kaoChangId"));
            JSONObject teacher = find("teachers", "id", row.optInt("teacherId"));
            rows.add(withUser(withTeacher(join(join(row, kaoChang, "name", "kaoChangName"), teacher,
                    "levelName", "teacherLevel", "price", "price"))));
        }
        page(rows, request.data, reply);
    }

    /** Home page 2: online classes, of one art type ("type") and sub-type ("num") when given. */
    private static void teacherVideo(Request request, JSONObject reply) throws JSONException {
        int type = request.data.optInt("type");
        int num = request.data.optInt("num");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : where("onlineVideos", null, null)) {
            if ((type == 0 || row.optInt("artType") == type) && (num == 0 || row.optInt("subArtType") == num)) {
                JSONObject art = find("artTypes", "id", row.optInt("artType"));
                JSONObject sub = find("subArtTypes", "id", row.optInt("subArtType"));
                rows.add(withTeacher(join(join(row, art, "name", "artName"), sub, "name", "subArtName")));
            }
        }
        page(rows, request.data, reply);
    }

    /** The Course tab of a student: their courses, ongoing first (left out when none), and the others they may sign up for. */
    private static void courseHome(Request request, JSONObject reply) throws JSONException {
        JSONArray myList = new JSONArray();
        List<Integer> mine = new ArrayList<Integer>();
        List<JSONObject> signedUp = where("userCourses", "userId", request.userId());
        signedUp.sort((a, b) -> a.optInt("courseStatus") - b.optInt("courseStatus"));
        for (JSONObject signed : signedUp) {
            JSONObject course = find("courses", "id", signed.optInt("courseId"));
            mine.add(signed.optInt("courseId"));
            myList.put(withTeacher(join(join(signed, course, "courseName", "courseName", "courseImg", "courseImg",
                    "courseNum", "courseNum", "teacherId", "teacherId"), signed, "id", "userCourseId")));
        }
        JSONArray otherList = new JSONArray();
        for (JSONObject course : where("courses", null, null)) {
            if (!mine.contains(course.optInt("id"))) {
                otherList.put(withTeacher(join(course, course, "id", "courseId")));
            }
        }
        reply.put("otherList", otherList);
        if (myList.length() > 0) {
            reply.put("myList", myList);
        }
    }

    /** The Course tab of a teacher: the students of their courses, ongoing (courseStatus 1) and finished. */
    private static void teacherCourseList(Request request, JSONObject reply) throws JSONException {
        JSONObject teacher = existing("teachers", "userId", request.userId(), "您还不是导师");
        JSONArray list = new JSONArray();
        JSONArray finishedList = new JSONArray();
        for (JSONObject signed : where("userCourses", null, null)) {
            JSONObject course = find("courses", "id", signed.optInt("courseId"));
            if (course != null && course.optInt("teacherId") == teacher.optInt("id")) {
                JSONObject row = withUser(join(join(signed, course, "courseName", "courseName", "courseImg", "courseImg",
                        "courseNum", "courseNum"), signed, "id", "userCourseId"));
                (signed.optInt("courseStatus") == 1 ? list : finishedList).put(row);
            }
        }
        reply.put("list", list).put("finishedList", finishedList);
    }

    /** The Activity tab: the running event and its entry videos. */
    private static void activityIndex(Request request, JSONObject reply) throws JSONException {
        JSONObject info = existing("activities", "status", 1, "暂无活动");
        reply.put("info", info);
        JSONArray list = new JSONArray();
        for (JSONObject video : where("activityVideos", "activityId", info.optInt("id"))) {
            list.put(video);
        }
        reply.put("list", list);
    }

    /** Texts a code to a phone number, refusing a registration code for a number already registered. */
    private static void sendCode(Request request, JSONObject reply) throws JSONException {
        String phoneNum = request.data.optString("phoneNum");
        if (request.data.optInt("type") == 1 && find("users", "phoneNum", phoneNum) != null) {
            throw new Refusal(103, "该手机号已注册");
        }
        textCode(phoneNum, reply);
    }

    /** Makes a 4-digit SMS code for a phone number, keeps it in "smsCodes", and answers its MD5. */
    static void textCode(String phoneNum, JSONObject reply) throws JSONException {
        String code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
        JSONObject sms = find("smsCodes", "phoneNum", phoneNum);
        if (sms == null) {
            sms = new JSONObject().put("phoneNum", phoneNum);
            collection("smsCodes").put(sms);
        }
        sms.put("code", code);
        reply.put("code", md5(code.getBytes(StandardCharsets.UTF_8)));
    }

    /** Gives a user a new session: access key and token. */
    private static void openSession(JSONObject user, JSONObject reply) throws JSONException {
        user.put("ak", newKey()).put("token", newKey()).put("akExpires", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        reply.put("userId", user.getInt("id")).put("ak", user.get("ak")).put("token", user.get("token"));
    }

    /** Stores a new user whose SMS code matches. */
    private static void register(Request request, JSONObject reply) throws JSONException {
        String phoneNum = request.data.optString("phoneNum");
        JSONObject sms = find("smsCodes", "phoneNum", phoneNum);
        if (sms == null || !sms.optString("code").equals(request.data.optString("str"))) {
            throw new Refusal(103, "验证码错误");
        }
        if (find("users", "phoneNum", phoneNum) != null) {
            throw new Refusal(103, "该手机号已注册");
        }
        int id = 0;
        for (JSONObject user : where("users", null, null)) {
            id = Math.max(id, user.getInt("id"));
        }
        JSONObject user = new JSONObject().put("id", id + 1).put("phoneNum", phoneNum)
                .put("password", request.data.optString("password")).put("userName", "").put("userPhoto", "")
                .put("isTeacher", 0);
        collection("users").put(user);
        openSession(user, reply);
    }

    private static void login(Request request, JSONObject reply) throws JSONException {
        JSONObject user = find("users", "phoneNum", request.data.optString("phoneNum"));
        if (user == null || !user.optString("password").equals(request.data.optString("password"))) {
            throw new Refusal(103, "手机号或密码错误");
        }
        openSession(user, reply);
        reply.put("userName", user.optString("userName")).put("userPhoto", user.optString("userPhoto"))
                .put("isTeacher", user.optInt("isTeacher"));
    }

    /** Renews an expired session with the token given at log-in. */
    private static void autoLogin(Request request, JSONObject reply) throws JSONException {
        JSONObject user = find("users", "id", request.data.optInt("userId"));
        if (user == null || user.optString("token").isEmpty() || !user.optString("token").equals(request.data.optString("token"))) {
            throw new Refusal(401, "账号存在异常，请重新登录");
        }
        openSession(user, reply);
    }

    static JSONObject loggedIn(Request request) {
        if (request.user == null) {
            throw new Refusal(401, "账号存在异常，请重新登录");
        }
        return request.user;
    }

    private static void logout(Request request, JSONObject reply) throws JSONException {
        loggedIn(request).put("ak", "").put("token", "");
    }

    /** Saves the user's nickname and, when given, the key of their uploaded photo. */
    private static void modify(Request request, JSONObject reply) throws JSONException {
        JSONObject user = loggedIn(request);
        user.put("userName", request.data.optString("name"));
        if (request.data.has("photoUri")) {
            user.put("userPhoto", request.data.optString("photoUri"));
        }
    }

    /** A temporary key for uploading to the bucket, valid for an hour. */
    private static void uploadToken(Request request, JSONObject reply) throws JSONException {
        loggedIn(request);
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        reply.put("accessKeyId", "STS." + newKey()).put("accessKeySecret", newKey()).put("securityToken", newKey())
                .put("expiration", iso.format(new java.util.Date(System.currentTimeMillis() + 3600 * 1000)))
                .put("bucket", BUCKET);
    }

    /** Stores a report on a video, question or user (type says which) against the reporting user. */
    private static void report(Request request, JSONObject reply) throws JSONException {
        collection("reports").put(new JSONObject().put("userId", request.userId()).put("id", request.data.opt("id"))
                .put("type", request.data.optInt("type")).put("status", request.data.optInt("status")));
    }

    /** Keeps a device's push client id against the user; a new id for the same user replaces the old one. */
    private static void pushToken(Request request, JSONObject reply) throws JSONException {
        JSONObject row = find("pushTokens", "userId", request.userId());
        if (row == null) {
            row = new JSONObject().put("userId", request.userId());
            collection("pushTokens").put(row);
        }
        row.put("str", request.data.optString("str")).put("key", request.data.optString("key"));
    }

    /** The next free id of a collection. */
    static int nextId(String name) {
        int id = 0;
        for (JSONObject row : where(name, null, null)) {
            id = Math.max(id, row.optInt("id"));
        }
        return id + 1;
    }

    /** Keeps an uploaded file under its key. */
    static synchronized void storeFile(String key, byte[] data) {
        files.put(key, data);
    }

    /** A stored file, by the key it was uploaded or seeded under. */
    public static synchronized byte[] storedFile(String key) {
        return files.get(key);
    }
}
