package stubserver;

import static stubserver.StubServer.find;
import static stubserver.StubServer.join;
import static stubserver.StubServer.page;
import static stubserver.StubServer.where;
import static stubserver.StubServer.withTeacher;
import static stubserver.StubServer.withUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The stand-in server's paths for teachers, courses, timetables and teachers' videos (see StubServer). */
final class Courses {

    private Courses() {
    }

    static void register() {
        StubServer.route("appV4/teacherList", Courses::teacherList);
        StubServer.route("appTeacher/home", Courses::teacherHome);
        StubServer.route("appTeacher/introduction", Courses::introduction);
        StubServer.route("appTeacher/teacherKaoVideoPaging", Courses::teacherKaoVideos);
        StubServer.route("appCourse/info", Courses::courseInfo);
        StubServer.route("appCourse/detail", Courses::timetable);
        StubServer.route("appCourse/addVideo", Courses::addLesson);
        StubServer.route("appCourse/videoConfirm", Courses::confirmLesson);
        StubServer.route("appV4/userCourseInfo", Courses::studyHistory);
        StubServer.route("appCourse/teacherVideo", (request, reply) -> reviewVideo("tutorials", request, reply));
        StubServer.route("appKao/teacherVideo", (request, reply) -> reviewVideo("exams", request, reply));
        StubServer.route("appShow/detailTeacherVideo", Courses::onlineVideo);
        StubServer.route("appShow/teacherOtherVideo", Courses::teacherOtherVideos);
        StubServer.route("appShow/otherTypeTeacher", Courses::otherTeachers);
        StubServer.route("appShow/videoLike", Courses::likeOnlineVideo);
        StubServer.route("appShow/commentList", Courses::onlineComments);
        StubServer.route("appShow/comment", Courses::commentOnlineVideo);
    }

    /** The teachers of a sub-category ("id"): those of its art type. */
    private static void teacherList(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject sub = find("subArtTypes", "id", request.data.optLong("id"));
        JSONArray list = new JSONArray();
        for (JSONObject teacher : where("teachers", "artType", sub == null ? -1 : sub.optInt("artType"))) {
            list.put(join(teacher, teacher, "id", "teacherId", "price", "basePrice"));
        }
        reply.put("list", list);
    }

    /** A teacher's mock-exam reviews, with the exam room, the student and the teacher's price. */
    private static List<JSONObject> kaoVideos(int teacherId) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONObject teacher = find("teachers", "id", teacherId);
        for (JSONObject exam : where("exams", "teacherId", teacherId)) {
            JSONObject kaoChang = find("kaoChang", "id", exam.optInt("kaoChangId"));
            rows.add(withUser(join(join(exam, kaoChang, "name", "kaoChangName"), teacher, "price", "price")));
        }
        return rows;
    }

    /** A teacher's courses, each with its id as courseId. */
    private static JSONArray courseList(int teacherId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject course : where("courses", "teacherId", teacherId)) {
            list.put(join(course, course, "id", "courseId"));
        }
        return list;
    }

    /** A teacher's page: info with counts from the store, courses, and the first page of reviews. */
    private static void teacherHome(StubServer.Request request, JSONObject reply) throws JSONException {
        int teacherId = request.data.optInt("teacherId");
        JSONObject teacher = StubServer.existing("teachers", "id", teacherId, "导师不存在");
        int students = 0;
        for (JSONObject course : where("courses", "teacherId", teacherId)) {
            students += where("userCourses", "courseId", course.optInt("id")).size();
        }
        JSONObject intro = find("teacherIntros", "teacherId", teacherId);
        JSONObject art = find("artTypes", "id", teacher.optInt("artType"));
        reply.put("info", join(join(teacher, art, "name", "artField"), intro, "content", "infoStr")
                .put("studentNum", students).put("rateNum", Exams.rateNum(teacherId)));
        reply.put("courseList", courseList(teacherId));
        page(kaoVideos(teacherId), new JSONObject().put("currPage", 1), reply);
    }

    /** A teacher's introduction: its text and pictures ("<>" between them). */
    private static void introduction(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject intro = StubServer.existing("teacherIntros", "teacherId", request.data.optInt("teacherId"), "暂无简介");
        reply.put("content", intro.optString("content")).put("imgUrls", intro.optString("imgUrls"));
    }

    /** A teacher's mock-exam reviews, paged. */
    private static void teacherKaoVideos(StubServer.Request request, JSONObject reply) throws JSONException {
        page(kaoVideos(request.data.optInt("teacherId")), request.data, reply);
    }

    /** A course by id, with its teacher and its introduction. */
    private static void courseInfo(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject course = StubServer.existing("courses", "id", request.data.optInt("id"), "课程不存在");
        JSONObject info = withTeacher(join(course, find("courseIntros", "courseId", course.optInt("id")),
                "content", "content", "basePrice", "basePrice"));
        for (java.util.Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, info.get(key));
        }
    }

    /** The logged-in user's signed-up course of this id. */
    private static JSONObject myCourse(StubServer.Request request, int id) {
        JSONObject signed = find("userCourses", "id", id);
        if (signed == null || signed.optInt("userId") != StubServer.loggedIn(request).optInt("id")) {
            throw new StubServer.Refusal(103, "课程不存在");
        }
        return signed;
    }

    /** The lesson row of a signed-up course for one lesson, or null. */
    private static JSONObject lesson(int userCourseId, int lessonNum) {
        for (JSONObject row : where("lessons", "userCourseId", userCourseId)) {
            if (row.optInt("lessonNum") == lessonNum) {
                return row;
            }
        }
        return null;
    }

    /** A timetable: the course, its teacher, progress, and each lesson up to the current one. */
    private static void timetable(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject signed = myCourse(request, request.data.optInt("id"));
        JSONObject course = find("courses", "id", signed.optInt("courseId"));
        JSONObject info = withTeacher(join(signed, course, "courseName", "courseName", "courseNum", "courseNum",
                "teacherId", "teacherId"));
        for (java.util.Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, info.get(key));
        }
        java.util.Calendar end = java.util.Calendar.getInstance();
        try {
            end.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(signed.optString("createTime")));
        } catch (java.text.ParseException e) {
            throw new JSONException(e.toString());
        }
        end.add(java.util.Calendar.DAY_OF_MONTH, 7 * signed.optInt("currentNum"));
        reply.put("currEndTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
        JSONArray list = new JSONArray();
        String lastTcontent = "";
        for (int num = 1; num <= signed.optInt("currentNum"); num++) {
            JSONObject row = lesson(signed.optInt("id"), num);
            list.put(row == null ? new JSONObject().put("lessonNum", num).put("status", 0) : join(row, row, "id", "videoId"));
            if (row != null && row.optInt("status") == 3) {
                lastTcontent = row.optString("tcontent");
            }
        }
        reply.put("lastTcontent", lastTcontent).put("list", list);
    }

    /** Stores an uploaded lesson video ("type" is the lesson), or replaces one not yet submitted. */
    private static void addLesson(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject signed = myCourse(request, request.data.optInt("id"));
        int lessonNum = request.data.optInt("type");
        JSONObject row = lesson(signed.optInt("id"), lessonNum);
        if (row != null && row.optInt("status") != 1) {
            throw new StubServer.Refusal(103, "本节作业已提交");
        }
        if (row == null) {
            row = new JSONObject().put("id", StubServer.nextId("lessons")).put("userCourseId", signed.optInt("id"))
                    .put("userId", signed.optInt("userId")).put("lessonNum", lessonNum);
            StubServer.collection("lessons").put(row);
        }
        row.put("title", request.data.optString("title")).put("content", request.data.optString("content"))
                .put("videoUri", request.data.optString("uri")).put("videoImg", request.data.optString("photoUri"))
                .put("num", request.data.optInt("num")).put("number", request.data.optLong("number")).put("status", 1)
                .put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        signed.put("currStatus", 1).put("currVideoId", row.getInt("id"));
        reply.put("videoId", row.getInt("id"));
    }

    /** Submits an uploaded lesson video to the teacher. */
    private static void confirmLesson(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject row = find("lessons", "id", request.data.optInt("id"));
        if (row == null || row.optInt("userId") != StubServer.loggedIn(request).optInt("id") || row.optInt("status") != 1) {
            throw new StubServer.Refusal(103, "作业不存在或已提交");
        }
        row.put("status", 2);
        find("userCourses", "id", row.optInt("userCourseId")).put("currStatus", 2);
    }

    /** A student's submitted lessons of a signed-up course, for the teacher: progress, title and question. */
    private static void studyHistory(StubServer.Request request, JSONObject reply) throws JSONException {
        StubServer.loggedIn(request);
        JSONObject signed = StubServer.existing("userCourses", "id", request.data.optInt("id"), "课程不存在");
        JSONObject course = find("courses", "id", signed.optInt("courseId"));
        JSONArray list = new JSONArray();
        for (JSONObject row : where("lessons", "userCourseId", signed.optInt("id"))) {
            if (row.optInt("status") >= 2) {
                list.put(new JSONObject().put("videoId", row.get("id")).put("title", row.optString("title"))
                        .put("content", "第" + row.optInt("lessonNum") + "节").put("issue", row.optString("content"))
                        .put("courseName", course.optString("courseName")).put("status", row.optInt("status"))
                        .put("userId", row.optInt("userId")).put("videoImg", row.optString("videoImg")));
            }
        }
        reply.put("list", list);
    }

    /** The teacher of a course review (by its course) or of an exam review. */
    private static int teacherOf(JSONObject review) {
        JSONObject course = find("courses", "id", review.optInt("courseId"));
        return course == null ? review.optInt("teacherId") : course.optInt("teacherId");
    }

    /**
     * A teacher's review video of a course lesson ("tutorials") or of a mock exam ("exams"), by
     * tvideoId: a viewer who is neither its student nor has audited it gets the trial clip.
     */
    private static void reviewVideo(String collection, StubServer.Request request, JSONObject reply) throws JSONException {
        if (request.data.optInt("id") == 0) {
            throw new StubServer.Refusal(103, "该视频还没有点评");
        }
        JSONObject review = StubServer.existing(collection, "tvideoId", request.data.optInt("id"), "视频不存在");
        int teacherId = teacherOf(review);
        JSONObject teacher = find("teachers", "id", teacherId);
        boolean audited = request.userId() != 0
                && (review.optInt("userId") == request.userId() || teacher.optInt("userId") == request.userId());
        for (JSONObject audit : where("audits", "tvideoId", review.optInt("tvideoId"))) {
            audited |= request.userId() != 0 && audit.optInt("userId") == request.userId();
        }
        reply.put("preVideoUri", StubServer.PRE_URI);
        reply.put("videoInfo", withTeacher(join(review, null).put("teacherId", teacherId))
                .put("rateNum", Exams.rateNum(teacherId)).put("tingStatus", audited ? 0 : 1).put("isSubVideo", audited ? 0 : 1));
        reply.put("courseList", courseList(teacherId));
        JSONArray list = new JSONArray();
        for (JSONObject other : where(collection, null, null)) {
            if (teacherOf(other) == teacherId && other != review) {
                list.put(withUser(join(other, null).put("teacherId", teacherId)));
            }
        }
        reply.put("list", list);
    }

    private static JSONObject onlineVideo(int videoId) {
        return StubServer.existing("onlineVideos", "videoId", videoId, "视频不存在");
    }

    /** An online-class video with its teacher, and its stored likes and comments counted. */
    private static void onlineVideo(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject video = onlineVideo(request.data.optInt("id"));
        reply.put("preVideoUri", StubServer.PRE_URI);
        reply.put("list", withTeacher(video).put("photoUri", find("teachers", "id", video.optInt("teacherId")).opt("teacherPhoto"))
                .put("commentNum", where("showComments", "videoId", video.optInt("videoId")).size()));
    }

    /** The teacher's other online-class videos, paged. */
    static void teacherOtherVideos(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject video : where("onlineVideos", "teacherId", request.data.optInt("teacherId"))) {
            if (video.optInt("videoId") != request.data.optInt("id")) {
                rows.add(join(video, null).put("commentNum", where("showComments", "videoId", video.optInt("videoId")).size()));
            }
        }
        page(rows, request.data, reply);
    }

    /** The other teachers of an art type ("type"). */
    static void otherTeachers(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject teacher : where("teachers", "artType", request.data.optInt("type"))) {
            if (teacher.optInt("id") != request.data.optInt("teacherId")) {
                list.put(join(join(teacher, teacher, "id", "teacherId", "teacherPhoto", "photoUri"),
                        find("artTypes", "id", teacher.optInt("artType")), "name", "artField"));
            }
        }
        reply.put("list", list);
    }

    /** A user's like of an online-class video: counted once. */
    private static void likeOnlineVideo(StubServer.Request request, JSONObject reply) throws JSONException {
        int userId = StubServer.loggedIn(request).optInt("id");
        JSONObject video = onlineVideo(request.data.optInt("id"));
        for (JSONObject like : where("showLikes", "videoId", video.optInt("videoId"))) {
            if (like.optInt("userId") == userId) {
                throw new StubServer.Refusal(103, "您已经点过赞了");
            }
        }
        StubServer.collection("showLikes").put(new JSONObject().put("userId", userId).put("videoId", video.optInt("videoId")));
        video.put("likeNum", video.optInt("likeNum") + 1);
    }

    /** An online-class video's comments, newest first, paged. */
    private static void onlineComments(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject comment : where("showComments", "videoId", request.data.optInt("id"))) {
            JSONObject user = find("users", "id", comment.optInt("userId"));
            rows.add(0, join(comment, user, "userName", "nickName", "userPhoto", "photoUri"));
        }
        page(rows, request.data, reply);
    }

    /** Stores a user's comment ("title") on an online-class video. */
    private static void commentOnlineVideo(StubServer.Request request, JSONObject reply) throws JSONException {
        int userId = StubServer.loggedIn(request).optInt("id");
        JSONObject video = onlineVideo(request.data.optInt("id"));
        String content = request.data.optString("title").trim();
        if (content.isEmpty()) {
            throw new StubServer.Refusal(103, "评论不能为空");
        }
        int commentId = 0;
        for (JSONObject comment : where("showComments", null, null)) {
            commentId = Math.max(commentId, comment.optInt("commentId"));
        }
        StubServer.collection("showComments").put(new JSONObject().put("commentId", commentId + 1)
                .put("videoId", video.optInt("videoId")).put("userId", userId).put("content", content)
                .put("createTime", System.currentTimeMillis()));
    }
}
