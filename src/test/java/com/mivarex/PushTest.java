/*
 * Drives the app's push handling under Robolectric by broadcasting the intents the push SDK's
 * service would send, then checks what the app does with them. sendClientId and push build the
 * same broadcast action, addressed to the app's own package, and differ in the action code and
 * extras they carry. push also confirms a receipt was recorded through PushManager and builds the
 * activity the receiver started, so its views can be read. The tests rely on AppTestSupport to
 * start the app, log in and let background work settle, and on StubServer collections to see what
 * was sent. Separate tests cover the WeChat entry activity and the about page reached from the
 * "我的" tab.
 */
package com.mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.getui.PushReceiver;
import com.igexin.sdk.PushManager;
import com.mivarex.activity.MainActivity;
import com.mivarex.activity.course.ScheduleActivity;
import com.mivarex.activity.mine.CouponListActivity;
import com.mivarex.activity.pay.TeacherCommentOrderActivity;
import com.mivarex.activity.video.VideoTeacherCallbackActivity;
import com.mivarex.main.AboutActivity;
import com.mivarex.xingtoutiao.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.nio.charset.StandardCharsets;

/** Push messages and the push token, WeChat's callback, and the about page. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** What Getui's service does with a client id: a broadcast to the app's receiver. */
    private static void sendClientId(String cid) throws InterruptedException {
        Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
        // Setting the package makes this an explicit broadcast to the app's own receiver, so
        // nothing outside the app's package receives it.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The action code separates a client id delivery (10002 here) from a message (10001 in
        // push); the receiver is reached the same way for both.
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", cid);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The longer wait lets work started by the receiver finish before the next id or the
        // assertions, such as the token upload that the token test reads back from StubServer.
        AppTestSupport.idleFor(1500);
    }

    /** What Getui's service does with a message: a broadcast with its payload; answers the screen it opened. */
    private static Activity push(JSONObject data) throws Exception {
        Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("action", 10001);
        // Task and message ids are derived from pushType, e.g. pushType 5 gives "task-5" and
        // "message-5", so the receipt check below can rebuild them.
        intent.putExtra("taskid", "task-" + data.getInt("pushType"));
        intent.putExtra("messageid", "message-" + data.getInt("pushType"));
        // The payload wraps data under a "data" key, e.g.
        // {"data":{"pushType":8,"userCourseId":1}}, and UTF-8 is named so the Chinese coupon text
        // is encoded the same whatever the platform default charset is.
        intent.putExtra("payload", new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        AppTestSupport.idleFor(300);
        // The receiver must report the message back through PushManager; the receipt joins task
        // id, message id and 90001 with slashes, e.g. "task-6/message-6/90001".
        assertTrue(PushManager.getInstance().receipts().contains(
                "task-" + data.getInt("pushType") + "/message-" + data.getInt("pushType") + "/90001"));
        // getNextStartedActivity removes the intent it returns, so each push consumes exactly the
        // screen it opened, which is why the test clears the queue before the first push.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric does not launch activities from startActivity, so the started intent is
        // turned into an activity of the named class and taken through setup, which runs create,
        // start and resume.
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        // The opened screen loads its data after creation; callers read its views only after this
        // wait.
        AppTestSupport.idleFor(1500);
        return screen;
    }

    @Test
    public void eachPushTypeOpensItsScreenWithItsData() throws Exception {
        AppTestSupport.startApp();
        AppTestSupport.loginAs(1);
        // Drops intents started during launch and login, which push would otherwise mistake for
        // the screen its message opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        assertTrue(push(new JSONObject().put("pushType", 1)) instanceof MainActivity);

        // The coupon list sent in the payload must appear in a dialog on the coupon screen, on top
        // of the list the screen fetches itself.
        JSONArray coupons = new JSONArray().put(new JSONObject().put("id", 9).put("num", 15).put("comment", "推送的现金券")
                .put("createTime", "2016-03-01").put("endTime", "2099-12-31"));
        Activity couponList = push(new JSONObject().put("pushType", 5).put("list", coupons));
        assertTrue(couponList instanceof CouponListActivity);
        ListView dialogList = ShadowDialog.getLatestDialog().findViewById(R.id.lv_coupon_dialog);
        assertTrue(AppTestSupport.rowTexts(dialogList).contains("推送的现金券"));
        assertTrue(((AdapterView<?>) couponList.findViewById(R.id.list_coupon)).getAdapter().getCount() > 0);
        // Without a list in the payload the coupon screen must still fill its own list, so that
        // check holds in both cases.
        Activity plainCouponList = push(new JSONObject().put("pushType", 5));
        assertTrue(((AdapterView<?>) plainCouponList.findViewById(R.id.list_coupon)).getAdapter().getCount() > 0);

        // userCourseId 1 must load that course, whose title the schedule screen shows.
        Activity schedule = push(new JSONObject().put("pushType", 8).put("userCourseId", 1));
        assertTrue(schedule instanceof ScheduleActivity);
        assertEquals("钢琴进阶", ((TextView) schedule.findViewById(R.id.text_title)).getText().toString());

        // pushType 6 keyed by orderId and pushType 7 keyed by videoId must both show the same
        // teacher's name on the screen they open.
        Activity examAnswer = push(new JSONObject().put("pushType", 6).put("orderId", 201));
        assertTrue(examAnswer instanceof VideoTeacherCallbackActivity);
        assertEquals("王建国", ((TextView) examAnswer.findViewById(R.id.text_name)).getText().toString());
        Activity lessonAnswer = push(new JSONObject().put("pushType", 7).put("videoId", 101));
        assertEquals("王建国", ((TextView) lessonAnswer.findViewById(R.id.text_name)).getText().toString());

        // The order push is checked as user 2, whose orders must fill the lv_uncomment list.
        AppTestSupport.loginAs(2);
        Activity orders = push(new JSONObject().put("pushType", 4).put("teacherId", 1));
        assertTrue(orders instanceof TeacherCommentOrderActivity);
        assertTrue(((AdapterView<?>) orders.findViewById(R.id.lv_uncomment)).getAdapter().getCount() > 0);
    }

    @Test
    public void pushTokenIsKeptForTheUserAndReplacedByANewOne() throws Exception {
        AppTestSupport.startApp();
        AppTestSupport.loginAs(1);
        Application app = RuntimeEnvironment.getApplication();
        // Reading the device id needs READ_PHONE_STATE, so it is granted before the shadow
        // TelephonyManager gets the id that must come back as the token's key.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

        // Two ids in a row for the same user must leave one stored token holding the later id, not
        // two entries.
        sendClientId("cid-first");
        sendClientId("cid-second");

        JSONArray tokens = StubServer.collection("pushTokens");
        assertEquals(1, tokens.length());
        assertEquals(1, tokens.getJSONObject(0).getInt("userId"));
        assertEquals("cid-second", tokens.getJSONObject(0).getString("str"));
        assertEquals("860000000000001", tokens.getJSONObject(0).getString("key"));
    }

    @Test
    public void weChatCallbackClosesWithoutACrash() {
        Intent fromWeChat = new Intent(Intent.ACTION_VIEW);
        fromWeChat.putExtra("_wxapi_command_type", 2);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        // isFinishing is true once finish was called, so the test passes only if setup ran through
        // without an exception and the activity closed itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutPageShowsTheQqNumberAndCopiesIt() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.selectTab(main, "我的");
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("我的");
        mine.getView().findViewById(R.id.relative_about).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The about screen is reached as a user would reach it: a click in the "我的" fragment, then
        // the started intent built into an activity.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();

        TextView qq = about.findViewById(R.id.text_qq);
        // The text is passed as the failure message so a mismatch shows what the label actually
        // said.
        assertTrue(qq.getText().toString(), qq.getText().toString().contains("10000001"));
        // Clicking the label must put only the number on the primary clip, without any surrounding
        // label text.
        qq.performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
