/*
 * Exercises the money flows under Robolectric: paying to audit a video, course and interview
 * checkouts with coupons, paying or cancelling open orders, the wallet with its commission and
 * withdrawal screens, and the coupon list. Most screens are opened directly with the Intent their
 * caller would build, and open binds that Intent to the class and waits for the first server
 * replies. Results are checked against StubServer's collections through rows and balance, and
 * several tests edit those rows first to set up a case, such as a larger wallet or a cancelled
 * order. Paying from a wallet with enough money succeeds, while the Alipay and weixin choices
 * leave nothing paid.
 */
package com.mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.activity.MainActivity;
import com.mivarex.activity.pay.CouponChoseActivity;
import com.mivarex.activity.pay.CourseOrderActivity;
import com.mivarex.activity.pay.InterviewOrderActivity;
import com.mivarex.activity.pay.OrderManageActivity;
import com.mivarex.activity.pay.PangtingPayActivity;
import com.mivarex.activity.pay.ReadmeActivity;
import com.mivarex.activity.mine.MyCommissionActivity;
import com.mivarex.activity.mine.WithdrawExplainActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.utils.TimeUtils;
import com.mivarex.zhifu.WithdrawsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Paying to audit, checkouts with coupons, orders, the wallet, commission, withdrawals and coupons. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * setClass points the given Intent at screen in place, so the extras built by helpers such as
     * auditIntent reach the activity; the 1500 ms wait lets its first requests answer.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        AppTestSupport.idleFor(1500);
        return activity;
    }

    /** Opens the screen that an activity started last, as Android would. */
    private static Activity next(Activity from) throws Exception {
        // Reads and consumes the latest started intent, then opens that class with the same
        // intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Returns the started intent without opening its screen, for checks on its target and extras.
     */
    private static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        AppTestSupport.idleFor(1500);
    }

    /** Picks a way to pay and taps pay. */
    private static void pay(Activity activity, int method) throws InterruptedException {
        // The payment method is tapped first so the pay tap uses it, and click then waits for the
        // outcome.
        activity.findViewById(method).performClick();
        click(activity, R.id.text_pay);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** All the texts a screen shows. */
    private static String shown(Activity activity) {
        return AppTestSupport.visibleTexts(activity.getWindow().getDecorView()).toString();
    }

    private static MainActivity startAs(int userId) throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.loginAs(userId);
        return main;
    }

    /** The screen a row of the Mine tab opens. */
    private static Activity fromMine(MainActivity main, int row) throws Exception {
        AppTestSupport.selectTab(main, "我的");
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("我的");
        mine.getView().findViewById(row).performClick();
        return next(main);
    }

    private static double balance(int userId) throws Exception {
        double total = 0;
        for (JSONObject entry : rows("wallet", "userId", userId)) {
            // Only entries of type 1 count toward the balance; others add 0. For user 1 the total
            // is 220 at the start of each test.
            total += entry.getInt("type") == 1 ? entry.getDouble("sum") : 0;
        }
        return total;
    }

    private static List<JSONObject> rows(String collection, String field, Object value) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray all = StubServer.collection(collection);
        for (int i = 0; i < all.length(); i++) {
            // Fields are compared as strings, so rows("orders", "courseId", 2) matches a stored 2
            // or "2". The returned objects are the live rows, so putting values into them changes
            // what the server holds.
            if (String.valueOf(value).equals(String.valueOf(all.getJSONObject(i).opt(field)))) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    /** The Intent a mock-exam video's detail screen builds when its audit button is tapped. */
    private static Intent auditIntent(int status, int videoId, int tvideoId) {
        return new Intent().putExtra("videoId", videoId).putExtra("tvideoId", tvideoId).putExtra("videoImg", "v1.png")
                .putExtra("status", status).putExtra("userName", "张晓晨").putExtra("price", 2);
    }

    @Test
    public void payToAuditThenSeeMyAudits() throws Exception {
        MainActivity main = startAs(1);
        // User 1's 220 is shown on the screen before paying.
        PangtingPayActivity pay = open(PangtingPayActivity.class, auditIntent(1, 44, 0));
        assertEquals("钱包(220元)", text(pay, R.id.text_walletLeft));
        pay(pay, R.id.image_wallet_select);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Paying the intent's price of 2 from the wallet leaves 218.
        assertEquals(218, balance(1), 0);
        JSONObject audit = rows("audits", "videoId", 44).get(0);
        // The intent carried tvideoId 0, yet the stored audit holds 34, so the server fills in the
        // teacher video for video 44.
        assertEquals(34, audit.getInt("tvideoId"));
        assertEquals(1, audit.getInt("status"));
        Intent video = started(pay);
        assertEquals(VideoDetailInterviewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(44, video.getIntExtra("videoId", 0));
        VideoDetailInterviewActivity audited = open(VideoDetailInterviewActivity.class, video);
        assertFalse(text(audited, R.id.text_title).isEmpty());
        // Once audited, the audit row has no click listener left.
        assertFalse("an audited video opens as audited", audited.findViewById(R.id.rl_audit).hasOnClickListeners());

        pay = open(PangtingPayActivity.class, auditIntent(2, 43, 33));
        // Alipay fails here, so neither the balance nor the audits change.
        pay(pay, R.id.image_alipay_select);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(218, balance(1), 0);
        assertEquals(0, rows("audits", "tvideoId", 33).size());
        // The screen the failure opens shows the same price of 2, and paying by weixin there still
        // records no audit.
        Activity again = next(pay);
        assertEquals("￥2", text(again, R.id.tv_money));
        pay(again, R.id.image_weixin_select);
        assertEquals(0, rows("audits", "tvideoId", 33).size());

        Activity audits = fromMine(main, R.id.relative_audit);
        // Checks that the row labelled 我的旁听 is the one with id relative_audit, so the test opens
        // the screen through the row a user sees.
        View row = (View) AppTestSupport.findText(main.getWindow().getDecorView(), "我的旁听").getParent();
        assertEquals(R.id.relative_audit, row.getId());
        ListView list = (ListView) audits.findViewById(R.id.list_auditList);
        List<String> texts = AppTestSupport.rowTexts(list);
        assertTrue(texts.toString(), texts.contains("作品名称：奏鸣曲乐章") && texts.contains("学员：张晓晨"));
        // The empty-list placeholder is hidden because the list has rows.
        assertEquals(View.GONE, audits.findViewById(R.id.image_default).getVisibility());
        // List position 1 opens that audit's teacher video, with tvideoId 32 and the student's
        // name.
        list.performItemClick(null, 1, 1);
        Intent teacherVideo = started(audits);
        assertTrue(teacherVideo.getComponent().getClassName().endsWith("TeacherVideoDetialActivity"));
        assertEquals(32, teacherVideo.getIntExtra("tvideoId", 0));
        assertEquals("张晓晨", teacherVideo.getStringExtra("userName"));
    }

    /** The Intent a course's sign-up builds. */
    private static Intent courseIntent() {
        return new Intent().putExtra("courseName", "民族舞基础").putExtra("courseNum", 6).putExtra("price", 240.0)
                .putExtra("courseId", 2).putExtra("teacherId", 2).putExtra("teacherPhoto", StubServer.PRE_URI + "t2.png");
    }

    /** The Intent choosing an online reviewing teacher builds for an uploaded video. */
    private static Intent interviewIntent() {
        return new Intent().putExtra("videoId", 45).putExtra("teacherId", 1).putExtra("price", 200.0)
                .putExtra("teacherPhoto", StubServer.PRE_URI + "t1.png").putExtra("teacherName", "王建国")
                .putExtra("examType", "舞蹈艺考").putExtra("school", "北京舞蹈学院");
    }

    @Test
    public void checkOutACourseAndAnInterviewWithCoupons() throws Exception {
        MainActivity main = startAs(1);
        CourseOrderActivity course = open(CourseOrderActivity.class, courseIntent());
        // With two cash coupons on hand, the screen already applies one: the 240 price shows as
        // 220 before any choice.
        assertEquals("2张现金券", text(course, R.id.text_couponNum));
        assertEquals("￥ 220.0", text(course, R.id.text_cost));
        click(course, R.id.text_coupon);
        // The coupon screen is started for a result, and its intent is kept so the result can be
        // routed back to it.
        Intent choose = shadowOf(course).getNextStartedActivityForResult().intent;
        CouponChoseActivity chooser = open(CouponChoseActivity.class, choose);
        click(chooser, R.id.tv_readme);
        Activity readme = next(chooser);
        assertTrue(readme instanceof ReadmeActivity);
        assertTrue(shown(readme), shown(readme).contains("每笔订单使用一张") && shown(readme).contains("实付1元"));
        ListView coupons = (ListView) chooser.findViewById(R.id.lv_coupon);
        assertTrue(AppTestSupport.rowTexts(coupons).contains("刘芳导师课程专享"));
        // Choosing row 1 sets the chooser's result, which receiveResult hands to the course
        // screen; the cost falls to 190, 50 below the 240 price.
        coupons.performItemClick(coupons.getAdapter().getView(1, null, coupons), 1, 1);
        shadowOf(course).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("￥190.0", text(course, R.id.text_cost));
        pay(course, R.id.image_wallet_select);
        // 220 minus 190 leaves 30. Coupon 601 changes to status 2, while 600 stays at 1.
        assertEquals(30, balance(1), 0);
        assertEquals(2, rows("coupons", "id", 601).get(0).getInt("status"));
        assertEquals(1, rows("coupons", "id", 600).get(0).getInt("status"));
        MainActivity courses = (MainActivity) next(course);
        Fragment tab = courses.getSupportFragmentManager().findFragmentByTag("课程");
        ListView mine = (ListView) tab.getView().findViewById(R.id.list_course);
        // The course tab lists the new course, and no row reads just 课程.
        assertTrue(AppTestSupport.rowTexts(mine).toString(), AppTestSupport.rowTexts(mine).contains("民族舞基础")
                && !AppTestSupport.rowTexts(mine).contains("课程"));
        assertTrue("ongoing courses first, under one banner",
                AppTestSupport.rowTexts(mine).indexOf("民族舞基础") < AppTestSupport.rowTexts(mine).indexOf("美声发声"));
        View second = mine.getAdapter().getView(1, null, mine);
        // Only the first row carries the state banner; later rows hide its parent.
        assertEquals("no second banner", View.GONE, ((View) second.findViewById(R.id.image_state).getParent()).getVisibility());

        CourseOrderActivity unpaid = open(CourseOrderActivity.class, courseIntent());
        pay(unpaid, R.id.image_alipay_select);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Course 2 now has three orders. The third, from the failed Alipay attempt, stays at
        // status 0 with the coupon-reduced 220, and userCourses keeps a single entry.
        JSONObject order = rows("orders", "courseId", 2).get(2);
        assertEquals(0, order.getInt("status"));
        assertEquals(220, order.getDouble("sum"), 0);
        assertEquals(1, rows("userCourses", "courseId", 2).size());

        // Raises the first wallet entry's sum to 500 so that the interview can be paid from the
        // wallet.
        StubServer.collection("wallet").getJSONObject(0).put("sum", 500);
        InterviewOrderActivity interview = open(InterviewOrderActivity.class, interviewIntent());
        assertEquals("￥ 190.0", text(interview, R.id.text_cost));
        pay(interview, R.id.image_weixin_select);
        // A weixin attempt leaves the interview order unpaid.
        assertEquals(0, rows("orders", "videoId", 45).get(0).getInt("status"));
        interview = open(InterviewOrderActivity.class, interviewIntent());
        assertEquals("the unpaid order holds coupon 603", "￥ 200.0", text(interview, R.id.text_cost));
        // Status 2 is what cancelling writes, as myOrdersArePaidAgainOrCancelled shows.
        rows("orders", "videoId", 45).get(0).put("status", 2);
        interview = open(InterviewOrderActivity.class, interviewIntent());
        assertEquals("a cancelled order frees it", "￥ 190.0", text(interview, R.id.text_cost));
        pay(interview, R.id.image_wallet_select);
        // The paid order is the second one for video 45, and it records teacher 1 and coupon 603.
        JSONObject paid = rows("orders", "videoId", 45).get(1);
        assertEquals(1, paid.getInt("status"));
        assertEquals(1, paid.getInt("teacherId"));
        assertEquals(603, paid.getInt("couponId"));
        assertEquals("now waiting for the teacher's review", 1, rows("kaoOrders", "videoId", 45).get(1).getInt("status"));
        assertEquals(2, rows("coupons", "id", 603).get(0).getInt("status"));
        assertEquals(40, balance(1), 0);
        assertEquals(OrderManageActivity.class.getName(), started(interview).getComponent().getClassName());
    }

    /** Taps a button of a row of the order list. */
    private static void tapRow(Activity orders, int position, int button) throws InterruptedException {
        ListView list = (ListView) orders.findViewById(R.id.list_order);
        // The row is built fresh from the adapter with no recycled view and clicked there, so this
        // depends on getView wiring its buttons; the rows on screen are not touched.
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
        AppTestSupport.idleFor(1500);
    }

    @Test
    public void myOrdersArePaidAgainOrCancelled() throws Exception {
        MainActivity main = startAs(1);
        // Giving video 43's exam kaoType 3 and a school name makes the repay screen show that
        // school.
        rows("exams", "videoId", 43).get(0).put("kaoType", 3).put("kaoName", "星海音乐学院附中");
        Activity orders = fromMine(main, R.id.relative_order);
        ListView list = (ListView) orders.findViewById(R.id.list_order);
        List<String> texts = AppTestSupport.rowTexts(list);
        int count = list.getAdapter().getCount();
        // Both unpaid orders are listed, newest first, each with pay and cancel buttons.
        assertEquals("[2016-03-08 11:00:00, 未付款, 民族舞基础, 导师：刘芳, 价格：￥240.0, 立即支付, 取消订单, 2016-03-07 15:40:00, "
                + "未付款, 艺术歌曲, 面试官：陈明, 价格：￥120.0, 立即支付, 取消订单]", texts.toString());

        // Cancelling row 0 sets order 601 to status 2 and drops it from the list.
        tapRow(orders, 0, R.id.text_cancel);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows("orders", "id", 601).get(0).getInt("status"));
        assertEquals(count - 1, list.getAdapter().getCount());

        // Row 0 is now the interview order, with 120 to pay.
        tapRow(orders, 0, R.id.text_pay);
        Activity repay = next(orders);
        assertEquals("￥ 120.0", text(repay, R.id.text_cost));
        assertTrue(text(repay, R.id.text_teacher_info), text(repay, R.id.text_teacher_info).contains("报考院校：星海音乐学院附中"));
        pay(repay, R.id.image_wallet_select);
        assertEquals(1, rows("orders", "id", 600).get(0).getInt("status"));
        // 220 minus 120 leaves 100.
        assertEquals(100, balance(1), 0);
        orders = next(repay);
        assertTrue(AppTestSupport.rowTexts((ListView) orders.findViewById(R.id.list_order)).contains("已付款"));
    }

    /** Fills the field that shows this hint. */
    private static void type(Activity activity, int id, String hint, String text) {
        // Asserting the hint first makes sure the text lands in the intended field.
        assertEquals(hint, String.valueOf(((EditText) activity.findViewById(id)).getHint()));
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the withdraw screen as the wallet does, asks for the texted code and fills the form. */
    private static WithdrawsActivity withdrawForm(String sum, boolean rightCode) throws Exception {
        // left carries the wallet total, as the wallet screen passes it.
        WithdrawsActivity withdraw = open(WithdrawsActivity.class, new Intent().putExtra("left", balance(1)));
        click(withdraw, R.id.text_get);
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        // The first smsCodes row for user 1's phone is taken as the code.
        String code = rows("smsCodes", "phoneNum", "13800000001").get(0).getString("code");
        type(withdraw, R.id.edit_name, "支付宝实名", "李小雨");
        type(withdraw, R.id.edit_account, "支付宝账号", "13800000001");
        type(withdraw, R.id.edit_sure, "确认支付宝账号", "13800000001");
        type(withdraw, R.id.edit_num, "提现金额", sum);
        // The wrong code is code % 9000 + 1001, which can never equal the code: 1234 gives 2235
        // and 9500 gives 1501.
        type(withdraw, R.id.edit_sms, "验证码", rightCode ? code : String.valueOf(Integer.parseInt(code) % 9000 + 1000 + 1));
        click(withdraw, R.id.btn_tixian);
        return withdraw;
    }

    @Test
    public void walletCommissionAndWithdraw() throws Exception {
        MainActivity main = startAs(1);
        Activity wallet = fromMine(main, R.id.relative_wallet);
        // The balance is shown with two decimals.
        assertEquals("余额(元)\n220.00", text(wallet, R.id.text_left));
        List<String> rows = AppTestSupport.rowTexts((ListView) wallet.findViewById(R.id.list_wallet));
        assertTrue(rows.toString(), rows.contains("推荐好友奖励") && rows.contains("-100.0") && rows.contains("+300.0"));
        click(wallet, R.id.text_explain);
        Activity rules = next(wallet);
        assertTrue(rules instanceof WithdrawExplainActivity);
        assertTrue(shown(rules), shown(rules).contains("仅在每周二、三、四可提现") && shown(rules).contains("不少于100元")
                && shown(rules).contains("不超过钱包余额"));
        click(wallet, R.id.image_myCommission);
        Activity commission = next(wallet);
        assertTrue(commission instanceof MyCommissionActivity);
        rows = AppTestSupport.rowTexts((ListView) commission.findViewById(R.id.list_commission));
        assertTrue(rows.toString(), rows.contains("总计(元)\n39.0") && rows.contains("张晓晨\n13800000003") && rows.contains("+15"));

        click(wallet, R.id.image_withdraw);
        // stringData is the day the app checks before allowing a withdrawal. Either branch is
        // asserted, so the test passes on any day.
        int day = TimeUtils.stringData();
        if (day >= 2 && day <= 4) {
            Intent withdraws = shadowOf(wallet).getNextStartedActivityForResult().intent;
            assertEquals(WithdrawsActivity.class.getName(), withdraws.getComponent().getClassName());
            // The wallet passes its balance as a double extra.
            assertEquals(220, withdraws.getDoubleExtra("left", 0), 0);
            Locale before = Locale.getDefault();
            // A comma-decimal locale is set to check that the balance still arrives as 220, and
            // finally restores the previous default so later tests keep their locale.
            Locale.setDefault(Locale.GERMANY);
            try {
                Activity german = fromMine(main, R.id.relative_wallet);
                click(german, R.id.image_withdraw);
                withdraws = shadowOf(german).getNextStartedActivityForResult().intent;
                assertEquals(WithdrawsActivity.class.getName(), withdraws.getComponent().getClassName());
                assertEquals("a comma locale still withdraws", 220, withdraws.getDoubleExtra("left", 0), 0);
            } finally {
                Locale.setDefault(before);
            }
        } else {
            assertEquals("抱歉，仅在每周二、三、四可提现", ShadowToast.getTextOfLatestToast());
        }

        // The withdrawal form is opened directly, so this part runs on any day.
        WithdrawsActivity withdraw = withdrawForm("150", true);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_conform).performClick();
        AppTestSupport.idleFor(1500);
        // Confirming takes 150 from 220, leaving 70.
        assertEquals(70, balance(1), 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_ok).performClick();
        // Tapping OK finishes the form with result code 1001.
        assertEquals(1001, shadowOf(withdraw).getResultCode());
        // onActivityResult is called by reflection with request 1000 and the form's result, as
        // Android would on return, so the wallet reloads and shows the new balance.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(wallet.getClass(), wallet, "onActivityResult",
                from(int.class, 1000), from(int.class, 1001), from(Intent.class, shadowOf(withdraw).getResultIntent()));
        AppTestSupport.idleFor(1500);
        assertEquals("余额(元)\n70.00", text(wallet, R.id.text_left));
        assertEquals("[]", StubServer.plainRequests().toString());
    }

    @Test
    public void couponsByStateAndTheirRules() throws Exception {
        Activity coupons = fromMine(startAs(1), R.id.relative_quan);
        ListView list = (ListView) coupons.findViewById(R.id.list_coupon);
        List<String> rows = AppTestSupport.rowTexts(list);
        // Four coupons are usable.
        assertEquals(rows.toString(), 4, list.getAdapter().getCount());
        assertTrue(rows.toString(), rows.contains("刘芳导师课程专享") && rows.contains("￥50"));
        click(coupons, R.id.text_used);
        // The used tab holds exactly one coupon, and its row is checked in full.
        assertEquals("[￥30, 新人课程现金券, 有效期：2016.01.01 - 2099.12.31]", AppTestSupport.rowTexts(list).toString());
        click(coupons, R.id.text_outDate);
        assertTrue(AppTestSupport.rowTexts(list).contains("春节面试现金券"));
        click(coupons, R.id.text_explain);
        Activity rules = next(coupons);
        assertTrue(rules instanceof com.mivarex.activity.mine.CouponExplainActivity);
        assertTrue(shown(rules), shown(rules).contains("每笔订单使用一张") && shown(rules).contains("实付1元"));
    }

    @Test
    public void harmlessMistakesShowTheirMessageAndChangeNothing() throws Exception {
        startAs(1);
        // Each mistake below must leave the number of wallet entries unchanged.
        int entries = StubServer.collection("wallet").length();
        // 99 is under the 100 minimum, 221 exceeds the 220 balance, and the last attempt sends a
        // wrong code.
        withdrawForm("99", true);
        assertEquals("金额必须大于100元", ShadowToast.getTextOfLatestToast());
        withdrawForm("221", true);
        assertEquals("钱包余额不足", ShadowToast.getTextOfLatestToast());
        withdrawForm("150", false);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(entries, StubServer.collection("wallet").length());

        // User 3 holds 1, less than the 2 the audit costs, so the wallet payment is refused and no
        // audit is recorded.
        AppTestSupport.loginAs(3);
        PangtingPayActivity pay = open(PangtingPayActivity.class, auditIntent(1, 41, 0));
        assertEquals("钱包(1元)", text(pay, R.id.text_walletLeft));
        pay(pay, R.id.image_wallet_select);
        assertEquals("钱包余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("audits", "userId", 3).size());
        assertEquals(1, balance(3), 0);
        assertEquals(entries, StubServer.collection("wallet").length());
    }
}
