/*
 * Robolectric tests that drive the older screens against a local stub server and check what each
 * screen shows, which screen it starts next and what the server ends up storing. Before every test
 * the stub server starts and user 1 logs in; after every test no request may have gone over plain
 * HTTP. Screens are opened with open(), which sets them up and idles for 1500 ms so their loads
 * can finish. Clicks are made on real views or on rows built from the adapter, and the intent the
 * screen queued is read back through its shadow. record() plays the shared recorder-to-publish
 * flow, and tap() picks category cells by their label.
 */
package com.mivarex;

import static com.mivarex.AppTestSupport.idleFor;
import static com.mivarex.AppTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.duanqu.qupai.stub.RecorderStubActivity;
import com.teltaro.result.RecordResult;
import com.mivarex.activity.mine.WithdrawExplainActivity;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.activity.pay.ReadmeActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.activity.know.KnowDetialActivity;
import com.mivarex.activity.video.FaBuVideoActivity;
import com.mivarex.activity.video.VideoCommentTeacherActivity;
import com.mivarex.main.ListenDetialActivity;
import com.mivarex.main.MoreCourseActivity;
import com.mivarex.main.SearchDetialActivity;
import com.mivarex.main.SearchDetialMore;
import com.mivarex.main.StarHomeActivity;
import com.mivarex.video.TVideoDetailActivity;
import com.mivarex.main.AskTeacherActivity;
import com.mivarex.main.CouponActivity;
import com.mivarex.main.HomeAskTeacherActivity;
import com.mivarex.main.HotActivity;
import com.mivarex.main.KnowAskActivity;
import com.mivarex.main.MoreStarActivity;
import com.mivarex.main.RedActivity;
import com.mivarex.zhifu.MyWalletActivity;
import com.mivarex.zhifu.MyYongJinActivity;
import com.mivarex.zhifu.RecommendActivity;
import com.mivarex.zhifu.WithdrawsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import stubserver.StubServer;

/** The older version's screens: course videos, Q&A, search "more", hot lists, coupons, wallet, commission. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensMoreTest {

    @Before
    public void start() throws Exception {
        // The server must be running before loginAs, and login comes last so every test starts as
        // user 1; a test that needs another user calls loginAs again.
        StubServer.start();
        AppTestSupport.loginAs(1);
    }

    /** The user's id and access key go to the servers over HTTPS only. */
    @After
    public void nothingWentInTheClear() {
        // Comparing the list's string to "[]" passes only when it is empty, and on failure the
        // message shows the plain requests that were made.
        assertEquals("[]", StubServer.plainRequests().toString());
    }

    /**
     * setup() takes the activity through create, start and resume. The 1500 ms idle then lets work
     * the screen posted, such as its requests to the stub server, complete before the caller
     * asserts on the views.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleFor(1500);
        return activity;
    }

    /**
     * Throws if the id is missing from the layout or if the view is not a TextView, so a wrong id
     * fails the test loudly.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles before reading the started intent, for screens that only start the next one once a
     * response comes back; gives null if nothing was started.
     */
    private static Intent clickAndWait(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        idleFor(1500);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * No idle here: this is for clicks whose handler starts the next screen at once.
     * getNextStartedActivity removes the intent from the shadow's queue, so each intent is
     * returned only once.
     */
    private static Intent clickFor(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks a view in a row (the row itself for 0) and gives what the screen started. */
    private static Intent clickFor(View row, int id, Activity activity) {
        (id == 0 ? row : row.findViewById(id)).performClick();
        // The intent is read from the activity passed in, not from the row, because rows built by
        // the adapter start screens through that activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the recorder that the screen started with a 12-second clip and gives the publish screen that it opened. */
    private static Intent record(Activity screen) throws Exception {
        // Takes the intent the screen started for a result; if the screen started none, started is
        // null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The recorder stub is run with the screen's own intent, and its result intent carries the
        // clip that RecordResult reads the path from.
        Activity recorder = Robolectric.buildActivity(RecorderStubActivity.class, started.intent).setup().get();
        Intent clip = shadowOf(recorder).getResultIntent();
        // The 12000 ms duration is registered for that path before the result is delivered, so
        // when the screen reads the clip's length while handling the result it gets 12 seconds.
        ShadowMediaMetadataRetriever.addMetadata(new RecordResult(clip).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        // Hands the recorder's result code and clip back to the screen as if the recorder had
        // finished.
        shadowOf(screen).receiveResult(started.intent, shadowOf(recorder).getResultCode(), clip);
        Intent publish = shadowOf(screen).getNextStartedActivity();
        // The screen must answer a recording by opening the publish screen with the clip's path
        // and a list of exactly 8 entries.
        assertEquals(FaBuVideoActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(new RecordResult(clip).getPath(), publish.getStringExtra("path"));
        assertEquals(8, publish.getStringArrayListExtra("list").size());
        return publish;
    }

    /** Taps the cell of a category grid with this name. */
    private static void tap(GridView grid, String name) {
        // Each cell is built fresh with getView(i, null, grid) and matched on its first child's
        // text. Only the first match is clicked, and when no label matches, the AssertionError
        // carries the missing name.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((TextView) ((ViewGroup) cell).getChildAt(0)).getText().toString().equals(name)) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void askAQuestionThenSeeTheSuggestedTeachersAndTheQuestion() throws Exception {
        // The main screen is opened and left running before the screen under test, as several
        // tests here do.
        open(com.mivarex.activity.MainActivity.class, new Intent());
        KnowAskActivity ask = open(KnowAskActivity.class, new Intent());
        tap((GridView) ask.findViewById(R.id.know_ask_bigclass), "器乐");
        tap((GridView) ask.findViewById(R.id.know_ask_littleclass), "小提琴");
        ((EditText) ask.findViewById(R.id.et_know_ask)).setText("揉弦怎么练？");
        Intent suggested = clickAndWait(ask, R.id.home_know_ask_comit);
        // Reads the last entry of the questions collection, which is the question this submit
        // stored.
        JSONObject question = StubServer.collection("questions").getJSONObject(StubServer.collection("questions").length() - 1);
        assertEquals("揉弦怎么练？", question.getString("title"));
        assertEquals(4, question.getInt("subArtType"));
        // The suggestions screen is started with the new question's id as problemId, linking the
        // teacher list to that question.
        assertEquals(question.getInt("id"), suggested.getIntExtra("problemId", 0));

        AskTeacherActivity teachers = open(AskTeacherActivity.class, suggested);
        ListView suggestions = (ListView) teachers.findViewById(R.id.listView);
        assertEquals("[王建国, 专长：器乐, 中央音乐学院]", rowTexts(suggestions).toString());
        // Tapping this button on the first suggestion starts the recorder for a result with no
        // dialog in between, so record() can run straight away.
        suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.moreteacher_yueping).performClick();
        open(FaBuVideoActivity.class, record(teachers));
        // After the recording, the back key on the suggestions screen leads to the detail of the
        // same question rather than just closing.
        teachers.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent detail = shadowOf(teachers).getNextStartedActivity();
        assertEquals(KnowDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(question.getInt("id"), detail.getIntExtra("problemId", 0));

        // With type 1 the list holds only that type's teachers. Here the same button first shows a
        // dialog, and the recorder starts only after image_ok is tapped.
        HomeAskTeacherActivity home = open(HomeAskTeacherActivity.class, new Intent().putExtra("type", 1));
        ListView teachersOfType = (ListView) home.findViewById(R.id.listView);
        assertEquals("[刘芳, 专长：舞蹈, 北京舞蹈学院]", rowTexts(teachersOfType).toString());
        teachersOfType.getAdapter().getView(0, null, teachersOfType).findViewById(R.id.moreteacher_yueping).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_ok).performClick();
        // The screen stays open while the recorder runs and finishes only once record() delivers
        // the clip.
        assertFalse("the screen waits for the recording", home.isFinishing());
        record(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void anEmptyQuestionOrNoCategorySendsNothing() throws Exception {
        open(com.mivarex.activity.MainActivity.class, new Intent());
        KnowAskActivity ask = open(KnowAskActivity.class, new Intent());
        ((EditText) ask.findViewById(R.id.et_know_ask)).setText("揉弦怎么练？");
        // Text without any category is refused with the category prompt, and no submit is sent.
        clickAndWait(ask, R.id.home_know_ask_comit);
        assertEquals("请选择您要提问内容的分类", ShadowToast.getTextOfLatestToast());
        // Picking only a small category is enough to pass the category check, so the empty text is
        // what triggers the second prompt.
        tap((GridView) ask.findViewById(R.id.know_ask_littleclass), "芭蕾");
        ((EditText) ask.findViewById(R.id.et_know_ask)).setText("");
        clickAndWait(ask, R.id.home_know_ask_comit);
        assertEquals("请输入您要提问的内容", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may reach the server's question-adding path; the full request
        // list is the failure message.
        assertTrue(StubServer.requests().toString(), !StubServer.requests().toString().contains("appProblem/add"));
    }

    @Test
    public void hotWorksMostPlayedFirstFilteredByCategory() throws Exception {
        open(com.mivarex.activity.MainActivity.class, new Intent());
        HotActivity hot = open(HotActivity.class, new Intent());
        GridView grid = (GridView) hot.findViewById(R.id.gridView_hot);
        // Play counts come first-to-last in falling order, 2.1k down to 300, and counts of a
        // thousand or more are shortened with a k.
        assertEquals("[2.1k次播放, 1.5k次播放, 980次播放, 300次播放]", rowTexts(grid).subList(0, 4).toString());
        hot.findViewById(R.id.image_filter).performClick();
        // The filter popup is held in a private field, so its content view is taken by reflection.
        View filter = ((PopupWindow) ReflectionHelpers.getField(hot, "popup_search")).getContentView();
        // Choosing this group fills the popup's type grid with its subtypes, here 钢琴 and 小提琴.
        filter.findViewById(R.id.image_qiyue).performClick();
        GridView types = (GridView) filter.findViewById(R.id.gridView);
        assertEquals("[钢琴, 小提琴]", rowTexts(types).toString());
        types.getAdapter().getView(0, null, types).findViewById(R.id.text_type).performClick();
        // Picking 钢琴 reloads the grid in place; after the idle it holds only that type's works,
        // still in falling play order.
        idleFor(1500);
        assertEquals("[120次播放, 75次播放, 60次播放, 45次播放]", rowTexts(grid).toString());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_hot_bg).performClick();
        Intent video = shadowOf(hot).getNextStartedActivity();
        assertEquals(VideoDetailInterviewActivity.class.getName(), video.getComponent().getClassName());
        // The video id travels in the intent, and opening the detail with it loads that work's
        // title from the server.
        assertEquals(701, video.getIntExtra("videoId", 0));
        assertEquals("黄河协奏曲", text(open(VideoDetailInterviewActivity.class, video), R.id.text_title));
    }

    @Test
    public void moreTeachersUnderTheirLevelTitles() throws Exception {
        open(com.mivarex.activity.MainActivity.class, new Intent());
        MoreStarActivity more = open(MoreStarActivity.class, new Intent().putExtra("type", 2));
        ListView levels = (ListView) more.findViewById(R.id.listView_more);
        // Each outer row is one level title, and its nested grid lists the teachers at that level.
        assertEquals("[教授]", rowTexts(levels).toString());
        GridView teachers = (GridView) levels.getAdapter().getView(0, null, levels).findViewById(R.id.gridView_more);
        assertEquals("[王建国]", rowTexts(teachers).toString());
    }

    @Test
    public void popularUsersMostLikedFirstOpenTheirHomePage() throws Exception {
        AppTestSupport.loginAs(2);
        Activity work = open(VideoDetailInterviewActivity.class, new Intent().putExtra("videoId", 708).putExtra("intentType", 2));
        // Logged in as user 2, tapping the like count sends a like; reopening with the same intent
        // reloads the count from the server, so 9 becoming 10 shows the like was stored.
        assertEquals("9", text(work, R.id.text_zanNum));
        work.findViewById(R.id.text_zanNum).performClick();
        idleFor(1500);
        assertEquals("10", text(open(VideoDetailInterviewActivity.class, work.getIntent()), R.id.text_zanNum));
        RedActivity red = open(RedActivity.class, new Intent());
        GridView grid = (GridView) red.findViewById(R.id.gridView_red);
        assertEquals("[张晓晨, 2粉丝, 35, 李小雨, 1粉丝, 10]", rowTexts(grid).toString());
        // The first row is the user with the most likes. Tapping the cover opens that user's home
        // page with their userId, here 3.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_red_bg).performClick();
        Intent home = shadowOf(red).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(3, home.getIntExtra("userId", 0));
        assertEquals("张晓晨", text(open(UserHomeActivity.class, home), R.id.text_name));
    }

    @Test
    public void couponsByStateAndThePushedOnesInADialog() throws Exception {
        String pushed = "[{\"comment\":\"面试通用现金券\",\"createTime\":\"2016-03-01\",\"endTime\":\"2016-03-31\",\"num\":10}]";
        // Pushed coupons arrive as a JSON string extra; with isFromPush set, the screen shows them
        // in a dialog on opening.
        CouponActivity coupons = open(CouponActivity.class, new Intent().putExtra("list", pushed).putExtra("isFromPush", true));
        ListView dialog = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_coupon_dialog);
        // The amount num 10 is shown as ￥10, and the dates 2016-03-01 and 2016-03-31 are rewritten
        // with dots and joined by a hyphen.
        assertEquals("[￥10, 面试通用现金券, 有效期：2016.03.01-2016.03.31]", rowTexts(dialog).toString());
        ListView list = (ListView) coupons.findViewById(R.id.lv_coupon);
        // The main list first shows 4 coupons; each tab tap reloads the same list with the coupons
        // in that state.
        assertEquals(rowTexts(list).toString(), 4, list.getAdapter().getCount());
        coupons.findViewById(R.id.tv_coupon_used).performClick();
        idleFor(1500);
        assertEquals("[￥30, 新人课程现金券, 有效期：2016.01.01 - 2099.12.31]", rowTexts(list).toString());
        coupons.findViewById(R.id.tv_coupon_timeout).performClick();
        idleFor(1500);
        assertTrue(rowTexts(list).contains("春节面试现金券"));
        assertEquals(ReadmeActivity.class.getName(), clickFor(coupons, R.id.tv_coupon_readme).getComponent().getClassName());
    }

    @Test
    public void walletListsEntriesAndWithdrawsOnTheAllowedDays() throws Exception {
        MyWalletActivity wallet = open(MyWalletActivity.class, new Intent());
        assertEquals("余额(元)\n220.00", text(wallet, R.id.text_left));
        String rows = rowTexts((ListView) wallet.findViewById(R.id.list_detail)).toString();
        assertTrue(rows, rows.contains("推荐好友奖励") && rows.contains("-100.0") && rows.contains("+300.0"));
        assertEquals(WithdrawExplainActivity.class.getName(), clickFor(wallet, R.id.text_explain).getComponent().getClassName());

        wallet.findViewById(R.id.image_withdraws).performClick();
        // Withdrawal days are judged in GMT+8. DAY_OF_WEEK counts Sunday as 1, so subtracting 1
        // gives 0 for Sunday through 6 for Saturday, and 2 to 4 are Tuesday to Thursday; a
        // Wednesday gives 4 - 1 = 3, which is allowed.
        Calendar china = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        int day = china.get(Calendar.DAY_OF_WEEK) - 1;
        // On other days the wallet refuses with a toast, and this hand-made intent with the same
        // balance lets the rest of the test run on any day.
        Intent withdraws = new Intent().putExtra("left", 220.0);
        if (day >= 2 && day <= 4) {
            withdraws = shadowOf(wallet).getNextStartedActivityForResult().intent;
            assertEquals(WithdrawsActivity.class.getName(), withdraws.getComponent().getClassName());
        } else {
            assertEquals("抱歉，仅在每周二、三、四可提现", ShadowToast.getTextOfLatestToast());
        }
        WithdrawsActivity withdraw = open(WithdrawsActivity.class, withdraws);
        withdraw.findViewById(R.id.text_get).performClick();
        idleFor(1500);
        // The SMS code is read back from what the stub server stored after text_get was tapped.
        String code = StubServer.collection("smsCodes").getJSONObject(0).getString("code");
        ((EditText) withdraw.findViewById(R.id.edit_name)).setText("李小雨");
        ((EditText) withdraw.findViewById(R.id.edit_account)).setText("13800000001");
        ((EditText) withdraw.findViewById(R.id.edit_sure)).setText("13800000001");
        ((EditText) withdraw.findViewById(R.id.edit_num)).setText("120");
        ((EditText) withdraw.findViewById(R.id.edit_sms)).setText(code);
        withdraw.findViewById(R.id.btn_tixian).performClick();
        // The confirm dialog sends the withdrawal; after the idle, a second dialog reports the
        // result, and its OK sets result code 1001.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_conform).performClick();
        idleFor(1500);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_ok).performClick();
        assertEquals(1001, shadowOf(withdraw).getResultCode());
        // onActivityResult is called by reflection with request code 1000 and the withdraw
        // screen's result, as the wallet would get it on return. The balance then reloads as
        // 220.00 - 120 = 100.00.
        ReflectionHelpers.callInstanceMethod(Activity.class, wallet, "onActivityResult",
                from(int.class, 1000), from(int.class, 1001), from(Intent.class, shadowOf(withdraw).getResultIntent()));
        idleFor(1500);
        assertEquals("余额(元)\n100.00", text(wallet, R.id.text_left));
    }

    @Test
    public void commissionReferralsAndShares() throws Exception {
        MyYongJinActivity commission = open(MyYongJinActivity.class, new Intent());
        // The commission figure shows one decimal place here, while the wallet balance shows two.
        assertEquals("佣金(元)\n39.0", text(commission, R.id.text_left));
        String rows = rowTexts((ListView) commission.findViewById(R.id.list_info)).toString();
        assertTrue(rows, rows.contains("张晓晨\n13800000003") && rows.contains("+15"));
        Intent share = clickFor(commission, R.id.image_share);
        // The share is a chooser whose wrapped intent carries the share link as text; it must end
        // with the logged-in user's id, 1.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT).toString(),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("appShare/mszd?userId=1"));

        RecommendActivity referrals = open(RecommendActivity.class, clickFor(commission, R.id.text_recommend));
        ListView list = ((PullToRefreshListView) referrals.findViewById(R.id.pull_recommend)).getRefreshableView();
        // An unregistered referral shows a dash in place of a name, and a registered one shows the
        // user's name.
        assertEquals("[13800000009, ——, 未注册, 13800000003, 张晓晨, 已注册]", rowTexts(list).toString());
    }

    @Test
    public void moreCoursesPagedThenACourseVideoLikedOnceWithItsCommentsAndOtherVideos() throws Exception {
        open(com.mivarex.activity.MainActivity.class, new Intent());
        MoreCourseActivity more = open(MoreCourseActivity.class, new Intent());
        PullToRefreshListView pull = (PullToRefreshListView) more.findViewById(R.id.pull_more);
        ListView list = pull.getRefreshableView();
        // The list wraps its adapter to add header and footer views, so row counts are taken from
        // the wrapped adapter: 4 on the first page.
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(4, rows.getCount());
        // The pull view keeps its two-way refresh listener in a private field. It is read by
        // reflection so the pull-down and pull-up callbacks can be run directly.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        JSONObject me = StubServer.collection("users").getJSONObject(0);
        // With akExpires set on the first stored user, the server refuses that user's requests
        // until the field is removed.
        me.put("akExpires", 1L);
        // Putting the view into the refreshing state first means the next assertion can see
        // whether the refused reload ended the spinner.
        pull.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener2) listener.get(pull)).onPullDownToRefresh(pull);
        idleFor(1500);
        assertFalse("a refused reload ends the spinner", pull.isRefreshing());
        ((PullToRefreshBase.OnRefreshListener2) listener.get(pull)).onPullUpToRefresh(pull);
        idleFor(1500);
        // Once akExpires is removed, one more pull-up loads the next page, and the wrapped adapter
        // then holds 5 rows.
        me.remove("akExpires");
        ((PullToRefreshBase.OnRefreshListener2) listener.get(pull)).onPullUpToRefresh(pull);
        idleFor(1500);
        assertEquals(rowTexts(list).toString(), 5, rows.getCount());
        View first = rows.getView(0, null, list);
        String texts = rowTexts(list).toString();
        // A row joins the teacher, category, title, school, date, video title and the three
        // counts, and some of these texts keep their padding spaces.
        assertTrue(texts, texts.contains("王建国 , 器乐●钢琴, 教授, 中央音乐学院, 01-01, 钢琴触键要领,  420,  2,  35"));
        Intent course = clickFor(first, R.id.relative_video, more);
        // Tapping the head in the second row opens that teacher's star page, here 刘芳's.
        assertEquals("刘芳", text(open(StarHomeActivity.class, clickFor(rows.getView(1, null, list), R.id.home_listen_head, more)),
                R.id.text_title));

        ListenDetialActivity listen = open(ListenDetialActivity.class, course);
        assertEquals("王建国", text(listen, R.id.listen_name));
        assertEquals("钢琴触键要领", text(listen, R.id.listen_vediodeclare));
        assertEquals("2", text(listen, R.id.text_msgNum));
        assertEquals("[230, 0, 19, 踏板的使用]",
                rowTexts((ListView) listen.findViewById(R.id.listen_moreclass_list)).toString());
        listen.findViewById(R.id.listen_image_wonderful).performClick();
        idleFor(1500);
        // The first like raises 35 to 36. The second is refused with a toast, and the stored
        // likeNum staying at 36 shows it was not counted on the server.
        assertEquals("36", text(listen, R.id.listen_text_zanNum));
        listen.findViewById(R.id.listen_image_wonderful).performClick();
        idleFor(1500);
        assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
        assertEquals(36, StubServer.collection("onlineVideos").getJSONObject(0).getInt("likeNum"));
        Intent comments = clickFor(listen, R.id.listen_image_comment);
        assertEquals(VideoCommentTeacherActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(51, comments.getIntExtra("videoId", 0));
        // Stopping then resuming the screen must fetch the video file v51.mp4 again, as checked
        // below.
        ReflectionHelpers.callInstanceMethod(listen, "onStop");
        ReflectionHelpers.callInstanceMethod(listen, "onResume");
        idleFor(1500);
        assertTrue(AppTestSupport.fetched("v51.mp4"));
        assertEquals("王建国", text(open(StarHomeActivity.class, clickFor(listen, R.id.listen_head)), R.id.text_title));
        assertEquals(0, ((ListView) listen.findViewById(R.id.listen_moreteacher_list)).getAdapter().getCount());
        ListView others = (ListView) listen.findViewById(R.id.listen_moreclass_list);
        // Tapping a row of the other-courses list opens that course's teacher with teacherId 2;
        // the like that follows must still apply to the video first opened.
        assertEquals(2, clickFor(others.getAdapter().getView(0, null, others), 0, listen).getIntExtra("teacherId", 0));
        listen.findViewById(R.id.listen_image_wonderful).performClick();
        idleFor(1500);
        assertEquals("a like after opening 踏板的使用 stays on this video", "您已经点过赞了", ShadowToast.getTextOfLatestToast());
        listen.findViewById(R.id.listen_image_yueping).performClick();
        // As on the teacher list, a dialog must be confirmed before the recorder starts, and the
        // screen finishes only after the recording comes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.image_ok).performClick();
        assertFalse("the screen waits for the recording", listen.isFinishing());
        record(listen);
        assertTrue(listen.isFinishing());
        // Once the user is marked as a teacher, the comment screen hides its send button.
        PingYiGuoApplication.getInstance().setIsTeacher(1);
        assertFalse("a teacher gets no comment box",
                open(VideoCommentTeacherActivity.class, comments).findViewById(R.id.btn_send).isShown());
    }

    @Test
    public void searchMoreListsEachGroupAndOpensItsRows() throws Exception {
        // type selects the group to search and str the text to match: 1 reviews, 2 works, 3
        // courses, 4 questions, each shown as its own kind of row.
        SearchDetialMore reviews = open(SearchDetialMore.class, new Intent().putExtra("type", 1).putExtra("str", "奏"));
        ListView list = (ListView) reviews.findViewById(R.id.list_more);
        assertEquals("[黄河协奏曲, 月光奏鸣曲]", rowTexts(list).toString());
        // Passing 0 clicks the whole row; a review row opens the review video screen with tvideoId
        // 711.
        Intent review = clickFor(list.getAdapter().getView(0, null, list), 0, reviews);
        assertEquals(TVideoDetailActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(711, review.getIntExtra("tvideoId", 0));

        SearchDetialMore works = open(SearchDetialMore.class, new Intent().putExtra("type", 2).putExtra("str", "卡农"));
        list = (ListView) works.findViewById(R.id.list_more);
        assertEquals("[卡农, 60次播放]", rowTexts(list).toString());
        assertEquals(705, clickFor(list.getAdapter().getView(0, null, list), 0, works).getIntExtra("videoId", 0));

        SearchDetialMore courses = open(SearchDetialMore.class, new Intent().putExtra("type", 3).putExtra("str", "踏板"));
        list = (ListView) courses.findViewById(R.id.list_more);
        assertEquals("[踏板的使用, 230次播放]", rowTexts(list).toString());
        // A course row opens the course screen with videoId 54 and type 2, and that screen lists
        // the teacher's other courses.
        Intent course = clickFor(list.getAdapter().getView(0, null, list), 0, courses);
        assertEquals(ListenDetialActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(54, course.getIntExtra("videoId", 0));
        assertEquals(2, course.getIntExtra("type", 0));
        ListenDetialActivity listen = open(ListenDetialActivity.class, course);
        assertTrue(rowTexts((ListView) listen.findViewById(R.id.listen_moreclass_list)).contains("钢琴触键要领"));
        assertEquals("王建国", text(open(StarHomeActivity.class, clickFor(listen, R.id.listen_head)), R.id.text_title));

        SearchDetialMore questions = open(SearchDetialMore.class, new Intent().putExtra("type", 4).putExtra("str", "踏板"));
        list = (ListView) questions.findViewById(R.id.list_more);
        assertEquals("[钢琴踏板什么时候踩]", rowTexts(list).toString());
        // A question row opens the question detail with the question's id as problemId.
        Intent question = clickFor(list.getAdapter().getView(0, null, list), 0, questions);
        assertEquals(KnowDetialActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(405, question.getIntExtra("problemId", 0));

        // A search with no matches shows this toast instead of an empty list.
        open(SearchDetialMore.class, new Intent().putExtra("type", 4).putExtra("str", "没有这个"));
        assertEquals("没有找到哦！看看其他的吧", ShadowToast.getTextOfLatestToast());
        // The search detail screen opens with an empty intent and has its back view.
        assertEquals(R.id.home_listen_image_back, open(SearchDetialActivity.class, new Intent()).findViewById(R.id.home_listen_image_back).getId());
    }
}
