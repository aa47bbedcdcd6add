package stubserver;

import static stubserver.StubServer.PRE_URI;
import static stubserver.StubServer.collection;
import static stubserver.StubServer.find;
import static stubserver.StubServer.loggedIn;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.page;
import static stubserver.StubServer.where;
import static stubserver.StubServer.withUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's paths for mock-exam videos, review orders and ratings (see StubServer).
 * An exam video is a row of "exams" (its videoId, and once reviewed its teacherId, score and
 * tvideo*); "kaoOrders" are the reviews ordered from a teacher (status 1 waiting, 2 reviewed);
 * "kaoTeachers" say which teachers review an exam room, at what price, and if online; a course
 * order is a "lessons" row with status 2 (3 once reviewed). "ratings", "likes", "videoComments"
 * (id: the video, type 1 exam or 2 course) and "reminders" are what students give back.
 */
final class Exams {

    private Exams() {
    }

    static void register() {
        StubServer.route("appKao/addVideo", Exams::addVideo);
        StubServer.route("appKao/teacherList", Exams::teacherList);
        StubServer.route("appKao/myVideoList", Exams::myVideoList);
        StubServer.route("appKao/deleteVideo", Exams::deleteVideo);
        StubServer.route("appV4/reminder", Exams::reminder);
        StubServer.route("appKao/videoDetail", Exams::videoDetail);
        StubServer.route("appKao/video", Exams::video);
        StubServer.route("appCourse/video", Exams::courseVideo);
        StubServer.route("appV4/teacherOrderList", Exams::teacherOrderList);
        StubServer.route("appTeacher/finishedOrderPaging", Exams::finishedOrderPaging);
        StubServer.route("appV4/teacherOrderInfo", Exams::teacherOrderInfo);
        StubServer.route("appTeacher/kaoComment", Exams::kaoComment);
        StubServer.route("appTeacher/courseComment", Exams::courseComment);
        StubServer.route("appV4/teacherCommentDetail", Exams::teacherCommentDetail);
        StubServer.route("appV4/orderComment", Exams::orderComment);
        StubServer.route("appV4/likeVideo", Exams::likeVideo);
        StubServer.route("appV4/videoCommentPaging", Exams::videoCommentPaging);
        StubServer.route("appV4/videoComment", Exams::videoComment);
    }

    private static final String[] LEVELS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** A number in Chinese numerals, 1 to 99. */
    private static String number(int n) {
        return n <= 10 ? LEVELS[n] : (n >= 20 ? LEVELS[n / 10] : "") + "十" + LEVELS[n % 10];
    }

    /** "第三节" for lesson 3. */
    private static String lessonName(int num) {
        return "第" + number(num) + "节";
    }

    private static int max(String collection, String field) {
        int max = 0;
        for (JSONObject row : where(collection, null, null)) {
            max = Math.max(max, row.optInt(field));
        }
        return max;
    }

    /** A new id for a teacher's answer video, unique over the videos that carry one. */
    private static int nextTvideoId() {
        return Math.max(Math.max(max("exams", "tvideoId"), max("lessons", "tvideoId")), max("tutorials", "tvideoId")) + 1;
    }

    private static JSONObject teacherOf(StubServer.Request request) {
        JSONObject teacher = StubServer.existing("teachers", "userId", loggedIn(request).optInt("id"), "您还不是导师");
        return teacher;
    }

    /** What the student aims at: the school, the level or the school they typed. */
    private static String target(JSONObject exam) {
        if (exam.optInt("kaoType") == 2) {
            return number(exam.optInt("kaoTargetId")) + "级";
        }
        return exam.optString("kaoName");
    }

    // ---- publishing and my videos ----

    /** Stores an uploaded exam video; it waits for a teacher to be chosen. */
    private static void addVideo(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = loggedIn(request);
        JSONObject kaoChang = StubServer.existing("kaoChang", "id", request.data.optInt("id"), "请选择考场");
        int type = request.data.optInt("type");
        int oid = request.data.optInt("oid");
        JSONObject school = find("universities", "id", oid);
        String kaoName = type == 3 ? request.data.optString("str") : type == 1 && school != null ? school.optString("name")
                : type == 2 ? number(oid) + "级" : "";
        int videoId = max("exams", "videoId") + 1;
        collection("exams").put(new JSONObject().put("id", nextId("exams")).put("videoId", videoId)
                .put("userId", user.optInt("id")).put("kaoChangId", kaoChang.optInt("id"))
                .put("artType", kaoChang.optInt("artType")).put("subArtType", kaoChang.optInt("subArtType"))
                .put("kaoType", type).put("kaoTargetId", oid).put("kaoName", kaoName)
                .put("title", request.data.optString("title")).put("videoUri", request.data.optString("uri"))
                .put("videoImg", request.data.optString("photoUri")).put("num", request.data.optInt("num"))
                .put("number", request.data.optLong("number")).put("score", 0).put("teacherId", 0).put("tvideoId", 0)
                .put("createTime", now()));
        reply.put("videoId", videoId);
    }

    /** The teachers who review an exam room, with their price and whether they are online. */
    private static void teacherList(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : where("kaoTeachers", "kaoChangId", request.data.optInt("id"))) {
            list.put(StubServer.withTeacher(row));
        }
        reply.put("list", list);
    }

    /** Deletes one of my exam videos: it leaves my list. */
    private static void deleteVideo(StubServer.Request request, JSONObject reply) {
        JSONObject exam = find("exams", "videoId", request.data.optInt("id"));
        if (exam == null || exam.optInt("userId") != loggedIn(request).optInt("id")) {
            throw new StubServer.Refusal(103, "视频不存在");
        }
        StubServer.delete("exams", exam);
    }

    /** Stores a reminder to the teacher of an order (type 1: an exam order). */
    private static void reminder(StubServer.Request request, JSONObject reply) throws JSONException {
        collection("reminders").put(new JSONObject().put("userId", loggedIn(request).optInt("id"))
                .put("id", request.data.optInt("id")).put("type", request.data.optInt("type")).put("createTime", now()));
    }

    /** The order of an exam video: the last one placed, or null. */
    private static JSONObject orderOf(JSONObject exam) {
        List<JSONObject> orders = where("kaoOrders", "videoId", exam.optInt("videoId"));
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    /** My exam videos, newest first; status 0 reviewed, 1 waiting for the teacher, 2 no teacher chosen. */
    private static void myVideoList(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject exam : where("exams", "userId", loggedIn(request).optInt("id"))) {
            JSONObject order = orderOf(exam);
            int status = order == null ? 2 : order.optInt("status") == 2 ? 0 : 1;
            rows.add(new JSONObject(exam.toString()).put("status", status).put("content", target(exam))
                    .put("orderId", order == null ? 0 : order.optInt("id")));
        }
        rows.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        page(rows, request.data, reply);
    }

    private static JSONObject exam(int videoId) {
        return StubServer.existing("exams", "videoId", videoId, "视频不存在");
    }

    /** One of my exam videos. */
    private static void videoDetail(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject exam = exam(request.data.optInt("id"));
        reply.put("preVideoUri", PRE_URI);
        reply.put("info", withUser(new JSONObject(exam.toString())).put("content", target(exam))
                .put("kaoChangName", find("kaoChang", "id", exam.optInt("kaoChangId")).optString("name")));
    }

    private static int count(String collection, int type, int id) {
        int n = 0;
        for (JSONObject row : where(collection, "id", id)) {
            n += row.optInt("type") == type ? 1 : 0;
        }
        return n;
    }

    /** A student's exam video, or an older work, found first as Older.work does. */
    private static JSONObject watched(int videoId) {
        JSONObject work = find("works", "videoId", videoId);
        return work != null ? work : exam(videoId);
    }

    /** A student's exam video (or an older work) to watch, with its likeNum and the reviewed videos of the same exam room. */
    private static void video(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject exam = watched(request.data.optInt("id"));
        reply.put("preVideoUri", PRE_URI);
        JSONObject kaoChang = find("kaoChang", "id", exam.optInt("kaoChangId"));
        reply.put("videoInfo", withUser(new JSONObject(exam.toString())).put("kaoChangName", kaoChang == null ? "" : kaoChang.optString("name"))
                .put("commentNum", count("videoComments", 1, exam.optInt("videoId")))
                .put("tingStatus", tingStatus(exam, request)).put("isSubVideo", 0));
        JSONArray list = new JSONArray();
        for (JSONObject other : where("exams", "kaoChangId", exam.optInt("kaoChangId"))) {
            if (other != exam && other.optInt("tvideoId") != 0) {
                list.put(withUser(other));
            }
        }
        reply.put("list", list);
    }

    /** 1 when a reviewed video may be audited by the viewer, 0 when not reviewed yet or already audited by them. */
    private static int tingStatus(JSONObject video, StubServer.Request request) {
        for (JSONObject audit : where("audits", "videoId", video.optInt("videoId"))) {
            if (request.userId() != 0 && audit.optInt("userId") == request.userId()) {
                return 0;
            }
        }
        return video.optInt("tvideoId") == 0 ? 0 : 1;
    }

    /** A student's course video of the feed ("tutorials") to watch, with the other videos of the same course. */
    private static void courseVideo(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject video = StubServer.existing("tutorials", "videoId", request.data.optInt("id"), "视频不存在");
        reply.put("preVideoUri", PRE_URI);
        JSONObject course = find("courses", "id", video.optInt("courseId"));
        reply.put("videoInfo", withUser(new JSONObject(video.toString())).put("courseName", course.optString("courseName"))
                .put("commentNum", count("videoComments", 2, video.optInt("videoId")))
                .put("tingStatus", tingStatus(video, request)).put("isSubVideo", 0));
        JSONArray list = new JSONArray();
        for (JSONObject other : where("tutorials", "courseId", video.optInt("courseId"))) {
            if (other != video) {
                list.put(withUser(other));
            }
        }
        reply.put("list", list);
    }

    // ---- a teacher's orders ----

    /** A row of the teacher's order lists: an exam order (type 1) or a submitted lesson (type 2). */
    private static JSONObject examOrderRow(JSONObject order) throws JSONException {
        JSONObject exam = find("exams", "videoId", order.optInt("videoId"));
        return withUser(new JSONObject().put("type", 1).put("orderId", order.optInt("id")).put("videoId", exam.optInt("videoId"))
                .put("videoImg", exam.optString("videoImg")).put("userId", exam.optInt("userId"))
                .put("orderTitle", find("kaoChang", "id", exam.optInt("kaoChangId")).optString("name"))
                .put("content", target(exam)).put("createTime", order.optString("createTime"))
                .put("finishTime", order.optString("finishTime")));
    }

    private static JSONObject lessonRow(JSONObject lesson) throws JSONException {
        JSONObject signed = find("userCourses", "id", lesson.optInt("userCourseId"));
        JSONObject course = find("courses", "id", signed.optInt("courseId"));
        return withUser(new JSONObject().put("type", 2).put("orderId", lesson.optInt("id")).put("videoId", lesson.optInt("id"))
                .put("videoImg", lesson.optString("videoImg")).put("userId", lesson.optInt("userId"))
                .put("orderTitle", course.optString("courseName")).put("content", lessonName(lesson.optInt("lessonNum")))
                .put("createTime", lesson.optString("createTime")).put("finishTime", lesson.optString("finishTime")));
    }

    /** The teacher's orders in one state: exam orders of that status, and lessons of that status. */
    private static List<JSONObject> orders(JSONObject teacher, int orderStatus, int lessonStatus) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject order : where("kaoOrders", "teacherId", teacher.optInt("id"))) {
            if (order.optInt("status") == orderStatus) {
                rows.add(examOrderRow(order));
            }
        }
        for (JSONObject lesson : where("lessons", "status", lessonStatus)) {
            JSONObject signed = find("userCourses", "id", lesson.optInt("userCourseId"));
            JSONObject course = signed == null ? null : find("courses", "id", signed.optInt("courseId"));
            if (course != null && course.optInt("teacherId") == teacher.optInt("id")) {
                rows.add(lessonRow(lesson));
            }
        }
        return rows;
    }

    private static void teacherOrderList(StubServer.Request request, JSONObject reply) throws JSONException {
        reply.put("list", new JSONArray(orders(teacherOf(request), 1, 2)));
    }

    /** The teacher's reviewed orders, the last reviewed first. */
    private static void finishedOrderPaging(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> rows = orders(teacherOf(request), 2, 3);
        rows.sort((a, b) -> b.optString("finishTime").compareTo(a.optString("finishTime")));
        page(rows, request.data, reply);
    }

    /** The student's video of an exam order (type 1) or of a lesson (type 2). */
    private static void teacherOrderInfo(StubServer.Request request, JSONObject reply) throws JSONException {
        loggedIn(request);
        reply.put("preVideoUri", PRE_URI);
        int id = request.data.optInt("id");
        if (request.data.optInt("type") == 1) {
            JSONObject order = find("kaoOrders", "id", id);
            JSONObject exam = order == null ? null : find("exams", "videoId", order.optInt("videoId"));
            if (exam == null) {
                throw new StubServer.Refusal(103, "订单不存在");
            }
            reply.put("info", withUser(new JSONObject(exam.toString())).put("content", target(exam))
                    .put("kaoChangName", find("kaoChang", "id", exam.optInt("kaoChangId")).optString("name")));
        } else {
            JSONObject lesson = StubServer.existing("lessons", "id", id, "作业不存在");
            JSONObject signed = find("userCourses", "id", lesson.optInt("userCourseId"));
            reply.put("info", withUser(new JSONObject(lesson.toString())).put("content", lessonName(lesson.optInt("lessonNum")))
                    .put("issue", lesson.optString("content"))
                    .put("courseName", find("courses", "id", signed.optInt("courseId")).optString("courseName")));
        }
    }

    /** Stores the teacher's answer video on a row. */
    private static void answer(JSONObject row, StubServer.Request request) throws JSONException {
        row.put("tvideoId", nextTvideoId()).put("tvideoUri", request.data.optString("uri"))
                .put("tvideoImg", request.data.optString("photoUri"));
    }

    /** A teacher reviews an exam order: the score and the answer video; the order is done. */
    private static void kaoComment(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject teacher = teacherOf(request);
        JSONObject order = find("kaoOrders", "id", request.data.optInt("id"));
        if (order == null || order.optInt("teacherId") != teacher.optInt("id") || order.optInt("status") != 1) {
            throw new StubServer.Refusal(103, "该订单无需点评");
        }
        JSONObject exam = find("exams", "videoId", order.optInt("videoId"));
        answer(exam, request);
        exam.put("teacherId", teacher.optInt("id")).put("score", request.data.optInt("type"));
        order.put("status", 2).put("finishTime", now());
    }

    /** A teacher reviews a submitted lesson: stars, homework and the answer video; the lesson is done at finishTime. */
    private static void courseComment(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject teacher = teacherOf(request);
        JSONObject lesson = find("lessons", "id", request.data.optInt("id"));
        JSONObject signed = lesson == null ? null : find("userCourses", "id", lesson.optInt("userCourseId"));
        JSONObject course = signed == null ? null : find("courses", "id", signed.optInt("courseId"));
        if (course == null || course.optInt("teacherId") != teacher.optInt("id") || lesson.optInt("status") != 2) {
            throw new StubServer.Refusal(103, "该作业无需点评");
        }
        answer(lesson, request);
        lesson.put("status", 3).put("score", request.data.optInt("type")).put("tcontent", request.data.optString("content"))
                .put("finishTime", now());
    }

    // ---- the student's side of a review ----

    /** The teacher's answer to an exam order (type 1, by order id) or a lesson (type 2, by id), with my rating. */
    private static void teacherCommentDetail(StubServer.Request request, JSONObject reply) throws JSONException {
        loggedIn(request);
        int type = request.data.optInt("type");
        JSONObject row;
        JSONObject teacher;
        if (type == 1) {
            JSONObject order = find("kaoOrders", "id", request.data.optInt("id"));
            row = order == null ? null : find("exams", "videoId", order.optInt("videoId"));
            teacher = row == null ? null : find("teachers", "id", row.optInt("teacherId"));
        } else {
            row = find("lessons", "id", request.data.optInt("id"));
            JSONObject signed = row == null ? null : find("userCourses", "id", row.optInt("userCourseId"));
            JSONObject course = signed == null ? null : find("courses", "id", signed.optInt("courseId"));
            teacher = course == null ? null : find("teachers", "id", course.optInt("teacherId"));
        }
        if (row == null || row.optInt("tvideoId") == 0 || teacher == null) {
            throw new StubServer.Refusal(103, "老师还没有点评");
        }
        reply.put("preVideoUri", PRE_URI);
        JSONObject rating = rating(type, row.optInt("tvideoId"));
        reply.put("info", new JSONObject().put("teacherName", teacher.optString("teacherName"))
                .put("levelName", teacher.optString("levelName")).put("vtag", teacher.optString("vtag"))
                .put("rateNum", rateNum(teacher.optInt("id"))).put("videoImg", row.optString("tvideoImg"))
                .put("tvideoId", row.optInt("tvideoId")).put("tvideoUri", row.optString("tvideoUri"))
                .put("isComment", rating == null ? 0 : 1).put("score", rating == null ? 0 : rating.optInt("num"))
                .put("content", rating == null ? "" : rating.optString("content")));
    }

    private static JSONObject rating(int type, int tvideoId) {
        for (JSONObject rating : where("ratings", "tvideoId", tvideoId)) {
            if (rating.optInt("type") == type) {
                return rating;
            }
        }
        return null;
    }

    /** The share of a teacher's ratings with 4 or 5 stars, in percent (0 before any rating). */
    static int rateNum(int teacherId) {
        int good = 0;
        List<JSONObject> given = where("ratings", "teacherId", teacherId);
        for (JSONObject rating : given) {
            good += rating.optInt("num") >= 4 ? 1 : 0;
        }
        return given.isEmpty() ? 0 : good * 100 / given.size();
    }

    /** The student rates the teacher's answer video once. */
    private static void orderComment(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = loggedIn(request);
        int type = request.data.optInt("type");
        int tvideoId = request.data.optInt("id");
        JSONObject row = find(type == 1 ? "exams" : "lessons", "tvideoId", tvideoId);
        if (row == null || row.optInt("userId") != user.optInt("id")) {
            throw new StubServer.Refusal(103, "只能评价自己的点评视频");
        }
        if (rating(type, tvideoId) != null) {
            throw new StubServer.Refusal(103, "您已经评价过了");
        }
        int teacherId = row.optInt("teacherId");
        if (type != 1) {
            JSONObject signed = find("userCourses", "id", row.optInt("userCourseId"));
            teacherId = find("courses", "id", signed.optInt("courseId")).optInt("teacherId");
        }
        collection("ratings").put(new JSONObject().put("id", nextId("ratings")).put("type", type).put("tvideoId", tvideoId)
                .put("teacherId", teacherId).put("userId", user.optInt("id")).put("num", request.data.optInt("num"))
                .put("content", request.data.optString("content")).put("createTime", now()));
    }

    // ---- likes and comments on a student's video (type 1 exam, 2 course) ----

    /** A user's like of a student's video: once, counted in the video's likeNum, which its screen and the popular users show. */
    private static void likeVideo(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = loggedIn(request);
        int type = request.data.optInt("type");
        int id = request.data.optInt("id");
        JSONObject video = type == 1 ? watched(id) : StubServer.existing("tutorials", "videoId", id, "视频不存在");
        for (JSONObject like : where("likes", "userId", user.optInt("id"))) {
            if (like.optInt("type") == type && like.optInt("id") == id) {
                throw new StubServer.Refusal(103, "您已经赞过了");
            }
        }
        collection("likes").put(new JSONObject().put("type", type).put("id", id).put("userId", user.optInt("id")));
        video.put("likeNum", video.optInt("likeNum") + 1);
    }

    private static void videoCommentPaging(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject comment : where("videoComments", "id", request.data.optInt("id"))) {
            if (comment.optInt("type") == request.data.optInt("type")) {
                rows.add(0, withUser(comment));
            }
        }
        page(rows, request.data, reply);
    }

    private static void videoComment(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = loggedIn(request);
        String content = request.data.optString("content").trim();
        if (content.isEmpty()) {
            throw new StubServer.Refusal(103, "不可以发送空评论");
        }
        collection("videoComments").put(new JSONObject().put("ID", max("videoComments", "ID") + 1)
                .put("type", request.data.optInt("type")).put("id", request.data.optInt("id"))
                .put("userId", user.optInt("id")).put("content", content).put("createTime", now()));
    }
}
