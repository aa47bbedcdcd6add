package stubserver;

import static stubserver.StubServer.collection;
import static stubserver.StubServer.find;
import static stubserver.StubServer.loggedIn;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.where;
import static stubserver.StubServer.withUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The stand-in server's paths for events and their videos (see StubServer). */
final class Events {

    private Events() {
    }

    static void register() {
        StubServer.route("appActivity/history", Events::history);
        StubServer.route("appActivity/info", Events::info);
        StubServer.route("appActivity/moreVideos", Events::moreVideos);
        StubServer.route("appActivity/addVideo", Events::addVideo);
        StubServer.route("appActivity/video", Events::video);
        StubServer.route("appActivity/like", Events::like);
        StubServer.route("appActivity/commentPaging", Events::commentPaging);
        StubServer.route("appActivity/comment", Events::comment);
        StubServer.route("appActivity/myVideoList", Events::myVideoList);
        StubServer.route("appAward/activity", Events::award);
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    private static JSONObject event(int id) {
        return StubServer.existing("activities", "id", id, "活动不存在");
    }

    private static JSONObject videoRow(int videoId) {
        return StubServer.existing("activityVideos", "videoId", videoId, "作品不存在");
    }

    /** The videos of an event, with their uploaders' names and photos. */
    private static List<JSONObject> videosOf(int eventId) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject video : where("activityVideos", "activityId", eventId)) {
            rows.add(withUser(video));
        }
        return rows;
    }

    /** Every event, newest first: type 1 opens its detail page, type 2 its web page. */
    private static void history(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> events = where("activities", null, null);
        JSONArray list = new JSONArray();
        for (int i = events.size() - 1; i >= 0; i--) {
            JSONObject event = events.get(i);
            list.put(new JSONObject().put("activityId", event.getInt("id")).put("type", event.optInt("type"))
                    .put("status", event.optInt("status")).put("imgUri", event.optString("imgUri").split("<>")[0])
                    .put("activityUri", event.has("page") ? StubServer.PRE_URI + event.getString("page") : ""));
        }
        reply.put("list", list);
    }

    private static void info(StubServer.Request request, JSONObject reply) throws JSONException {
        int id = request.data.optInt("id");
        reply.put("info", event(id)).put("list", new JSONArray(videosOf(id)));
    }

    /** An event's videos a page at a time. */
    private static void moreVideos(StubServer.Request request, JSONObject reply) throws JSONException {
        int id = event(request.data.optInt("id")).getInt("id");
        StubServer.page(videosOf(id), request.data, reply);
    }

    /** Stores an uploaded video (keys of its file and cover in the bucket) as a row of its event. */
    private static void addVideo(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = loggedIn(request);
        JSONObject event = event(request.data.optInt("id"));
        if (event.optInt("status") != 1) {
            throw new StubServer.Refusal(103, "活动已结束");
        }
        if (StubServer.storedFile(request.data.optString("uri")) == null
                || StubServer.storedFile(request.data.optString("photoUri")) == null) {
            throw new StubServer.Refusal(103, "文件未上传");
        }
        int videoId = Math.max(300, nextIdOf("activityVideos", "videoId"));
        collection("activityVideos").put(new JSONObject().put("videoId", videoId).put("activityId", event.getInt("id"))
                .put("userId", user.getInt("id")).put("title", request.data.optString("title"))
                .put("videoUri", request.data.optString("uri")).put("videoImg", request.data.optString("photoUri"))
                .put("num", request.data.optInt("num")).put("number", request.data.optInt("number"))
                .put("likeNum", 0).put("createTime", now()));
        reply.put("videoId", videoId);
    }

    private static int nextIdOf(String name, String field) {
        int id = 0;
        for (JSONObject row : where(name, null, null)) {
            id = Math.max(id, row.optInt(field));
        }
        return id + 1;
    }

    /** A video with its counts (comments counted, paid tips summed) and the other videos of its event. */
    private static void video(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject video = withUser(videoRow(request.data.optInt("id")));
        int videoId = video.getInt("videoId");
        int award = 0;
        for (JSONObject tip : where("activityAwards", "videoId", videoId)) {
            award += tip.optInt("paid") == 1 ? tip.optInt("sum") : 0;
        }
        video.put("commentNum", where("activityComments", "videoId", videoId).size()).put("awardNum", award)
                .put("activityName", event(video.getInt("activityId")).optString("name"));
        JSONArray list = new JSONArray();
        for (JSONObject other : videosOf(video.getInt("activityId"))) {
            if (other.getInt("videoId") != videoId) {
                list.put(other);
            }
        }
        reply.put("preVideoUri", StubServer.PRE_URI).put("video", video).put("list", list);
    }

    /** A user likes a video once: the like is stored and the video's count goes up by one. */
    private static void like(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = loggedIn(request);
        JSONObject video = videoRow(request.data.optInt("id"));
        for (JSONObject like : where("activityLikes", "videoId", video.getInt("videoId"))) {
            if (like.optInt("userId") == user.getInt("id")) {
                throw new StubServer.Refusal(103, "您已经赞过了");
            }
        }
        collection("activityLikes").put(new JSONObject().put("videoId", video.getInt("videoId")).put("userId", user.getInt("id")));
        video.put("likeNum", video.optInt("likeNum") + 1);
    }

    /** A video's comments, newest first, a page at a time. */
    private static void commentPaging(StubServer.Request request, JSONObject reply) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject comment : where("activityComments", "videoId", videoRow(request.data.optInt("id")).getInt("videoId"))) {
            rows.add(withUser(comment));
        }
        Collections.reverse(rows);
        StubServer.page(rows, request.data, reply);
    }

    private static void comment(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = loggedIn(request);
        JSONObject video = videoRow(request.data.optInt("id"));
        String content = request.data.optString("content").trim();
        if (content.isEmpty()) {
            throw new StubServer.Refusal(103, "评论内容不能为空");
        }
        collection("activityComments").put(new JSONObject().put("id", nextId("activityComments"))
                .put("videoId", video.getInt("videoId")).put("userId", user.getInt("id")).put("content", content)
                .put("createTime", now()));
    }

    /** The logged-in user's event videos, newest first, with their events' names. */
    private static void myVideoList(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = loggedIn(request);
        List<JSONObject> mine = where("activityVideos", "userId", user.getInt("id"));
        mine.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        JSONArray list = new JSONArray();
        for (JSONObject video : mine) {
            list.put(StubServer.join(video, find("activities", "id", video.optInt("activityId")), "name", "activityName"));
        }
        reply.put("list", list);
    }

    /**
     * A tip of 1 to 1000 on a video. By wallet (type 1) it is paid at once: a wallet entry takes it
     * off the tipper's balance (Money's wallet) and the tip counts in the video's total.
     * By Alipay (2) or WeChat (3) the tip is stored unpaid with the order the billing app is given;
     * only a payment notice would mark it paid.
     */
    private static void award(StubServer.Request request, JSONObject reply) throws JSONException {
        JSONObject user = loggedIn(request);
        JSONObject video = videoRow(request.data.optInt("id"));
        int sum = request.data.optInt("sum");
        int type = request.data.optInt("type");
        if (sum < 1 || sum > 1000 || type < 1 || type > 3) {
            throw new StubServer.Refusal(103, "打赏金额或支付方式有误");
        }
        int id = Math.max(300, nextId("activityAwards"));
        if (type == 1) {
            Money.charge(user.getInt("id"), sum, "活动作品打赏", "打赏");
        } else if (type == 2) {
            reply.put("orderNo", "award-" + id).put("orderInfo", "out_trade_no=\"award-" + id + "\"&total_fee=\"" + sum + "\"");
        } else {
            reply.put("weixinData", new JSONObject().put("appid", "wx-stand-in").put("partnerid", "stand-in")
                    .put("prepayid", "award-" + id).put("package", "Sign=WXPay").put("noncestr", StubServer.newKey())
                    .put("timestamp", System.currentTimeMillis() / 1000).put("sign", StubServer.newKey()));
        }
        collection("activityAwards").put(new JSONObject().put("id", id).put("videoId", video.getInt("videoId"))
                .put("userId", user.getInt("id")).put("sum", sum).put("type", type).put("paid", type == 1 ? 1 : 0));
    }
}
