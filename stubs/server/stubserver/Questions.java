/*
 * Answers the Q&A, search and user-page paths from StubServer's collections, joining the stored
 * rows into the fields each reply carries.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's paths for Q\&A, search and users' pages (see StubServer). A question row
 * holds its sub-category (subArtType); the lists name its main category as artType, the detail
 * names the sub-category as artType (the screens resolve each so).
 */
final class Questions {

    private Questions() {
    }

    static void register() {
        StubServer.route("appProblem/problemPaging", (request, reply) -> StubServer.page(questions(0), request.data, reply));
        StubServer.route("appProblem/problemInfoByType", (request, reply) ->
                StubServer.page(questions(request.data.optInt("type")), request.data, reply));
        StubServer.route("appProblem/add", Questions::add);
        StubServer.route("appProblem/problemDetail", Questions::detail);
        StubServer.route("appProblem/problemComment", (request, reply) ->
                StubServer.page(answers(request.data.optInt("id")), request.data, reply));
        StubServer.route("appProblem/comment", Questions::answer);
        StubServer.route("appProblem/like", Questions::like);
        StubServer.route("appSearch/all", Questions::searchAll);
        StubServer.route("appSearch/more", (request, reply) -> StubServer.page(
                found(request.data.optInt("type"), words(request)), request.data, reply));
        StubServer.route("appV4/userVideoPaging", (request, reply) ->
                StubServer.page(videosOf(request.data.optInt("userId")), request.data, reply));
        StubServer.route("appV4/userVideoCommentPaging", Questions::commentsOnMyVideos);
        StubServer.route("appTeacher/teacherOrderCommentPaging", Questions::ratingsOfTeacher);
    }

    /** The questions (newest first) of one main category, or of all when artType is 0. */
    private static List<JSONObject> questions(int artType) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject question : StubServer.where("questions", null, null)) {
            JSONObject sub = StubServer.find("subArtTypes", "id", question.optInt("subArtType"));
            JSONObject art = StubServer.find("artTypes", "id", sub == null ? 0 : sub.optInt("artType"));
            if (artType != 0 && (art == null || art.optInt("id") != artType)) {
                continue;
            }
            JSONObject row = StubServer.join(StubServer.join(StubServer.join(question, question, "id", "problemId"),
                    art, "id", "artType", "name", "artName"), sub, "name", "subArtName");
            List<JSONObject> answers = answers(question.optInt("id"));
            row.put("commentNum", answers.size()).put("replyTitle", answers.isEmpty() ? "" : answers.get(0).optString("title"))
                    .put("replyUserName", answers.isEmpty() ? "" : answers.get(0).optString("userName"));
            rows.add(0, asker(row));
        }
        return rows;
    }

    private static JSONObject asker(JSONObject row) throws JSONException {
        return StubServer.join(row, StubServer.find("users", "id", row.optInt("userId")), "userName", "userName",
                "userPhoto", "photoUri");
    }

    /** A question's answers, the most liked first (the best answer), then the older first. */
    private static List<JSONObject> answers(int problemId) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject answer : StubServer.where("answers", "problemId", problemId)) {
            rows.add(asker(StubServer.join(answer, answer, "id", "commentId")));
        }
        rows.sort((a, b) -> a.optInt("likeNum") != b.optInt("likeNum") ? b.optInt("likeNum") - a.optInt("likeNum")
                : Long.compare(a.optLong("createTime"), b.optLong("createTime")));
        return rows;
    }

    private static JSONObject question(int id) {
        return StubServer.existing("questions", "id", id, "该问题不存在");
    }

    private static void add(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = StubServer.loggedIn(request);
        if (request.data.optString("title").trim().isEmpty() || StubServer.find("subArtTypes", "id", request.data.optInt("type")) == null) {
            throw new StubServer.Refusal(103, "请选择分类并输入问题");
        }
        int id = StubServer.nextId("questions");
        StubServer.collection("questions").put(new JSONObject().put("id", id).put("userId", user.getInt("id"))
                .put("title", request.data.optString("title")).put("subArtType", request.data.optInt("type"))
                .put("createTime", System.currentTimeMillis()).put("readNum", 0));
        reply.put("problemId", id);
    }

    /** A question, read once more. */
    private static void detail(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject question = question(request.data.optInt("id"));
        question.put("readNum", question.optInt("readNum") + 1);
        reply.put("list", asker(StubServer.join(question, question, "subArtType", "artType")));
    }

    private static void answer(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = StubServer.loggedIn(request);
        question(request.data.optInt("id"));
        if (request.data.optString("title").trim().isEmpty()) {
            throw new StubServer.Refusal(103, "回答内容不能为空");
        }
        StubServer.collection("answers").put(new JSONObject().put("id", StubServer.nextId("answers"))
                .put("problemId", request.data.optInt("id")).put("userId", user.getInt("id"))
                .put("title", request.data.optString("title")).put("likeNum", 0).put("createTime", System.currentTimeMillis()));
    }

    /** Likes an answer, once a user. */
    private static void like(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = StubServer.loggedIn(request);
        JSONObject answer = StubServer.existing("answers", "id", request.data.optInt("id"), "该回答不存在");
        String key = user.getInt("id") + ":" + answer.getInt("id");
        if (StubServer.find("answerLikes", "key", key) != null) {
            throw new StubServer.Refusal(103, "您已经赞过了");
        }
        StubServer.collection("answerLikes").put(new JSONObject().put("key", key));
        answer.put("likeNum", answer.optInt("likeNum") + 1);
    }

    // ---- search ----

    private static final String[] GROUPS = {null, "teacherList", "userList", "courseVideoList", "kaoVideoList",
            "zhiDaoList", "teacherVideoList", "userVideoList"};

    static String[] words(StubServer.Request request) {
        return request.data.optString("str").trim().toLowerCase().split("\\s+");
    }

    static boolean matches(String[] words, String... texts) {
        for (String word : words) {
            for (String text : texts) {
                if (!word.isEmpty() && text != null && text.toLowerCase().contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Every group that has a match; a group without one is left out. */
    private static void searchAll(StubServer.Request request, JSONObject reply) throws JSONException {
        for (int type = 1; type < GROUPS.length; type++) {
            List<JSONObject> rows = found(type, words(request));
            if (!rows.isEmpty()) {
                reply.put(GROUPS[type], new org.json.JSONArray(rows));
            }
        }
    }

    /** The rows of one group (appSearch/more's type) whose names or titles hold a word. */
    static List<JSONObject> found(int type, String[] words) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (type == 1) {
            for (JSONObject teacher : StubServer.where("teachers", null, null)) {
                if (matches(words, teacher.optString("teacherName"))) {
                    rows.add(StubServer.join(teacher, teacher, "id", "teacherId", "price", "basePrice"));
                }
            }
        } else if (type == 2) {
            for (JSONObject user : StubServer.where("users", null, null)) {
                if (matches(words, user.optString("userName"))) {
                    rows.add(new JSONObject().put("userId", user.get("id")).put("userName", user.opt("userName"))
                            .put("userPhoto", user.opt("userPhoto")));
                }
            }
        } else if (type == 3 || type == 4 || type == 7) {
            for (JSONObject video : type == 4 ? new ArrayList<JSONObject>() : tutorials()) {
                if (matches(words, video.optString("title"), video.optString("courseName"))) {
                    rows.add(video);
                }
            }
            for (JSONObject video : type == 3 ? new ArrayList<JSONObject>() : StubServer.where("exams", null, null)) {
                if (matches(words, video.optString("title")) && (type == 7 || video.optInt("tvideoId") != 0)) {
                    rows.add(StubServer.withUser(video).put("type", 1));
                }
            }
        } else if (type == 5) {
            for (JSONObject question : StubServer.where("questions", null, null)) {
                if (matches(words, question.optString("title"))) {
                    rows.add(question);
                }
            }
        } else if (type == 6) {
            for (JSONObject video : StubServer.where("onlineVideos", null, null)) {
                if (matches(words, video.optString("title"))) {
                    rows.add(StubServer.withTeacher(StubServer.join(video, video, "videoId", "id")));
                }
            }
        }
        return rows;
    }

    /** The course videos (type 2) with their course's name and their student. */
    private static List<JSONObject> tutorials() throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject video : StubServer.where("tutorials", null, null)) {
            JSONObject course = StubServer.find("courses", "id", video.optInt("courseId"));
            rows.add(StubServer.withUser(StubServer.join(video, course, "courseName", "courseName",
                    "teacherId", "teacherId")).put("type", 2));
        }
        return rows;
    }

    // ---- a user's page, comments and ratings ----

    /** A user's mock-exam (type 1) and course (type 2) videos. */
    private static List<JSONObject> videosOf(int userId) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject video : StubServer.where("exams", "userId", userId)) {
            rows.add(StubServer.join(video, null).put("type", 1));
        }
        for (JSONObject video : tutorials()) {
            if (video.optInt("userId") == userId) {
                rows.add(video);
            }
        }
        return rows;
    }

    /** The comments others left on the logged-in user's videos, newest first. */
    private static void commentsOnMyVideos(StubServer.Request request, JSONObject reply) throws JSONException {
        int userId = StubServer.loggedIn(request).getInt("id");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject video : videosOf(userId)) {
            for (JSONObject comment : StubServer.where("videoComments", "id", video.optInt("videoId"))) {
                if (comment.optInt("type") == video.optInt("type")) {
                    rows.add(0, StubServer.withUser(StubServer.join(comment, video, "title", "fromName")));
                }
            }
        }
        StubServer.page(rows, request.data, reply);
    }

    /** The stars and words that students gave a teacher's reviews (teacherId: the teacher's user id). */
    private static void ratingsOfTeacher(StubServer.Request request, JSONObject reply) throws JSONException {
        StubServer.loggedIn(request);
        JSONObject teacher = StubServer.find("teachers", "userId", request.data.optInt("teacherId"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject rating : StubServer.where("ratings", "teacherId", teacher == null ? -1 : teacher.optInt("id"))) {
            JSONObject video = StubServer.find(rating.optInt("type") == 1 ? "exams" : "lessons", "tvideoId", rating.optInt("tvideoId"));
            JSONObject user = StubServer.find("users", "id", rating.optInt("userId"));
            rows.add(0, StubServer.join(StubServer.join(rating, video, "title", "fromName"), user,
                    "userName", "nickName", "userPhoto", "userPhoto").put("score", rating.optInt("num")));
        }
        StubServer.page(rows, request.data, reply);
    }
}
