/*
 * Drives the app's event screens end to end under Robolectric against the data in StubServer. Each
 * test starts the app through AppTestSupport and walks from the event or mine tab into the
 * history, detail, more-videos, publish, watch, comment and tip screens. It checks both the views
 * shown and the rows StubServer stored or the requests it logged. next consumes the current
 * screen's started-activity queue until it reaches the wanted class, so a tap must have queued its
 * intent before next is called. record and publishScreen answer the recorder's for-result start
 * and register clip durations with ShadowMediaMetadataRetriever.
 */
package com.mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.stub.RecorderStubActivity;
import com.mivarex.activity.MainActivity;
import com.mivarex.activity.huodong.ActiveMoreShowActivity;
import com.mivarex.activity.huodong.ActivityDetial;
import com.mivarex.activity.huodong.ActivityHistoryActivity;
import com.mivarex.activity.huodong.ActivityVideoCommentActivity;
import com.mivarex.activity.huodong.ActivityWebActivity;
import com.mivarex.activity.huodong.FaBuActivityVideoActivity;
import com.mivarex.activity.huodong.VideoDetailHuoDongActivity;
import com.mivarex.activity.mine.ActivityVideoListActivity;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.activity.pay.DashangActivity;
import com.mivarex.view.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

import stubserver.StubServer;

/** Events: their history and pages, publishing and watching event videos, tips, my event videos. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** Opens the next screen of this class that an activity has started, as Android would. */
    private static Activity next(Activity from, Class<? extends Activity> screen) throws Exception {
        // Each getNextStartedActivity call pops one intent, so intents for other screens that come
        // before the match are discarded and no later call can find them.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        // A null intent here means the queue ran out before any intent named the wanted class.
        assertNotNull(screen.getSimpleName() + " not started from " + from.getClass().getSimpleName(), intent);
        // setup() carries the activity through create, start and resume with the intent it was
        // really started with, so the screen reads the same extras the app sent.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The idle lets the requests the new screen makes while starting finish before the caller
        // asserts on its views.
        AppTestSupport.idleFor(1500);
        return activity;
    }

    private static View eventTab(MainActivity main) throws Exception {
        // Selecting by label works because the fragment tag equals the tab label, which the next
        // line relies on, as MainActivityTest also checks.
        AppTestSupport.selectTab(main, "活动");
        return main.getSupportFragmentManager().findFragmentByTag("活动").getView();
    }

    /** The stored rows of a collection whose field has the value. */
    private static List<JSONObject> rows(String name, String field, Object value) throws Exception {
        // A new list each call, empty when no row matches, so callers can check size() or index 0
        // directly.
        List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        for (int i = 0; i < StubServer.collection(name).length(); i++) {
            JSONObject row = StubServer.collection(name).getJSONObject(i);
            // Both sides go through String.valueOf, so an int 61 matches a stored 61 or "61"; a
            // missing field gives opt null, which becomes "null" and so matches only a value that
            // prints as "null".
            if (String.valueOf(value).equals(String.valueOf(row.opt(field)))) {
                found.add(row);
            }
        }
        return found;
    }

    /** Taps a row's view as the list shows it. */
    private static void tapRow(AdapterView<?> list, int position, int id) {
        // getView with a null convertView builds a fresh row, not the one on screen, so this
        // reaches the app only if the adapter binds its click listener inside getView.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    /**
     * Answers the recorder that the activity opened last with the stand-in recorder's result: a
     * clip whose length (ms) the media retriever then reads. Returns the clip's path.
     */
    private static String record(Activity activity, String millis) {
        // Pops the next for-result start, so the recorder must be the most recent one still
        // queued; anything popped earlier is lost.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecorderStubActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Only create() runs, and the result is read right after it, so the recorder activity must
        // have set its result by the end of onCreate.
        RecorderStubActivity recorder = Robolectric.buildActivity(RecorderStubActivity.class, opened.intent).create().get();
        Intent clip = shadowOf(recorder).getResultIntent();
        String path = clip.getBundleExtra(RecorderStubActivity.RESULT_KEY).getString(RecorderStubActivity.XTRA_PATH);
        // The duration is registered before the result is delivered, so the activity's result
        // handler can already read the clip's length from that path.
        ShadowMediaMetadataRetriever.addMetadata(path, 9, millis);
        // Delivers the recorder's own result code and intent to the calling activity's
        // onActivityResult.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(recorder).getResultCode(), clip);
        return path;
    }

    /**
     * History lists three events; row 1 opens a native detail whose text expands, whose upload is
     * off and whose more-videos page loads five videos in two pages, and row 0 opens a web page.
     */
    @Test
    public void pastEventsOpenTheirDetailOrWebPageAndMoreVideosPageOn() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        eventTab(main).findViewById(R.id.iv_historyrecord).performClick();
        Activity history = next(main, ActivityHistoryActivity.class);
        ListView events = (ListView) history.findViewById(R.id.list_activity);
        // The history activity stays alive after detail opens, which lets the events list be
        // tapped again for row 0 further down.
        assertEquals(3, events.getAdapter().getCount());

        tapRow(events, 1, R.id.image_history);
        Activity detail = next(history, ActivityDetial.class);
        // A maxLines of 3 is the collapsed state before any expand tap.
        assertEquals("collapsed", 3, ((TextView) detail.findViewById(R.id.tv_content)).getMaxLines());
        // Checks the text before and after one expand tap; after the loop's second tap nothing is
        // checked, so the pair only proves that expanding does not add a second copy.
        for (int tap = 0; tap < 2; tap++) {
            List<String> texts = AppTestSupport.visibleTexts(detail.getWindow().getDecorView());
            assertEquals("shown once", 1, java.util.Collections.frequency(texts, "器乐作品展演，已圆满结束。"));
            detail.findViewById(R.id.btn_expand).performClick();
        }
        assertEquals(0xFFE3F2FD, ((ColorDrawable) detail.findViewById(R.id.ll_active).getBackground()).getColor());
        assertTrue(AppTestSupport.fetched("c1.png") && AppTestSupport.fetched("deco.png"));
        assertEquals(5, ((AdapterView<?>) detail.findViewById(R.id.gv_video)).getAdapter().getCount());
        // Having no click listener at all, rather than a listener that refuses, is what marks the
        // ended event's upload button.
        assertFalse("an ended event takes no uploads", detail.findViewById(R.id.iv_upload).hasOnClickListeners());

        detail.findViewById(R.id.tv_moreshow).performClick();
        Activity more = next(detail, ActiveMoreShowActivity.class);
        AdapterView<?> grid = (AdapterView<?>) more.findViewById(R.id.grid_list);
        // The first page holds PAGE_SIZE rows; the next load brings the rest up to five, and a
        // third load finds nothing and shows the last-page toast.
        assertEquals(StubServer.PAGE_SIZE, grid.getAdapter().getCount());
        AppTestSupport.loadMore((RefreshLayout) more.findViewById(R.id.refresh_List));
        assertEquals(5, grid.getAdapter().getCount());
        assertTrue(AppTestSupport.rowTexts(grid).toString().contains("春江花月夜"));
        AppTestSupport.loadMore((RefreshLayout) more.findViewById(R.id.refresh_List));
        assertEquals("已经是最后一页啦", ShadowToast.getTextOfLatestToast());

        tapRow(events, 0, R.id.image_history);
        Activity web = next(history, ActivityWebActivity.class);
        String address = shadowOf((WebView) web.findViewById(R.id.web_activity)).getLastLoadedUrl();
        assertEquals(StubServer.PRE_URI + "event302.html", address);
        // Fetches the page the WebView was given from StubServer itself, proving the address
        // resolves to the expected event page.
        try (InputStream page = new URL(address).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("舞蹈公开课"));
        }
    }

    /** Records a clip of 181 s from the record button of the Activity tab or an event's detail and opens the publish screen. */
    private static Activity publishScreen(Activity main, View tab) throws Exception {
        // Taps upload only when no for-result start is already queued, so a caller that has just
        // tapped it does not get a second recorder start ahead of the one record reads.
        if (shadowOf(main).peekNextStartedActivityForResult() == null) {
            tab.findViewById(R.id.iv_upload).performClick();
        }
        // 181000 ms is 181 s, above the length the short-clip check in
        // publishAnEventVideoFromTheActivityTab refuses, and the stored video's num is expected to
        // be 181.
        record(main, "181000");
        Activity publish = next(main, FaBuActivityVideoActivity.class);
        // The publish screen keeps its clip path in its private videoPath field, read by
        // reflection so renaming that field breaks this helper; registering the duration under
        // that path too keeps reads from it at 181000.
        Field moved = FaBuActivityVideoActivity.class.getDeclaredField("videoPath");
        moved.setAccessible(true);
        ShadowMediaMetadataRetriever.addMetadata((String) moved.get(publish), 9, "181000");
        return publish;
    }

    /**
     * Publishes twice as user 1, once from the event tab and once from a history event's detail,
     * after a too-short clip is refused, and finds each video in the stored rows or the
     * more-videos page.
     */
    @Test
    public void publishAnEventVideoFromTheActivityTab() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.loginAs(1);
        View tab = eventTab(main);
        tab.findViewById(R.id.iv_upload).performClick();
        // 9999 ms falls just under ten seconds, so the clip is refused with a toast and its draft
        // file is removed.
        String shortClip = record(main, "9999");
        assertEquals("发布作品不能少于10秒钟哦", ShadowToast.getTextOfLatestToast());
        assertFalse("the short clip's draft is deleted", new File(shortClip).exists());
        Activity publish = publishScreen(main, tab);
        ((EditText) publish.findViewById(R.id.edit_title)).setText("我的歌声");
        publish.findViewById(R.id.btn_release).performClick();
        // The longer idle covers the file and cover uploads plus the addVideo request that follow
        // a release tap.
        AppTestSupport.idleFor(6000);

        List<JSONObject> mine = rows("activityVideos", "title", "我的歌声");
        assertEquals(1, mine.size());
        JSONObject video = mine.get(0);
        // activityId 1 and userId 1 tie the new row to the tab's running event and to the
        // logged-in user.
        assertEquals(1, video.getInt("activityId"));
        assertEquals(1, video.getInt("userId"));
        assertEquals(181, video.getInt("num"));
        // Both the video and its cover image must have reached StubServer's file store, not only
        // the row.
        assertNotNull(StubServer.storedFile(video.getString("videoUri")));
        assertNotNull(StubServer.storedFile(video.getString("videoImg")));
        Activity watch = next(publish, VideoDetailHuoDongActivity.class);
        // Publishing opens the watch screen for the very videoId the server assigned to the new
        // row.
        assertEquals(video.getInt("videoId"), watch.getIntent().getIntExtra("videoId", 0));
        assertTrue(AppTestSupport.visibleTexts(watch.getWindow().getDecorView()).contains("我的歌声"));

        tab.findViewById(R.id.tv_moreshow).performClick();
        Activity more = next(main, ActiveMoreShowActivity.class);
        assertTrue(AppTestSupport.rowTexts((AdapterView<?>) more.findViewById(R.id.grid_list)).toString().contains("我的歌声"));

        tab.findViewById(R.id.iv_historyrecord).performClick();
        Activity history = next(main, ActivityHistoryActivity.class);
        // Row 2 is an event whose detail still accepts uploads, unlike row 1 in the test above,
        // whose upload button has no listener.
        tapRow((ListView) history.findViewById(R.id.list_activity), 2, R.id.image_history);
        Activity detail = next(history, ActivityDetial.class);
        // The empty loop pops every for-result start the detail queued while starting, so
        // publishScreen's peek finds none and taps upload on the detail's own view.
        while (shadowOf(detail).getNextStartedActivityForResult() != null) { } // the screens opened so far
        publish = publishScreen(detail, detail.getWindow().getDecorView());
        ((EditText) publish.findViewById(R.id.edit_title)).setText("详情里的歌");
        publish.findViewById(R.id.btn_release).performClick();
        AppTestSupport.idleFor(6000);
        detail.findViewById(R.id.tv_moreshow).performClick();
        more = next(detail, ActiveMoreShowActivity.class);
        assertTrue(AppTestSupport.rowTexts((AdapterView<?>) more.findViewById(R.id.grid_list)).toString().contains("详情里的歌"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The idle after the tap lets any request the click starts finish before the caller asserts.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        AppTestSupport.idleFor(1500);
    }

    /**
     * As user 3 watches video 61, likes it once (a second like is refused), reports it, opens its
     * author's home and adds a comment that the reloaded watch screen counts.
     */
    @Test
    public void watchAnEventVideoLikeReportAndComment() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.loginAs(3);
        View tab = eventTab(main);
        AdapterView<?> grid = (AdapterView<?>) tab.findViewById(R.id.gv_video);
        // Taps a fresh view of row 0, which works only because the adapter binds the row's click
        // inside getView.
        grid.getAdapter().getView(0, null, grid).performClick();
        Activity watch = next(main, VideoDetailHuoDongActivity.class);
        assertEquals("茉莉花", text(watch, R.id.text_title));
        assertEquals("李小雨", text(watch, R.id.text_name));
        assertEquals("1", text(watch, R.id.text_commentNum));
        assertEquals("20", text(watch, R.id.text_dashangNum));
        assertEquals(1, ((AdapterView<?>) watch.findViewById(R.id.grid_video)).getAdapter().getCount());

        click(watch, R.id.text_zanNum);
        // The first like raises the shown count to 13, and the stored likeNum below matches it;
        // after the second tap it is still 13, so the repeat was not counted.
        assertEquals("13", text(watch, R.id.text_zanNum));
        click(watch, R.id.text_zanNum);
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals(13, rows("activityVideos", "videoId", 61).get(0).getInt("likeNum"));

        click(watch, R.id.image_report);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // The report row's id is the video's id, 61; type 1 and userId 3 record the kind of report
        // and the reporter.
        JSONObject report = rows("reports", "id", 61).get(0);
        assertEquals(1, report.getInt("type"));
        assertEquals(3, report.getInt("userId"));

        click(watch, R.id.circle_head);
        // Reads the home intent without building UserHomeActivity, so only the extras the watch
        // screen sends are checked.
        Intent home = shadowOf(watch).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("userId", 0));
        assertEquals("李小雨", home.getStringExtra("userName"));
        assertEquals(StubServer.PRE_URI + "u1.png@90h_90w_0e", home.getStringExtra("userPhoto"));
        assertEquals(1, home.getIntExtra("intentType", 0));

        click(watch, R.id.image_comment);
        Activity comments = next(watch, ActivityVideoCommentActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.list_comment);
        assertTrue(AppTestSupport.rowTexts(list).contains("唱得真好听！"));
        EditText box = (EditText) comments.findViewById(R.id.edit_comment);
        shadowOf(comments).setCurrentFocus(box);
        box.setText("音色很美");
        click(comments, R.id.btn_send);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The list grows from one comment to two without leaving the screen, so the new comment is
        // added to the list in place.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(AppTestSupport.rowTexts(list).toString(), AppTestSupport.rowTexts(list).contains("音色很美"));
        // A second watch screen built with the same intent reloads from StubServer, so the count
        // of 2 proves the comment was stored, not only shown.
        Activity again = Robolectric.buildActivity(VideoDetailHuoDongActivity.class, watch.getIntent()).setup().get();
        AppTestSupport.idleFor(1500);
        assertEquals("2", text(again, R.id.text_commentNum));
    }

    /** Opens the second video of the running event and asks to tip it this amount (user 1 logged in). */
    private static Activity tip(MainActivity main, String amount) throws Exception {
        // Row 1 of the event tab's grid is video 62, whose tips the two tip tests check.
        AdapterView<?> grid = (AdapterView<?>) eventTab(main).findViewById(R.id.gv_video);
        grid.getAdapter().getView(1, null, grid).performClick();
        Activity watch = next(main, VideoDetailHuoDongActivity.class);
        click(watch, R.id.rl_dashang);
        // The amount dialog is the latest one shown; for a valid amount its confirm button queues
        // DashangActivity on the watch screen, which callers pick up with next.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_price)).setText(amount);
        dialog.findViewById(R.id.iv_dashang).performClick();
        return watch;
    }

    /**
     * Only wallet entries of type 1 count; others add 0. The tests expect 220 with no wallet
     * payment and 190 after a 30 wallet tip, so a wallet tip lowers this sum by exactly its
     * amount.
     */
    private static int balance(int userId) throws Exception {
        int sum = 0;
        for (JSONObject entry : rows("wallet", "userId", userId)) {
            sum += entry.getInt("type") == 1 ? entry.getInt("sum") : 0;
        }
        return sum;
    }

    /**
     * A 30 tip paid from the wallet lowers the balance and returns to a watch screen showing 30
     * for video 62.
     */
    @Test
    public void tipAnEventVideoByWallet() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.loginAs(1);
        Activity watch = tip(main, "30");
        Activity pay = next(watch, DashangActivity.class);
        assertEquals("￥30", text(pay, R.id.tv_money));
        click(pay, R.id.image_wallet_select);
        click(pay, R.id.text_pay);
        assertEquals(190, balance(1));
        // After paying, the pay screen starts a new watch screen, which reloads the tip count from
        // the server.
        Activity after = next(pay, VideoDetailHuoDongActivity.class);
        assertEquals("30", text(after, R.id.text_dashangNum));
    }

    /**
     * Alipay fails and WeChat reports no client, yet each attempt leaves an award row for video 62
     * while the balance and shown tip count stay unchanged.
     */
    @Test
    public void tipsByAlipayOrWeChatStayUnpaid() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.loginAs(1);
        Activity pay = next(tip(main, "30"), DashangActivity.class);
        click(pay, R.id.image_alipay_select);
        click(pay, R.id.text_pay);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The failed payment starts a fresh DashangActivity; only that start is asserted, and the
        // test goes on with the first pay screen.
        next(pay, DashangActivity.class);
        click(pay, R.id.image_weixin_select);
        click(pay, R.id.text_pay);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("没有安装微信客户端"));

        // Two rows, one per attempt, so an award row is created before payment and stays when
        // payment fails.
        assertEquals(2, rows("activityAwards", "videoId", 62).size());
        assertEquals(220, balance(1));
        Activity watch = Robolectric.buildActivity(VideoDetailHuoDongActivity.class,
                new Intent().putExtra("videoId", 62)).setup().get();
        AppTestSupport.idleFor(1500);
        // A watch screen opened with just the videoId still shows 0, so unpaid award rows are not
        // counted as tips.
        assertEquals("0", text(watch, R.id.text_dashangNum));
    }

    @Test
    public void myEventVideosFromTheMineTab() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.loginAs(1);
        AppTestSupport.selectTab(main, "我的");
        main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.relative_activity).performClick();
        // The list shows user 1's three event videos, each row giving the title, the event's name
        // and a month-day time.
        Activity mine = next(main, ActivityVideoListActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.list_videoList);
        assertEquals(3, list.getAdapter().getCount());
        List<String> texts = AppTestSupport.rowTexts(list);
        // rowTexts gives the texts of all rows in one list, so index 1 is a text from the rows,
        // not a row index.
        assertEquals("作品名称：茉莉花", texts.get(1));
        assertTrue(texts.toString(), texts.contains("参与活动：冬季器乐展演") && texts.contains("03-08 10:00:00"));

        tapRow(list, 2, R.id.relative_img);
        Activity watch = next(mine, VideoDetailHuoDongActivity.class);
        assertEquals("二泉映月", text(watch, R.id.text_title));
    }

    /**
     * Invalid input only raises toasts: no title or one under 3 characters, a tip outside 1 to
     * 1000 or empty, a blank comment; and StubServer's request log must show none of the sends.
     */
    @Test
    public void noTitleAnEmptyCommentOrATipOutOfRangeSendNothing() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.loginAs(1);
        View tab = eventTab(main);
        Activity publish = publishScreen(main, tab);
        click(publish, R.id.btn_release);
        assertEquals("请输入作品名称", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edit_title)).setText("歌");
        click(publish, R.id.btn_release);
        assertEquals("标题不得少于3个字符", ShadowToast.getTextOfLatestToast());

        // A 0 tip is refused at the dialog, which stays open, so the same dialog is reused for the
        // next two amounts.
        Activity watch = tip(main, "0");
        assertEquals("您的打赏金额不能低于1元", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_price)).setText("1001");
        dialog.findViewById(R.id.iv_dashang).performClick();
        assertEquals("您的打赏金额不能大于1000元", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_price)).setText("");
        dialog.findViewById(R.id.iv_dashang).performClick();
        assertEquals("请输入大于0小于1000的打赏金额", ShadowToast.getTextOfLatestToast());
        // Drains every start queued on the watch screen; none may be the pay screen, so no amount
        // got past the dialog.
        for (Intent started; (started = shadowOf(watch).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().equals(DashangActivity.class.getName()));
        }

        click(watch, R.id.image_comment);
        Activity comments = next(watch, ActivityVideoCommentActivity.class);
        ((EditText) comments.findViewById(R.id.edit_comment)).setText("   ");
        click(comments, R.id.btn_send);
        assertEquals("不可以发送空评论", ShadowToast.getTextOfLatestToast());

        // Scans every request StubServer logged during the test, so a single comment, video,
        // upload-token or award call made anywhere fails it.
        for (String request : StubServer.requests()) {
            assertFalse(request, request.endsWith("/appActivity/comment") || request.endsWith("/appActivity/addVideo")
                    || request.endsWith("/aliyunUploadToken") || request.contains("/appAward/"));
        }
    }
}
