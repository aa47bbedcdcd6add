package stubserver;

import static stubserver.StubServer.PRE_URI;
import static stubserver.StubServer.collection;
import static stubserver.StubServer.find;
import static stubserver.StubServer.loggedIn;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.page;
import static stubserver.StubServer.where;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's paths that only the older version's screens call (see StubServer).
 * An older review order is an "orders" row of type 1; the work it reviews is a "works" row (the
 * older version's published videos) or else the "exams" row of the same videoId, and the
 * teacher's review (tvideoId, tvideoImg, tvideoUri, score) is kept on that row. The older
 * screens name a teacher by the teacher's user id; the students' ratings are "pingComments".
 */
final class Older {

    private Older() {
    }

    static void register() {
        StubServer.route("appPing/orderList", Older::orderList);
        StubServer.route("appPing/deleteOrder", Older::deleteOrder);
        StubServer.route("appPing/orderDetail", Older::orderDetail);
        StubServer.route("appPing/addComment", Older::addComment);
        StubServer.route("appPing/commentPaging", Older::commentPaging);
        StubServer.route("appTeacher/commentList", Older::commentList);
        StubServer.route("appTeacher/comment", Older::comment);
        StubServer.route("appTeacher/commentDetail", Older::commentDetail);
        StubServer.route("ping/appTeacher/introduction", Older::introduction);
        StubServer.route("appVideo/teacherVideoPaging", Older::teacherVideoPaging);
        StubServer.route("appUser/home", Older::home);
        StubServer.route("appAward/top", Older::awardTop);
        StubServer.route("appWealth/tiUserList", Older::referrals);
        StubServer.route("appProblem/yueTeacher", Older::suggestedTeachers);
        StubServer.route("appShow/hotUserPaging", Older::popularUsers);
        StubServer.route("appShow/detailTeachers", Older::teachersByLevel);
        StubServer.route("appShow/hotVideoPaging", (request, reply) -> hotWorks(request, reply, 0));
        StubServer.route("appShow/detailVideoPaging", (request, reply) -> hotWorks(request, reply, request.data.optInt("type")));
        StubServer.route("appShow/teacherVideoByType", Older::coursesByType);
        StubServer.route("appIndex/searchMore", Older::searchMore);
        StubServer.route("ping/appShow/teacherOtherVideo", byUserId(Courses::teacherOtherVideos));
        StubServer.route("ping/appShow/otherTypeTeacher", byUserId(Courses::otherTeachers));
    }

    /** A main version's path as the older screens call it: teacherId, asked and answered, is the teacher's user id. */
    private static StubServer.Route byUserId(StubServer.Route route) {
        return (request, reply) -> {
            int userId = request.data.optInt("teacherId");
            JSONObject teacher = userId == 0 ? null : find("teachers", "userId", userId);
            request.data.put("teacherId", teacher == null ? 0 : teacher.optInt("id"));
            route.answer(request, reply);
            for (int i = 0; i < reply.getJSONArray("list").length(); i++) {
                JSONObject row = reply.getJSONArray("list").getJSONObject(i);
                row.put("teacherId", userIdOf(row.optInt("teacherId")));
            }
        };
    }

    /** The user id of a teacher (by the teachers' id), which the older screens name a teacher by. */
    private static int userIdOf(int teacherId) {
        JSONObject teacher = find("teachers", "id", teacherId);
        return teacher == null ? 0 : teacher.optInt("userId");
    }

    /** The work an order is for. */
    private static JSONObject work(int videoId) {
        JSONObject work = find("works", "videoId", videoId);
        return work != null ? work : find("exams", "videoId", videoId);
    }

    private static boolean reviewed(JSONObject work) {
        return work != null && work.optInt("tvideoId") > 0;
    }

    /** A teacher by the user id the older screens send as "teacherId". */
    private static JSONObject teacherOfUser(int userId) {
        JSONObject teacher = find("teachers", "userId", userId);
        if (teacher == null || userId == 0) {
            throw new StubServer.Refusal(103, "该导师不存在");
        }
        return teacher;
    }

    private static JSONObject myTeacher(StubServer.Request request) {
        JSONObject teacher = StubServer.existing("teachers", "userId", loggedIn(request).optInt("id"), "您还不是导师");
        return teacher;
    }

    /** A review order of the logged-in student. */
    private static JSONObject myOrder(StubServer.Request request) {
        JSONObject order = find("orders", "id", request.data.optInt("id"));
        if (order == null || order.optInt("type") != 1 || order.optInt("userId") != loggedIn(request).optInt("id")) {
            throw new StubServer.Refusal(103, "订单不存在");
        }
        return order;
    }

    private static String artName(JSONObject work) {
        JSONObject art = work == null ? null : find("artTypes", "id", work.optInt("artType"));
        return art == null ? "" : art.optString("name");
    }

    /** My review orders of works: 1 unpaid, 2 paid and waiting for the review, 3 reviewed, 4 reviewed and rated. */
    private static void orderList(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject order : where("orders", "userId", loggedIn(request).optInt("id"))) {
            JSONObject work = find("works", "videoId", order.optInt("videoId"));
            if (order.optInt("type") != 1 || work == null) {
                continue;
            }
            JSONObject teacher = find("teachers", "id", order.optInt("teacherId"));
            int status = order.optInt("status") == 0 ? 1 : !reviewed(work) ? 2
                    : find("pingComments", "orderId", order.optInt("id")) == null ? 3 : 4;
            list.put(new JSONObject().put("orderId", order.optInt("id")).put("orderStatus", status)
                    .put("createTime", order.optString("createTime")).put("artName", artName(work))
                    .put("teacherId", order.optInt("teacherId")).put("teacherName", teacher == null ? "" : teacher.optString("teacherName"))
                    .put("title", work.optString("title")).put("videoId", order.optInt("videoId"))
                    .put("videoImg", work.optString("videoImg")).put("videoUri", work.optString("videoUri"))
                    .put("num", order.optDouble("sum")).put("basePrice", order.optDouble("price")));
        }
        reply.put("list", list);
    }

    /** Cancels an unpaid order: it is deleted. */
    private static void deleteOrder(StubServer.Request request, JSONObject reply) {
        JSONObject order = myOrder(request);
        if (order.optInt("status") != 0) {
            throw new StubServer.Refusal(103, "已支付的订单不能删除");
        }
        StubServer.delete("orders", order);
    }

    /** A reviewed order: the teacher, their review video and score, and my rating if given. */
    private static void orderDetail(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject order = myOrder(request);
        JSONObject work = work(order.optInt("videoId"));
        JSONObject teacher = find("teachers", "id", order.optInt("teacherId"));
        JSONObject rating = find("pingComments", "orderId", order.optInt("id"));
        reply.put("preVideoUri", PRE_URI).put("isComment", rating == null ? 0 : 1)
                .put("commentScore", rating == null ? 0 : rating.optInt("score")).put("content", rating == null ? "" : rating.optString("content"))
                .put("score", work == null ? 0 : work.optInt("score"))
                .put("userPhoto", teacher == null ? "" : teacher.optString("teacherPhoto")).put("nickName", teacher == null ? "" : teacher.optString("teacherName"))
                .put("videoUri", work == null ? "" : work.optString("tvideoUri")).put("videoImg", work == null ? "" : work.optString("tvideoImg"));
    }

    /** The student rates a reviewed order once: stars (num) and words (content). */
    private static void addComment(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject order = myOrder(request);
        int stars = request.data.optInt("num");
        if (!reviewed(work(order.optInt("videoId")))) {
            throw new StubServer.Refusal(103, "名师还未点评");
        }
        if (find("pingComments", "orderId", order.optInt("id")) != null) {
            throw new StubServer.Refusal(103, "您已评价过了");
        }
        if (stars < 1 || stars > 5 || request.data.optString("content").trim().isEmpty()) {
            throw new StubServer.Refusal(103, "请填写评价内容并打分");
        }
        collection("pingComments").put(new JSONObject().put("id", nextId("pingComments")).put("orderId", order.optInt("id"))
                .put("userId", order.optInt("userId")).put("teacherId", order.optInt("teacherId")).put("score", stars)
                .put("content", request.data.optString("content").trim()).put("createTime", now()));
    }

    /** The ratings students gave a teacher, newest first. */
    private static void commentPaging(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject teacher = teacherOfUser(request.data.optInt("teacherId"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject rating : where("pingComments", "teacherId", teacher.optInt("id"))) {
            JSONObject user = find("users", "id", rating.optInt("userId"));
            rows.add(0, new JSONObject().put("commentId", rating.optInt("id")).put("userId", rating.optInt("userId"))
                    .put("content", rating.optString("content")).put("createTime", rating.optString("createTime"))
                    .put("score", rating.optInt("score")).put("nickName", user == null ? "" : user.optString("userName"))
                    .put("userPhoto", user == null ? "" : user.optString("userPhoto")));
        }
        page(rows, request.data, reply);
    }

    /** The logged-in teacher's paid orders of works: type 1 waiting for the review, type 2 reviewed. */
    private static void commentList(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject teacher = myTeacher(request);
        boolean done = request.data.optInt("type") == 2;
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject order : where("orders", "teacherId", teacher.optInt("id"))) {
            JSONObject work = find("works", "videoId", order.optInt("videoId"));
            if (order.optInt("type") == 1 && order.optInt("status") == 1 && work != null && reviewed(work) == done) {
                JSONObject user = find("users", "id", order.optInt("userId"));
                rows.add(new JSONObject().put("orderId", order.optInt("id")).put("videoId", order.optInt("videoId"))
                        .put("title", work.optString("title")).put("artName", artName(work))
                        .put("videoImg", work.optString("videoImg")).put("videoUri", work.optString("videoUri"))
                        .put("createTime", order.optString("createTime")).put("nickName", user == null ? "" : user.optString("userName")));
            }
        }
        page(rows, request.data, reply);
    }

    /** The teacher's review of a paid order: the uploaded video and cover, and the stars (type). */
    private static void comment(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject teacher = myTeacher(request);
        JSONObject order = find("orders", "id", request.data.optInt("id"));
        if (order == null || order.optInt("type") != 1 || order.optInt("teacherId") != teacher.optInt("id") || order.optInt("status") != 1) {
            throw new StubServer.Refusal(103, "订单不存在");
        }
        JSONObject work = work(order.optInt("videoId"));
        if (reviewed(work)) {
            throw new StubServer.Refusal(103, "该作品已点评");
        }
        if (StubServer.storedFile(request.data.optString("uri")) == null || StubServer.storedFile(request.data.optString("photoUri")) == null) {
            throw new StubServer.Refusal(102, "参数错误");
        }
        int tvideoId = 0;
        for (JSONObject row : where("works", null, null)) {
            tvideoId = Math.max(tvideoId, row.optInt("tvideoId"));
        }
        work.put("tvideoId", tvideoId + 1).put("tvideoUri", request.data.optString("uri"))
                .put("tvideoImg", request.data.optString("photoUri")).put("score", request.data.optInt("type"))
                .put("tvideoTime", request.data.optInt("num")).put("reviewTime", now());
    }

    /** A review as the older lists show it. */
    private static JSONObject review(JSONObject work, JSONObject teacher) throws JSONException {
        JSONObject user = find("users", "id", work.optInt("userId"));
        return new JSONObject().put("tvideoId", work.optInt("tvideoId")).put("tvideoImg", work.optString("tvideoImg"))
                .put("tvideoUri", work.optString("tvideoUri")).put("score", work.optInt("score"))
                .put("teacherId", teacher.optInt("userId")).put("videoId", work.optInt("videoId"))
                .put("vodeoImg", work.optString("videoImg")).put("videoUri", work.optString("videoUri"))
                .put("title", work.optString("title")).put("createTime", work.optString("reviewTime"))
                .put("userId", work.optInt("userId")).put("nickName", user == null ? "" : user.optString("userName"));
    }

    /** The reviewed works of a teacher, newest review first. */
    private static List<JSONObject> reviews(JSONObject teacher) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject order : where("orders", "teacherId", teacher.optInt("id"))) {
            JSONObject work = find("works", "videoId", order.optInt("videoId"));
            if (order.optInt("type") == 1 && reviewed(work)) {
                rows.add(0, review(work, teacher));
            }
        }
        return rows;
    }

    private static void teacherVideoPaging(StubServer.Request request, JSONObject reply) throws JSONException {
        page(reviews(teacherOfUser(request.data.optInt("teacherId"))), request.data, reply);
    }

    /**
     * A teacher's review video and the teacher's other reviews. Someone other than the student and
     * the teacher of the order gets the trial clip (isSubVideo 1).
     */
    private static void commentDetail(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject work = find("works", "tvideoId", request.data.optInt("id"));
        JSONObject order = work == null ? null : find("orders", "videoId", work.optInt("videoId"));
        if (order == null) {
            throw new StubServer.Refusal(103, "点评不存在");
        }
        JSONObject teacher = find("teachers", "id", order.optInt("teacherId"));
        JSONObject detail = review(work, teacher).put("userPhoto", teacher.optString("teacherPhoto"))
                .put("nickName", teacher.optString("teacherName"));
        int me = request.userId();
        reply.put("preVideoUri", PRE_URI).put("detail", detail)
                .put("isSubVideo", me == work.optInt("userId") || me == teacher.optInt("userId") ? 0 : 1);
        JSONArray list = new JSONArray();
        for (JSONObject other : reviews(teacher)) {
            if (other.optInt("tvideoId") != work.optInt("tvideoId")) {
                list.put(other);
            }
        }
        reply.put("list", list);
    }

    private static void introduction(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject intro = find("teacherIntros", "teacherId", teacherOfUser(request.data.optInt("teacherId")).optInt("id"));
        reply.put("content", intro == null ? "" : intro.optString("content")).put("imgUrls", intro == null ? "" : intro.optString("imgUrls"));
    }

    /** A user's home: a teacher's name, tag, field and counts of reviews given and ratings got; a user's tips got. */
    private static void home(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = StubServer.existing("users", "id", request.data.optInt("userId"), "用户不存在");
        reply.put("userId", user.optInt("id")).put("nickName", user.optString("userName")).put("userPhoto", user.optString("userPhoto"));
        JSONObject teacher = find("teachers", "userId", user.optInt("id"));
        if (teacher != null) {
            JSONObject art = find("artTypes", "id", teacher.optInt("artType"));
            reply.put("nickName", teacher.optString("teacherName")).put("userPhoto", teacher.optString("teacherPhoto"))
                    .put("vtag", teacher.optString("vtag")).put("artField", art == null ? "" : art.optString("name"))
                    .put("commentNum", reviews(teacher).size())
                    .put("pingNum", where("pingComments", "teacherId", teacher.optInt("id")).size());
        }
        double awardNum = 0;
        for (JSONObject award : where("awards", "toUserId", user.optInt("id"))) {
            awardNum += award.optDouble("num");
        }
        reply.put("awardNum", awardNum);
    }

    /** Who tipped a user, the largest total first: the sum (awardNum) and the number of tips (likeNum). */
    private static void awardTop(StubServer.Request request, JSONObject reply) throws JSONException {
        Map<Integer, JSONObject> byUser = new LinkedHashMap<Integer, JSONObject>();
        for (JSONObject award : where("awards", "toUserId", request.data.optInt("userId"))) {
            JSONObject row = byUser.get(award.optInt("userId"));
            if (row == null) {
                JSONObject user = find("users", "id", award.optInt("userId"));
                row = new JSONObject().put("userId", award.optInt("userId")).put("awardNum", 0.0).put("likeNum", 0)
                        .put("nickName", user == null ? "" : user.optString("userName")).put("userPhoto", user == null ? "" : user.optString("userPhoto"));
                byUser.put(award.optInt("userId"), row);
            }
            row.put("awardNum", row.optDouble("awardNum") + award.optDouble("num")).put("likeNum", row.optInt("likeNum") + 1);
        }
        List<JSONObject> rows = new ArrayList<JSONObject>(byUser.values());
        rows.sort((a, b) -> Double.compare(b.optDouble("awardNum"), a.optDouble("awardNum")));
        reply.put("list", new JSONArray(rows));
    }

    /** The teachers of the art a question's little category (type) belongs to. */
    private static void suggestedTeachers(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject sub = find("subArtTypes", "id", request.data.optInt("type"));
        JSONArray list = new JSONArray();
        for (JSONObject teacher : where("teachers", "artType", sub == null ? -1 : sub.optInt("artType"))) {
            list.put(new JSONObject().put("teacherId", teacher.optInt("userId")).put("teacherName", teacher.optString("teacherName"))
                    .put("photoUri", teacher.optString("teacherPhoto")).put("vtag", teacher.optString("vtag"))
                    .put("artField", artName(teacher)));
        }
        reply.put("preUri", PRE_URI).put("list", list);
    }

    /** The teachers of a little category's art, with the level titles they hold (levelId = title's place + 1). */
    private static void teachersByLevel(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject sub = find("subArtTypes", "id", request.data.optInt("type"));
        List<String> levels = new ArrayList<String>();
        JSONArray list = new JSONArray();
        for (JSONObject teacher : where("teachers", "artType", sub == null ? -1 : sub.optInt("artType"))) {
            if (!levels.contains(teacher.optString("levelName"))) {
                levels.add(teacher.optString("levelName"));
            }
            list.put(new JSONObject().put("teacherId", teacher.optInt("userId")).put("teacherName", teacher.optString("teacherName"))
                    .put("teacherPhoto", teacher.optString("teacherPhoto")).put("imgUri", teacher.optString("teacherPhoto"))
                    .put("vtag", teacher.optString("vtag")).put("artField", artName(teacher))
                    .put("levelId", levels.indexOf(teacher.optString("levelName")) + 1));
        }
        reply.put("preUri", PRE_URI).put("list", list).put("levelTitles", new JSONArray(levels));
    }

    /** Published works, most played first, of one little category (type) or of all (0). */
    private static void hotWorks(StubServer.Request request, JSONObject reply, int type) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject work : where("works", type == 0 ? null : "subArtType", type == 0 ? null : type)) {
            JSONObject user = find("users", "id", work.optInt("userId"));
            rows.add(new JSONObject().put("videoId", work.optInt("videoId")).put("videoImg", work.optString("videoImg"))
                    .put("videoUri", work.optString("videoUri")).put("clickNum", work.optInt("clickNum")).put("userId", work.optInt("userId"))
                    .put("nickName", user == null ? "" : user.optString("userName")).put("userPhoto", user == null ? "" : user.optString("userPhoto")));
        }
        rows.sort((a, b) -> b.optInt("clickNum") - a.optInt("clickNum"));
        reply.put("preUri", PRE_URI);
        page(rows, request.data, reply);
    }

    /** The users with published works, most liked first, each with their fans and their most liked work. */
    private static void popularUsers(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject user : where("users", null, null)) {
            JSONObject top = null;
            int likes = 0;
            for (JSONObject work : where("works", "userId", user.optInt("id"))) {
                likes += work.optInt("likeNum");
                top = top == null || work.optInt("likeNum") > top.optInt("likeNum") ? work : top;
            }
            if (top != null) {
                rows.add(new JSONObject().put("userId", user.optInt("id")).put("nickName", user.optString("userName"))
                        .put("userPhoto", user.optString("userPhoto")).put("likeNum", likes)
                        .put("fansNum", where("fans", "userId", user.optInt("id")).size()).put("videoId", top.optInt("videoId"))
                        .put("videoImg", top.optString("videoImg")).put("videoUri", top.optString("videoUri")));
            }
        }
        rows.sort((a, b) -> b.optInt("likeNum") - a.optInt("likeNum"));
        reply.put("preUri", PRE_URI);
        page(rows, request.data, reply);
    }

    /** The friends a user referred, newest first; ifSuccess 1 once the friend has registered. */
    private static void referrals(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject friend : where("referrals", "userId", loggedIn(request).optInt("id"))) {
            JSONObject user = find("users", "phoneNum", friend.optString("phoneNum"));
            rows.add(0, new JSONObject().put("phoneNum", friend.optString("phoneNum")).put("createTime", friend.optString("createTime"))
                    .put("userName", user == null ? "" : user.optString("userName")).put("ifSuccess", user == null ? 0 : 1));
        }
        page(rows, request.data, reply);
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** The teachers' course videos of an art type ("type", 0 for all) with their teacher and category names, paged. */
    private static void coursesByType(StubServer.Request request, JSONObject reply) throws JSONException {
        int type = request.data.optInt("type");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject video : where("onlineVideos", type == 0 ? null : "artType", type == 0 ? null : type)) {
            JSONObject row = StubServer.withTeacher(StubServer.join(StubServer.join(video,
                    find("artTypes", "id", video.optInt("artType")), "name", "artName"),
                    find("subArtTypes", "id", video.optInt("subArtType")), "name", "subArtName"));
            rows.add(row.put("photoUri", row.opt("teacherPhoto")).put("teacherId", userIdOf(video.optInt("teacherId")))
                    .put("commentNum", where("showComments", "videoId", video.optInt("videoId")).size()));
        }
        page(rows, request.data, reply);
    }

    /** The older search's whole group "type" (1 reviewed works, 2 works, 3 course videos naming their teacher by user id, 4 questions) matching "str". */
    private static void searchMore(StubServer.Request request, JSONObject reply) throws JSONException {
        int type = request.data.optInt("type");
        String[] words = Questions.words(request);
        List<JSONObject> rows = type == 3 || type == 4 ? Questions.found(type == 3 ? 6 : 5, words) : new ArrayList<JSONObject>();
        for (JSONObject video : type == 3 ? rows : new ArrayList<JSONObject>()) {
            video.put("teacherId", userIdOf(video.optInt("teacherId")));
        }
        for (JSONObject work : type == 1 || type == 2 ? where("works", null, null) : new ArrayList<JSONObject>()) {
            if ((type == 2 || reviewed(work)) && Questions.matches(words, work.optString("title"))) {
                rows.add(work);
            }
        }
        if (rows.isEmpty()) {
            throw new StubServer.Refusal(103, "没有找到");
        }
        reply.put("list", new JSONArray(rows));
    }
}
