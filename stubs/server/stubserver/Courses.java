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

    /** A teacher's page: info with counts from the store, courses, and the first page of reviews. */
    private static void teacherHome(StubServer.Request request, JSONObject reply) throws JSONException {
        int teacherId = request.data.optInt("teacherId");
        JSONObject teacher = find("teachers", "id", teacherId);
        if (teacher == null) {
            throw new StubServer.Refusal(103, "导师不存在");
        }
        JSONArray courseList = new JSONArray();
        int students = 0;
        int rates = 0;
        int rated = 0;
        for (JSONObject course : where("courses", "teacherId", teacherId)) {
            courseList.put(join(course, course, "id", "courseId"));
            students += where("userCourses", "courseId", course.optInt("id")).size();
            for (JSONObject tutorial : where("tutorials", "courseId", course.optInt("id"))) {
                rates += tutorial.optInt("rateNum");
                rated++;
            }
        }
        JSONObject intro = find("teacherIntros", "teacherId", teacherId);
        JSONObject art = find("artTypes", "id", teacher.optInt("artType"));
        reply.put("info", join(join(teacher, art, "name", "artField"), intro, "content", "infoStr")
                .put("studentNum", students).put("rateNum", rated == 0 ? 0 : rates / rated));
        reply.put("courseList", courseList);
        page(kaoVideos(teacherId), new JSONObject(), reply);
    }

    /** A teacher's introduction: its text and pictures ("<>" between them). */
    private static void introduction(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject intro = find("teacherIntros", "teacherId", request.data.optInt("teacherId"));
        if (intro == null) {
            throw new StubServer.Refusal(103, "暂无简介");
        }
        reply.put("content", intro.optString("content")).put("imgUrls", intro.optString("imgUrls"));
    }

    /** A teacher's mock-exam reviews, paged. */
    private static void teacherKaoVideos(StubServer.Request request, JSONObject reply) throws JSONException {
        page(kaoVideos(request.data.optInt("teacherId")), request.data, reply);
    }

    /** A course by id, with its teacher and its introduction. */
    private static void courseInfo(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject course = find("courses", "id", request.data.optInt("id"));
        if (course == null) {
            throw new StubServer.Refusal(103, "课程不存在");
        }
        JSONObject info = withTeacher(join(course, find("courseIntros", "courseId", course.optInt("id")),
                "content", "content", "basePrice", "basePrice"));
        for (java.util.Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, info.get(key));
        }
    }
}
