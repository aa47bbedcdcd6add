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
        StubServer.route("appCoupon/usable", Money::usableCoupons);
        StubServer.route("appCourse/addOrder", Money::addCourseOrder);
        StubServer.route("appKao/addOrder", Money::addKaoOrder);
        StubServer.route("appCourse/repay", Money::repay);
        StubServer.route("appKao/repay", Money::repay);
        StubServer.route("appV4/userOrders", Money::userOrders);
        StubServer.route("appV4/cancelOrder", Money::cancelOrder);
        StubServer.route("appWealth/list", Money::wealthList);
        StubServer.route("appAuthor/withdraw", Money::withdrawCode);
        StubServer.route("appWealth/withdraw", Money::withdraw);
        StubServer.route("appCoupon/list", Money::coupons);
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
    static void charge(int userId, double sum, String title, String useTypeName) throws JSONException {
        if (sum(userId, 1) < sum) {
            throw new StubServer.Refusal(103, "钱包余额不足");
        }
        entry(userId, 1, -sum, title, useTypeName);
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
        charge(userId, AUDIT_PRICE, "旁听：" + video.optString("title"), "钱包支付");
        collection("audits").put(new JSONObject().put("id", nextId("audits")).put("userId", userId)
                .put("videoId", video.optInt("videoId")).put("tvideoId", video.optInt("tvideoId")).put("status", status)
                .put("price", AUDIT_PRICE).put("createTime", now()));
    }

    /** My audits, newest first, each with the video it opens and its student (the one a review tutors). */
    private static void myAudits(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> audits = where("audits", "userId", loggedIn(request).optInt("id"));
        Collections.reverse(audits);
        JSONArray list = new JSONArray();
        for (JSONObject audit : audits) {
            int status = audit.optInt("status");
            boolean teacher = status % 2 == 0;
            JSONObject video = auditedVideo(status, audit.optInt(teacher ? "tvideoId" : "videoId"));
            JSONObject person = video == null ? null : find("users", "id", video.optInt("userId"));
            list.put(new JSONObject().put("ID", audit.optInt("id")).put("createTime", audit.optString("createTime"))
                    .put("videoType", status).put("videoId", audit.optInt(teacher ? "tvideoId" : "videoId"))
                    .put("title", video == null ? "" : video.optString("title"))
                    .put("videoImg", video == null ? "" : video.optString(teacher ? "tvideoImg" : "videoImg"))
                    .put("nickName", person == null ? "" : person.optString("userName")));
        }
        reply.put("list", list);
    }

    /**
     * A user's unused coupons of a kind (1 interview, 2 course) that this teacher takes (teacherId 0: any
     * teacher), without those that an unpaid order holds until it is paid or cancelled.
     */
    static List<JSONObject> usable(int userId, int type, int teacherId) {
        List<JSONObject> usable = new ArrayList<JSONObject>();
        for (JSONObject coupon : where("coupons", "userId", userId)) {
            boolean held = false;
            for (JSONObject order : where("orders", "couponId", coupon.optInt("id"))) {
                held |= order.optInt("status") == 0;
            }
            if (!held && coupon.optInt("status") == 1 && coupon.optInt("type") == type
                    && (coupon.optInt("teacherId") == 0 || coupon.optInt("teacherId") == teacherId)) {
                usable.add(coupon);
            }
        }
        return usable;
    }

    private static void usableCoupons(StubServer.Request request, JSONObject reply) throws JSONException {
        reply.put("list", new JSONArray(usable(loggedIn(request).optInt("id"), request.data.optInt("type"),
                request.data.optInt("teacherId"))));
    }

    /**
     * A new order of a course (type 2) or of a teacher's review of a video (type 1): its price less
     * the coupon named by "num" (at least 1 yuan), paid as "type" says.
     */
    static void addOrder(StubServer.Request request, JSONObject reply, int type, JSONObject order, double price)
            throws JSONException {
        int userId = loggedIn(request).optInt("id");
        int couponId = request.data.optInt("num");
        double sum = price;
        if (couponId != 0) {
            JSONObject coupon = find("coupons", "id", couponId);
            if (coupon == null || !usable(userId, type, order.optInt("teacherId")).contains(coupon)) {
                throw new StubServer.Refusal(103, "现金券不可用");
            }
            sum = price > coupon.optInt("num") ? price - coupon.optInt("num") : 1;
        }
        order.put("id", nextId("orders")).put("type", type).put("userId", userId).put("price", price).put("sum", sum)
                .put("couponId", couponId).put("status", 0).put("createTime", now());
        settle(order, request.data.optInt("type"), reply);
        collection("orders").put(order);
    }

    private static void addCourseOrder(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject course = StubServer.existing("courses", "id", request.data.optInt("id"), "课程不存在");
        addOrder(request, reply, 2, new JSONObject().put("teacherId", course.optInt("teacherId"))
                .put("courseId", course.optInt("id")), course.optDouble("price"));
    }

    private static void addKaoOrder(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject teacher = find("teachers", "id", request.data.optInt("teacherId"));
        if (teacher == null || find("exams", "videoId", request.data.optInt("id")) == null) {
            throw new StubServer.Refusal(103, "视频或老师不存在");
        }
        addOrder(request, reply, 1, new JSONObject().put("teacherId", teacher.optInt("id"))
                .put("videoId", request.data.optInt("id")), teacher.optDouble("price"));
    }

    /** What an order is of, as the order list and the wallet rows name it. */
    static String orderName(JSONObject order) {
        JSONObject of = order.optInt("type") == 2 ? find("courses", "id", order.optInt("courseId"))
                : find("exams", "videoId", order.optInt("videoId"));
        return of == null ? "" : of.optString(order.optInt("type") == 2 ? "courseName" : "title");
    }

    /**
     * Pays an order: from the wallet at once (the coupon is then used, and a course is added to the
     * user's courses, or an exam video's interview becomes a review order waiting for its teacher, see Exams); Alipay or WeChat are handed the order to pay, and it stays unpaid.
     */
    static void settle(JSONObject order, int payType, JSONObject reply) throws JSONException {
        reply.put("orderId", order.optInt("id"));
        if (payType != 1) {
            order.put("payType", payType);
            billing(payType, "O" + order.optInt("id"), order.optDouble("sum"), reply);
            return;
        }
        int userId = order.optInt("userId");
        charge(userId, order.optDouble("sum"), (order.optInt("type") == 2 ? "课程订单：" : "面试订单：") + orderName(order), "钱包支付");
        order.put("payType", 1).put("status", 1);
        JSONObject coupon = find("coupons", "id", order.optInt("couponId"));
        if (coupon != null) {
            coupon.put("status", 2);
        }
        if (order.optInt("type") == 2) {
            long days60 = 60L * 24 * 3600 * 1000;
            collection("userCourses").put(new JSONObject().put("id", nextId("userCourses")).put("userId", userId)
                    .put("courseId", order.optInt("courseId")).put("currentNum", 1).put("courseStatus", 1)
                    .put("currStatus", 0).put("currVideoId", 0).put("createTime", now())
                    .put("endTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new java.util.Date(System.currentTimeMillis() + days60))));
        } else if (find("exams", "videoId", order.optInt("videoId")) != null) {
            collection("kaoOrders").put(new JSONObject().put("id", nextId("kaoOrders")).put("videoId", order.optInt("videoId"))
                    .put("userId", userId).put("teacherId", order.optInt("teacherId")).put("price", order.optDouble("sum"))
                    .put("status", 1).put("createTime", now()));
        }
    }

    /** One of the user's unpaid orders, by id. */
    static JSONObject unpaidOrder(StubServer.Request request) {
        JSONObject order = find("orders", "id", request.data.optInt("id"));
        if (order == null || order.optInt("userId") != loggedIn(request).optInt("id") || order.optInt("status") != 0) {
            throw new StubServer.Refusal(103, "订单不存在或已支付");
        }
        return order;
    }

    private static void repay(StubServer.Request request, JSONObject reply) throws JSONException {
        settle(unpaidOrder(request), request.data.optInt("type"), reply);
    }

    /** Cancels an unpaid order (status 2); the order list leaves it out. */
    private static void cancelOrder(StubServer.Request request, JSONObject reply) throws JSONException {
        unpaidOrder(request).put("status", 2);
    }

    /**
     * My orders of courses and exam videos (the older version's orders are of its works), newest
     * first, without the cancelled ones; the list reads status 1 as unpaid and any other as paid.
     */
    private static void userOrders(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> orders = where("orders", "userId", loggedIn(request).optInt("id"));
        Collections.reverse(orders);
        JSONArray list = new JSONArray();
        for (JSONObject order : orders) {
            boolean course = order.optInt("type") == 2;
            JSONObject of = course ? find("courses", "id", order.optInt("courseId")) : find("exams", "videoId", order.optInt("videoId"));
            if (order.optInt("status") == 2 || of == null) {
                continue;
            }
            JSONObject teacher = find("teachers", "id", order.optInt("teacherId"));
            JSONObject row = new JSONObject().put("orderId", order.optInt("id")).put("type", order.optInt("type"))
                    .put("status", order.optInt("status") == 0 ? 1 : 2).put("createTime", order.optString("createTime"))
                    .put("orderName", orderName(order)).put("orderPrice", order.optDouble("sum"))
                    .put("teacherId", order.optInt("teacherId")).put("teacherName", teacher == null ? "" : teacher.optString("teacherName"))
                    .put("courseId", order.optInt("courseId")).put("kaoVideoId", order.optInt("videoId"))
                    .put("orderImg", of.optString(course ? "courseImg" : "videoImg")).put("courseNum", of.optInt("courseNum"))
                    .put("kaoType", of.optInt("kaoType")).put("kaoChangId", of.optInt("kaoChangId"))
                    .put("kaoTargetId", of.optInt("kaoTargetId")).put("kaoContent", of.optString("kaoName"));
            list.put(row);
        }
        reply.put("list", list);
    }

    /** The wallet (type 1) or commission (type 2) rows of the user, newest first, paged, with their total. */
    private static void wealthList(StubServer.Request request, JSONObject reply) throws JSONException {
        int userId = loggedIn(request).optInt("id");
        int type = request.data.optInt("type");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject entry : where("wallet", "userId", userId)) {
            if (entry.optInt("type") != type) {
                continue;
            }
            double sum = entry.optDouble("sum");
            rows.add(0, type == 1
                    ? new JSONObject().put("content", entry.optString("title")).put("createTime", entry.optString("createTime"))
                            .put("payType", sum < 0 ? 2 : 1).put("useTypeName", entry.optString("useTypeName")).put("num", Math.abs(sum))
                    : new JSONObject().put("createTime", entry.optString("createTime")).put("nickName", entry.optString("nickName"))
                            .put("phoneNum", entry.optString("phoneNum")).put("orderValue", entry.opt("orderValue")).put("num", sum));
        }
        reply.put("total", sum(userId, type));
        StubServer.page(rows, request.data, reply);
    }

    /** Texts a withdrawal code to the user's phone (kept in "smsCodes") and answers its MD5. */
    private static void withdrawCode(StubServer.Request request, JSONObject reply) throws JSONException {
        StubServer.textCode(loggedIn(request).optString("phoneNum"), reply);
    }

    /** Withdraws at least 100 yuan of the balance to an Alipay account, with the code texted to the user. */
    private static void withdraw(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = loggedIn(request);
        JSONObject sms = find("smsCodes", "phoneNum", user.optString("phoneNum"));
        if (sms == null || !sms.optString("code").equals(request.data.optString("str"))) {
            throw new StubServer.Refusal(103, "验证码错误");
        }
        double sum = request.data.optDouble("sum", 0);
        if (!(sum >= 100)) {
            throw new StubServer.Refusal(103, "金额必须大于100元");
        }
        charge(user.optInt("id"), sum, "提现至支付宝：" + request.data.optString("phoneNum"), "提现");
        sms.remove("code");
    }

    /** My coupons in one state ("type": 1 unused, 2 used, 3 expired). */
    private static void coupons(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject coupon : where("coupons", "userId", loggedIn(request).optInt("id"))) {
            if (coupon.optInt("status") == request.data.optInt("type")) {
                list.put(coupon);
            }
        }
        reply.put("list", list);
    }
}
