package stubserver;

import static stubserver.StubServer.collection;
import static stubserver.StubServer.find;
import static stubserver.StubServer.loggedIn;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.where;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The stand-in server's paths for money: audits, orders, coupons, the wallet and commission (see StubServer). */
final class Money {

    /** What an audit costs, as the video screens say ("旁听2元"). */
    static final int AUDIT_PRICE = 2;

    private Money() {
    }

    static void register() {
        StubServer.route("appWealth/total", Money::total);
        StubServer.route("appTing/add", Money::addAudit);
        StubServer.route("appTing/my", Money::myAudits);
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** The sum of a user's entries of one type (1 wallet, 2 commission). */
    static double sum(int userId, int type) {
        double total = 0;
        for (JSONObject entry : where("wallet", "userId", userId)) {
            if (entry.optInt("type") == type) {
                total += entry.optDouble("sum");
            }
        }
        return total;
    }

    /** Takes a sum off the user's wallet with a row that says what for, or refuses when the balance is short. */
    static void charge(int userId, double sum, String title) throws JSONException {
        if (sum(userId, 1) < sum) {
            throw new StubServer.Refusal(103, "钱包余额不足");
        }
        entry(userId, 1, -sum, title, "钱包支付");
    }

    static JSONObject entry(int userId, int type, double sum, String title, String useTypeName) throws JSONException {
        JSONObject entry = new JSONObject().put("id", nextId("wallet")).put("userId", userId).put("type", type)
                .put("sum", sum).put("title", title).put("useTypeName", useTypeName).put("createTime", now());
        collection("wallet").put(entry);
        return entry;
    }

    /** What Alipay or WeChat is handed to pay a sum; the billing stand-ins never pay it. */
    static void billing(int type, String orderNo, double sum, JSONObject reply) throws JSONException {
        reply.put("orderNo", orderNo);
        if (type == 2) {
            reply.put("orderInfo", "out_trade_no=\"" + orderNo + "\"&total_fee=\"" + sum + "\"");
        } else if (type == 3) {
            reply.put("weixinData", new JSONObject().put("appid", "wx-stand-in").put("partnerid", "stand-in")
                    .put("prepayid", orderNo).put("package", "Sign=WXPay").put("noncestr", StubServer.newKey())
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", StubServer.newKey()));
        }
    }

    private static void total(StubServer.Request request, JSONObject reply) throws JSONException {
        reply.put("total", sum(loggedIn(request).optInt("id"), 1));
    }

    /** The video an audit is of: a mock-exam one (status 1, 2) or a course one (3, 4), by the id the status names. */
    static JSONObject auditedVideo(int status, int id) {
        return find(status <= 2 ? "exams" : "tutorials", status % 2 == 1 ? "videoId" : "tvideoId", id);
    }

    /** The teacher of a mock-exam video, or of a course video's course. */
    static int teacherId(JSONObject video) {
        JSONObject course = find("courses", "id", video.optInt("courseId"));
        return video.has("teacherId") || course == null ? video.optInt("teacherId") : course.optInt("teacherId");
    }

    /** Pays to audit a video: by wallet at once; Alipay or WeChat get an order to pay, and nothing is recorded. */
    private static void addAudit(StubServer.Request request, JSONObject reply) throws JSONException {
        int userId = loggedIn(request).optInt("id");
        int status = request.data.optInt("status");
        int id = request.data.optInt("id");
        JSONObject video = auditedVideo(status, id);
        if (video == null) {
            throw new StubServer.Refusal(103, "视频不存在");
        }
        int type = request.data.optInt("type");
        if (type != 1) {
            billing(type, "T" + System.currentTimeMillis(), AUDIT_PRICE, reply);
            return;
        }
        charge(userId, AUDIT_PRICE, "旁听：" + video.optString("title"));
        collection("audits").put(new JSONObject().put("id", nextId("audits")).put("userId", userId)
                .put("videoId", video.optInt("videoId")).put("tvideoId", video.optInt("tvideoId")).put("status", status)
                .put("price", AUDIT_PRICE).put("createTime", now()));
    }

    /** My audits, newest first, each with the video it opens and the student or teacher shown. */
    private static void myAudits(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> audits = where("audits", "userId", loggedIn(request).optInt("id"));
        Collections.reverse(audits);
        JSONArray list = new JSONArray();
        for (JSONObject audit : audits) {
            int status = audit.optInt("status");
            boolean teacher = status % 2 == 0;
            JSONObject video = auditedVideo(status, audit.optInt(teacher ? "tvideoId" : "videoId"));
            JSONObject person = video == null ? null : teacher ? find("teachers", "id", teacherId(video))
                    : find("users", "id", video.optInt("userId"));
            list.put(new JSONObject().put("ID", audit.optInt("id")).put("createTime", audit.optString("createTime"))
                    .put("videoType", status).put("videoId", audit.optInt(teacher ? "tvideoId" : "videoId"))
                    .put("title", video == null ? "" : video.optString("title"))
                    .put("videoImg", video == null ? "" : video.optString(teacher ? "tvideoImg" : "videoImg"))
                    .put("nickName", person == null ? "" : person.optString(teacher ? "teacherName" : "userName")));
        }
        reply.put("list", list);
    }
}
