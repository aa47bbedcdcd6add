/*
 * Answers the baby-app paths from StubServer's collections, and stands in for Baidu's place search
 * and suggestion and for a Qiniu form upload.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's paths for the sibling app com.ixrerix (see StubServer), under /baby/:
 * a baby ("babies", keyed on the userId the app sends) has daily tasks ("babyTasks"), each
 * finished task is a record ("taskRecords", by dateId yyMMdd) whose coins the replies add up.
 * Uploads (Qiniu form posts) need a token that appInit/uploadToken gave ("uploadTokens").
 */
final class Sibling {

    private Sibling() {
    }

    static void register() {
        StubServer.route("baby/appBaby/today", Sibling::today);
        StubServer.route("baby/appRecord/startup", Sibling::startup);
        StubServer.route("baby/appBaby/preDoing", Sibling::preDoing);
        StubServer.route("baby/appBaby/finish", Sibling::finish);
        StubServer.route("baby/appBaby/card", Sibling::card);
        StubServer.route("baby/appUser/modify", Sibling::modify);
        StubServer.route("baby/appUser/addInfo", Sibling::addInfo);
        StubServer.route("baby/appInit/uploadToken", Sibling::uploadToken);
        StubServer.route("baby/appBaby/rili", Sibling::rili);
        StubServer.route("baby/appBaby/day", Sibling::day);
        StubServer.route("baby/appBaby/taskInfo", Sibling::taskInfo);
        StubServer.route("baby/appBabyNews/list", Sibling::newsList);
        StubServer.route("baby/appBabyNews/add", Sibling::addNews);
        StubServer.route("baby/appBabyNews/detail", Sibling::newsDetail);
        StubServer.route("baby/appCount/babyNewsClick", Sibling::newsClick);
        StubServer.route("baby/appBabyNews/like", Sibling::like);
        StubServer.route("baby/appBabyNews/jubao", Sibling::report);
        StubServer.route("baby/appBabyNews/addComment", Sibling::addComment);
        StubServer.route("baby/appBabyNews/commentPaging", Sibling::comments);
        StubServer.route("place/v2/search", Sibling::placeSearch);
        StubServer.route("place/v2/suggestion", Sibling::placeSuggestion);
    }

    static String today() {
        return new SimpleDateFormat("yyMMdd").format(new Date());
    }

    private static JSONObject baby(StubServer.Request request) {
        JSONObject baby = StubServer.existing("babies", "userId", request.data.optString("userId"), "请先完善宝宝资料");
        return baby;
    }

    /** The baby's records, of one day (dateId) and task when given. */
    private static List<JSONObject> records(JSONObject baby, String dateId, String taskId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : StubServer.where("taskRecords", "userId", baby.optString("userId"))) {
            if ((dateId == null || dateId.equals(row.optString("dateId")))
                    && (taskId == null || taskId.equals(row.optString("taskId")))) {
                found.add(row);
            }
        }
        return found;
    }

    private static int coins(List<JSONObject> records) {
        int sum = 0;
        for (JSONObject row : records) {
            sum += row.optInt("coinNum");
        }
        return sum;
    }

    private static JSONObject task(JSONObject baby, String taskId) {
        for (JSONObject task : StubServer.where("babyTasks", "userId", baby.optString("userId"))) {
            if (task.optString("taskId").equals(taskId)) {
                return task;
            }
        }
        throw new StubServer.Refusal(103, "没有这项任务");
    }

    /** The latest of the records that has the field set, or null. */
    private static String latest(List<JSONObject> records, String field) {
        String value = "";
        for (JSONObject row : records) {
            if (!row.optString(field).isEmpty()) {
                value = row.optString(field);
            }
        }
        return value;
    }

    /** The hub: the baby's name and picture, and today's tasks, done when none of their times is left. */
    private static void today(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject baby = baby(request);
        JSONArray list = new JSONArray();
        for (JSONObject task : StubServer.where("babyTasks", "userId", baby.optString("userId"))) {
            int done = records(baby, today(), task.optString("taskId")).size();
            list.put(new JSONObject().put("taskId", task.optString("taskId"))
                    .put("finishFlg", done >= task.optInt("times") ? 1 : 0));
        }
        reply.put("nickName", baby.optString("nickName")).put("preUserUri", StubServer.PRE_URI)
                .put("babyUri", baby.optString("babyUri")).put("list", list);
    }

    /** Keeps where and when the app was started. */
    private static void startup(StubServer.Request request, JSONObject reply) throws JSONException {
        StubServer.collection("startups").put(new JSONObject().put("id", StubServer.nextId("startups"))
                .put("userId", request.data.optString("userId")).put("lat", request.data.optDouble("lat"))
                .put("lng", request.data.optDouble("lng")).put("type", request.data.optInt("type"))
                .put("appType", request.data.optString("appType")));
    }

    /** One task before doing it: times left today, its coins, today's best time, picture and voice. */
    private static void preDoing(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject baby = baby(request);
        String taskId = request.data.optString("taskId");
        JSONObject task = task(baby, taskId);
        List<JSONObject> done = records(baby, today(), taskId);
        int bestTime = 0;
        for (JSONObject row : done) {
            bestTime = Math.max(bestTime, row.optInt("num"));
        }
        JSONObject token = newToken();
        reply.put("dateId", today()).put("initTime", task.optInt("initTime"))
                .put("times", Math.max(0, task.optInt("times") - done.size())).put("coinNum", task.optInt("coinNum"))
                .put("className", baby.optString("className")).put("nowCoinNum", coins(done)).put("bestTime", bestTime)
                .put("comment", task.optString("comment")).put("imguri", latest(done, "imgUri"))
                .put("voiceUri", latest(done, "voiceUri")).put("preUserUri", StubServer.PRE_URI)
                .put("uploadToken", token.getString("token"));
    }

    /** Records a finished task; it earns the task's coins while times are left today. */
    private static void finish(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject baby = baby(request);
        String taskId = request.data.optString("taskId");
        JSONObject task = task(baby, taskId);
        String dateId = request.data.optString("dateId", today());
        int coins = records(baby, dateId, taskId).size() < task.optInt("times") ? task.optInt("coinNum") : 0;
        StubServer.collection("taskRecords").put(new JSONObject().put("id", StubServer.nextId("taskRecords"))
                .put("userId", baby.optString("userId")).put("taskId", taskId).put("dateId", dateId)
                .put("num", request.data.optInt("num")).put("coinNum", coins));
        reply.put("addCoinNum", coins);
    }

    /** The student card: the baby, its school age in days since registering, days with and without records. */
    private static void card(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject baby = baby(request);
        long schoolAge;
        try {
            Date registered = new SimpleDateFormat("yyyy-MM-dd").parse(baby.optString("registerDate"));
            schoolAge = (System.currentTimeMillis() - registered.getTime()) / (24L * 3600 * 1000) + 1;
        } catch (java.text.ParseException e) {
            schoolAge = 1;
        }
        List<String> days = new ArrayList<String>();
        for (JSONObject row : records(baby, null, null)) {
            if (!days.contains(row.optString("dateId"))) {
                days.add(row.optString("dateId"));
            }
        }
        JSONArray taskList = new JSONArray();
        for (JSONObject task : StubServer.where("babyTasks", "userId", baby.optString("userId"))) {
            taskList.put(task.optString("taskId"));
        }
        reply.put("nickName", baby.optString("nickName")).put("preUserUri", StubServer.PRE_URI)
                .put("babyUri", baby.optString("babyUri")).put("gender", baby.optInt("gender"))
                .put("birthday", baby.optString("birthday")).put("className", baby.optString("className"))
                .put("schoolAge", schoolAge).put("finishDay", days.size())
                .put("unfinishDay", Math.max(0, schoolAge - days.size())).put("taskList", taskList);
    }

    /** Changes the baby's name (type 1), picture (2) or family photo (3) to str. */
    private static void modify(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject baby = baby(request);
        String[] fields = {null, "nickName", "babyUri", "photoUri"};
        int type = request.data.optInt("type");
        String value = request.data.optString("str");
        if (type < 1 || type > 3 || value.isEmpty()) {
            throw new StubServer.Refusal(103, "修改失败");
        }
        if (type > 1 && StubServer.storedFile(value) == null) {
            throw new StubServer.Refusal(103, "图片未上传");
        }
        baby.put(fields[type], value);
        reply.put("preUserUri", StubServer.PRE_URI);
    }

    /** Saves the baby's profile (a new baby for a userId not seen before) and answers its age. */
    private static void addInfo(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject data = request.data;
        JSONObject baby = StubServer.find("babies", "userId", data.optString("userId"));
        if (baby == null) {
            baby = new JSONObject().put("id", StubServer.nextId("babies")).put("userId", data.optString("userId"))
                    .put("className", "小班").put("registerDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            StubServer.collection("babies").put(baby);
            for (JSONObject task : StubServer.where("babyTasks", "userId", "0")) {
                StubServer.collection("babyTasks").put(new JSONObject(task.toString()).put("userId", data.optString("userId")));
            }
        }
        baby.put("nickName", data.optString("name")).put("babyUri", data.optString("uri"))
                .put("photoUri", data.optString("photoUri")).put("gender", data.optInt("num"))
                .put("birthday", data.optString("dateStr")).put("phoneNum", data.optString("phoneNum"));
        int months;
        try {
            java.util.Calendar born = java.util.Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(data.optString("dateStr")));
            java.util.Calendar now = java.util.Calendar.getInstance();
            months = (now.get(java.util.Calendar.YEAR) - born.get(java.util.Calendar.YEAR)) * 12
                    + now.get(java.util.Calendar.MONTH) - born.get(java.util.Calendar.MONTH);
        } catch (java.text.ParseException e) {
            throw new StubServer.Refusal(103, "生日格式不对");
        }
        reply.put("babyAgeMessage", data.optString("name") + "今年" + months / 12 + "岁" + months % 12 + "个月");
    }

    private static JSONObject newToken() throws JSONException {
        JSONObject token = new JSONObject().put("token", StubServer.newKey());
        StubServer.collection("uploadTokens").put(token);
        return token;
    }

    /** A token that a following upload must carry. */
    private static void uploadToken(StubServer.Request request, JSONObject reply) throws JSONException {
        reply.put("uploadToken", newToken().getString("token"));
    }

    /** A month (num yyMM) of the calendar: the coins of each day with records, and the total. */
    private static void rili(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject baby = baby(request);
        String month = request.data.optString("num");
        Map<String, Integer> byDay = new LinkedHashMap<String, Integer>();
        List<JSONObject> all = records(baby, null, null);
        for (JSONObject row : all) {
            String dateId = row.optString("dateId");
            if (dateId.startsWith(month)) {
                byDay.put(dateId, (byDay.containsKey(dateId) ? byDay.get(dateId) : 0) + row.optInt("coinNum"));
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> day : byDay.entrySet()) {
            list.put(new JSONObject().put("dateId", day.getKey()).put("coinNum", day.getValue()));
        }
        reply.put("nickName", baby.optString("nickName")).put("preUserUri", StubServer.PRE_URI)
                .put("photoUri", baby.optString("photoUri")).put("totalCoinNum", coins(all)).put("list", list)
                .put("registerDate", baby.optString("registerDate"));
    }

    /** One day's records: the coins of each task, and per task its times, best time, picture and voice. */
    private static void day(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject baby = baby(request);
        String dateId = request.data.optString("dateId");
        Map<String, List<JSONObject>> byTask = new LinkedHashMap<String, List<JSONObject>>();
        for (JSONObject row : records(baby, dateId, null)) {
            if (!byTask.containsKey(row.optString("taskId"))) {
                byTask.put(row.optString("taskId"), new ArrayList<JSONObject>());
            }
            byTask.get(row.optString("taskId")).add(row);
        }
        JSONArray taskList = new JSONArray();
        JSONArray list = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> task : byTask.entrySet()) {
            int bestTime = 0;
            for (JSONObject row : task.getValue()) {
                bestTime = Math.max(bestTime, row.optInt("num"));
            }
            taskList.put(new JSONObject().put("taskId", task.getKey()).put("coinNum", coins(task.getValue())));
            list.put(new JSONObject().put("taskId", task.getKey()).put("times", task.getValue().size())
                    .put("bestTime", bestTime).put("voiceUri", latest(task.getValue(), "voiceUri"))
                    .put("imgUri", latest(task.getValue(), "imgUri")));
        }
        reply.put("preUserUri", StubServer.PRE_URI).put("nowCoinNum", coins(records(baby, dateId, null)))
                .put("totalCoinNum", coins(records(baby, null, null))).put("taskList", taskList).put("list", list);
    }

    /**
     * A doodle card (picture photoUri, voice note uri, both uploaded) on the latest record of the task
     * that day; a record's first card earns 20 coins.
     */
    private static void taskInfo(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject baby = baby(request);
        String taskId = request.data.optString("taskId");
        task(baby, taskId);
        String photo = request.data.optString("photoUri");
        String voice = request.data.optString("uri");
        if (StubServer.storedFile(photo) == null || !voice.isEmpty() && StubServer.storedFile(voice) == null) {
            throw new StubServer.Refusal(103, "图片未上传");
        }
        List<JSONObject> done = records(baby, request.data.optString("dateId", today()), taskId);
        if (done.isEmpty()) {
            throw new StubServer.Refusal(103, "先完成任务再来贴照片吧");
        }
        JSONObject record = done.get(done.size() - 1);
        int coins = record.optString("imgUri").isEmpty() ? 20 : 0;
        record.put("imgUri", photo).put("voiceUri", voice).put("coinNum", record.optInt("coinNum") + coins);
        reply.put("isCoin", coins > 0 ? 1 : 0).put("coinNum", coins);
    }

    /**
     * A list of background pictures (/baby/download/bjlist.txt: bj_N.jpg; /star/download/hekalist.txt:
     * hk_N.jpg) as "name#from=to", the numbers of the stored pictures.
     */
    static String download(String path) {
        String prefix = path.endsWith("/hekalist.txt") ? "hk_" : "bj_";
        int from = Integer.MAX_VALUE;
        int to = 0;
        for (int i = 0; i < StubServer.collection("files").length(); i++) {
            String name = StubServer.collection("files").optJSONObject(i).optString("name");
            if (name.matches(prefix + "\\d+\\.jpg")) {
                int number = Integer.parseInt(name.substring(prefix.length(), name.length() - 4));
                from = Math.min(from, number);
                to = Math.max(to, number);
            }
        }
        return to == 0 ? "" : prefix + "list#" + from + "=" + to;
    }

    /** A post of the community feed ("babyNews"), with its author's name and picture, likes and comments counted. */
    private static JSONObject news(String id) throws JSONException {
        JSONObject post = StubServer.existing("babyNews", "id", StubServer.parseInt(id), "帖子不存在");
        return StubServer.join(post, StubServer.find("babies", "userId", post.optString("userId")),
                "nickName", "nickName", "babyUri", "photoUri")
                .put("likeNum", StubServer.where("babyNewsLikes", "newsId", post.optInt("id")).size())
                .put("commentNum", StubServer.where("babyNewsComments", "newsId", post.optInt("id")).size());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** The feed, newest first, a page at a time. */
    private static void newsList(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject post : StubServer.where("babyNews", null, null)) {
            posts.add(0, news(post.optString("id")));
        }
        StubServer.page(posts, request.data, reply);
        reply.put("preUserUri", StubServer.PRE_URI);
    }

    /** The parts of a "a<>b<>" field. */
    private static List<String> parts(String joined) {
        List<String> parts = new ArrayList<String>();
        for (String part : joined.split("<>")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    /** A new post: title of 5 characters or more, text of 10 or more, two to four uploaded pictures with captions; the day's first post earns 10 coins. */
    private static void addNews(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject baby = baby(request);
        JSONObject data = request.data;
        List<String> pictures = parts(data.optString("uri"));
        List<String> captions = parts(data.optString("str"));
        if (data.optString("title").length() < 5 || data.optString("content").length() < 10) {
            throw new StubServer.Refusal(103, "标题至少5个字，内容至少10个字");
        }
        if (pictures.size() < 2 || pictures.size() > 4 || captions.size() != pictures.size()) {
            throw new StubServer.Refusal(103, "请上传2到4张带描述的照片");
        }
        for (String picture : pictures) {
            if (StubServer.storedFile(picture) == null) {
                throw new StubServer.Refusal(103, "图片未上传");
            }
        }
        String day = now().substring(0, 10);
        int coins = 10;
        for (JSONObject post : StubServer.where("babyNews", "userId", baby.optString("userId"))) {
            coins = post.optString("createTime").startsWith(day) ? 0 : coins;
        }
        StubServer.collection("babyNews").put(new JSONObject().put("id", StubServer.nextId("babyNews"))
                .put("userId", baby.optString("userId")).put("title", data.optString("title"))
                .put("content", data.optString("content")).put("imgUri", String.join("<>", pictures))
                .put("imgTag", String.join("<>", captions)).put("address", data.optString("address"))
                .put("lat", data.optString("lat")).put("lng", data.optString("lng")).put("createTime", now())
                .put("clickNum", 0).put("coinNum", coins));
        reply.put("addCoinNum", coins);
    }

    private static void newsDetail(StubServer.Request request, JSONObject reply) throws JSONException {
        reply.put("preUserUri", StubServer.PRE_URI).put("info", news(request.data.optString("id")));
    }

    /** Counts a view of a post. */
    private static void newsClick(StubServer.Request request, JSONObject reply) throws JSONException {
        news(request.data.optString("id"));
        JSONObject post = StubServer.find("babyNews", "id", StubServer.parseInt(request.data.optString("id")));
        post.put("clickNum", post.optInt("clickNum") + 1);
    }

    /** Keeps one row of a user's like or report of a post; a second one is refused. */
    private static void once(StubServer.Request request, String collection, String refusal) throws JSONException {
        int newsId = news(request.data.optString("id")).optInt("id");
        String userId = baby(request).optString("userId");
        for (JSONObject row : StubServer.where(collection, "newsId", newsId)) {
            if (userId.equals(row.optString("userId"))) {
                throw new StubServer.Refusal(103, refusal);
            }
        }
        StubServer.collection(collection).put(new JSONObject().put("id", StubServer.nextId(collection))
                .put("newsId", newsId).put("userId", userId).put("createTime", now()));
    }

    private static void like(StubServer.Request request, JSONObject reply) throws JSONException {
        once(request, "babyNewsLikes", "你已经赞过了");
    }

    private static void report(StubServer.Request request, JSONObject reply) throws JSONException {
        once(request, "babyNewsReports", "你已经举报过了");
    }

    private static void addComment(StubServer.Request request, JSONObject reply) throws JSONException {
        int newsId = news(request.data.optString("id")).optInt("id");
        String content = request.data.optString("content").trim();
        if (content.isEmpty()) {
            throw new StubServer.Refusal(103, "请输入需要评论的内容");
        }
        StubServer.collection("babyNewsComments").put(new JSONObject().put("id", StubServer.nextId("babyNewsComments"))
                .put("newsId", newsId).put("userId", baby(request).optString("userId")).put("content", content)
                .put("createTime", now()));
    }

    /** A post's comments, newest first, a page at a time, with totalRows. */
    private static void comments(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : StubServer.where("babyNewsComments", "newsId", news(request.data.optString("id")).optInt("id"))) {
            rows.add(0, StubServer.join(row, StubServer.find("babies", "userId", row.optString("userId")),
                    "nickName", "nickName", "babyUri", "photoUri"));
        }
        StubServer.page(rows, request.data, reply);
        reply.put("totalRows", rows.size()).put("preUserUri", StubServer.PRE_URI);
    }

    private static JSONObject place(JSONObject row) throws JSONException {
        return new JSONObject().put("name", row.optString("name")).put("address", row.optString("address"))
                .put("city", row.optString("city")).put("district", row.optString("district"))
                .put("location", new JSONObject().put("lat", row.optDouble("lat")).put("lng", row.optDouble("lng")));
    }

    /** Baidu's place search: the stored places within radius metres of location "lat,lng", nearest first. */
    private static void placeSearch(StubServer.Request request, JSONObject reply) throws JSONException {
        // Baidu's place search matches its query words and needs an ak key. This stub reads
        // neither. It returns every stored place within the radius, and each result holds only
        // name, address, city, district and location.
        String[] at = request.form.getOrDefault("location", "").split(",");
        double lat = at.length == 2 ? Double.parseDouble(at[0]) : 0;
        double lng = at.length == 2 ? Double.parseDouble(at[1]) : 0;
        double radius = Double.parseDouble(request.form.getOrDefault("radius", "1000"));
        java.util.TreeMap<Double, JSONObject> near = new java.util.TreeMap<Double, JSONObject>();
        for (JSONObject row : StubServer.where("places", null, null)) {
            double north = (row.optDouble("lat") - lat) * 111320;
            double east = (row.optDouble("lng") - lng) * 111320 * Math.cos(Math.toRadians(lat));
            double metres = Math.sqrt(north * north + east * east);
            if (metres <= radius) {
                near.put(metres + row.optInt("id") * 1e-6, place(row));
            }
        }
        reply.put("status", 0).put("results", new JSONArray(near.values()));
    }

    /** Baidu's place suggestion: the stored places whose name holds the words typed (q). */
    private static void placeSuggestion(StubServer.Request request, JSONObject reply) throws JSONException {
        // Baidu's suggestion service takes a region and an ak key, and this stub ignores both. It
        // keeps only the stored places whose name contains q as typed, so an empty q lists every
        // place.
        JSONArray result = new JSONArray();
        for (JSONObject row : StubServer.where("places", null, null)) {
            if (row.optString("name").contains(request.form.getOrDefault("q", "").trim())) {
                result.put(place(row));
            }
        }
        reply.put("status", 0).put("result", result);
    }

    /**
     * A Qiniu form upload (fields token, key, file): keeps the file under its key when the token was
     * given out, and answers the key and the file's hash; null when the token is unknown.
     */
    static byte[] upload(String contentType, byte[] body) throws JSONException {
        // A real Qiniu upload token is a signed policy that Qiniu checks for its bucket and
        // deadline. This stub only looks the token up among those it gave out. For an unknown
        // token it returns null rather than Qiniu's error reply.
        synchronized (StubServer.class) {
            return uploadLocked(contentType, body);
        }
    }

    private static byte[] uploadLocked(String contentType, byte[] body) throws JSONException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headEnd + 4, part.length() - 2);
            if ("file".equals(name)) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (file == null || StubServer.find("uploadTokens", "token", fields.get("token")) == null) {
            return null;
        }
        // Without a key, Qiniu names the file by its own etag hash, and that etag is also the hash
        // it answers. Here both the default key and the returned hash are the MD5 of the bytes.
        String key = fields.containsKey("key") ? fields.get("key") : StubServer.md5(file);
        StubServer.storeFile(key, file);
        return new JSONObject().put("key", key).put("hash", StubServer.md5(file)).toString().getBytes(StandardCharsets.UTF_8);
    }
}
