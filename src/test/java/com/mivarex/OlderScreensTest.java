/*
 * Drives the older review screens under Robolectric against a stub server started before each
 * test. Each test opens a screen with an intent, taps its views, then checks what the screen
 * shows, which screen it starts next and which rows the server stored. Helpers build screens and
 * let their opening requests answer, find list rows by their text and look up stored rows by an
 * int field. Tests log in through AppTestSupport first, and after each test the list of plain
 * requests must be empty, so no test may send a request outside HTTPS.
 */
package com.mivarex;

import static com.mivarex.AppTestSupport.idleFor;
import static com.mivarex.AppTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import android.media.MediaMetadataRetriever;

import com.duanqu.qupai.stub.RecorderStubActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivarex.activity.pay.InterviewOrderActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.main.StarHomeActivity;
import com.mivarex.main.TeacherBriefActivity;
import com.mivarex.main.TeacherNotCommentActivity;
import com.mivarex.video.PreviewActivity;
import com.mivarex.video.TVideoDetailActivity;
import com.mivarex.video.TuHaoListActivity;
import com.mivarex.video.FaBuCommentActivity;
import com.mivarex.video.CommentTeacherActivity;
import com.mivarex.zhifu.OrderListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** The older version's screens: review orders and ratings, works to review, teacher and user pages, tippers. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Each test starts the stub server again before any screen is built, since screens send
     * requests as soon as they are set up.
     */
    @Before
    public void start() throws Exception {
        StubServer.start();
    }

    /** The user's id and access key go to the servers over HTTPS only. */
    @After
    public void nothingWentInTheClear() {
        // Compared as text, so a failure prints the plain requests themselves; "[]" is what an
        // empty list prints.
        assertEquals("[]", StubServer.plainRequests().toString());
    }

    /**
     * Builds the screen through create, start and resume, then idles 1500 ms so the requests it
     * sends on opening have answered before the caller reads its views. Each call makes a new
     * instance, so reopening with the same intent shows what the server now holds.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleFor(1500);
        return activity;
    }

    /** The row of a list (as its adapter makes it) whose texts contain the words. */
    private static View row(ListView list, String words) {
        // Asks the adapter for a fresh view at each position instead of reading visible children,
        // so rows off screen are found too; the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView info = (TextView) row.findViewById(R.id.text_info);
            // Positions whose view has no text_info give null and are skipped rather than failing
            // the search.
            if (info != null && info.getText().toString().contains(words)) {
                return row;
            }
        }
        // Fails the test with every row's texts, so the message shows what the list did hold.
        throw new AssertionError(words + " not in " + rowTexts(list));
    }

    /** The stored row of a collection whose field has the value, or null. */
    static JSONObject stored(String collection, String field, int value) throws Exception {
        // Reads the collection anew on each pass, so rows the app added or removed are seen as
        // they stand.
        for (int i = 0; i < StubServer.collection(collection).length(); i++) {
            JSONObject row = StubServer.collection(collection).getJSONObject(i);
            // optInt gives 0 for a missing or non-numeric field, so asking for value 0 would also
            // match rows that lack the field.
            if (row.optInt(field) == value) {
                return row;
            }
        }
        // Null means no row matched, which the tests use to prove a delete or that nothing was
        // saved.
        return null;
    }

    @Test
    public void reviewOrdersBuyCancelAndRate() throws Exception {
        // User 1 is the buyer whose four orders the list shows.
        AppTestSupport.loginAs(1);
        OrderListActivity orders = open(OrderListActivity.class, new Intent());
        ListView list = (ListView) orders.findViewById(R.id.list_order);
        assertEquals(rowTexts(list).toString(), 4, list.getAdapter().getCount());

        // The buy button on the row with this title starts checkout with the order's id, price and
        // video, and marks that it came from the order list.
        row(list, "卡农").findViewById(R.id.tv_buy_rightnow).performClick();
        Intent checkout = shadowOf(orders).getNextStartedActivity();
        assertEquals(InterviewOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(704, checkout.getIntExtra("orderId", 0));
        assertTrue(checkout.getBooleanExtra("isOrderList", false));
        assertEquals(200.0, checkout.getDoubleExtra("price", 0), 0);
        assertEquals(705, checkout.getIntExtra("videoId", 0));

        // Reopened so the cancel below runs on a fresh list rather than on the screen that just
        // started checkout.
        orders = open(OrderListActivity.class, new Intent());
        list = (ListView) orders.findViewById(R.id.list_order);
        row(list, "卡农").findViewById(R.id.tv_buy_cancel).performClick();
        // Idles so the cancel request can return; then the stored order is gone and the same list
        // drops from 4 rows to 3.
        idleFor(1500);
        assertNull(stored("orders", "id", 704));
        assertEquals(3, list.getAdapter().getCount());

        // The state image starts the rating screen; its intent is kept so the screen can be
        // reopened with it below.
        row(list, "黄河协奏曲").findViewById(R.id.image_state).performClick();
        Intent rate = shadowOf(orders).getNextStartedActivity();
        CommentTeacherActivity comment = open(CommentTeacherActivity.class, rate);
        assertEquals("王建国", ((TextView) comment.findViewById(R.id.text_name)).getText().toString());
        // The fourth star sets the score to 4, as the stored rating then shows.
        comment.findViewById(R.id.image_star4).performClick();
        ((EditText) comment.findViewById(R.id.edit_review)).setText("点评很到位");
        comment.findViewById(R.id.button_submit).performClick();
        idleFor(1500);
        JSONObject rating = stored("pingComments", "orderId", 700);
        assertEquals(4, rating.getInt("score"));
        assertEquals("点评很到位", rating.getString("content"));

        // Opened again with the same intent, the screen loads the saved rating into its views: the
        // text, the stars and a hidden submit button.
        comment = open(CommentTeacherActivity.class, rate);
        assertEquals("点评很到位", ((EditText) comment.findViewById(R.id.edit_review)).getText().toString());
        assertEquals(View.GONE, comment.findViewById(R.id.button_submit).getVisibility());
        assertEquals(R.mipmap.comment_star_press, shadowOf(((ImageView) comment.findViewById(R.id.image_star4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.comment_star_normal, shadowOf(((ImageView) comment.findViewById(R.id.image_star5)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyRatingOrNoStarsSendsNothing() throws Exception {
        AppTestSupport.loginAs(1);
        // Order 700 has no rating yet, so the stored lookup at the end proves nothing was saved.
        CommentTeacherActivity comment = open(CommentTeacherActivity.class, new Intent().putExtra("orderId", 700));
        comment.findViewById(R.id.image_star3).performClick();
        comment.findViewById(R.id.button_submit).performClick();
        // With a star but no text, the text check fires first.
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        // A new screen, so the third star picked above does not carry over and only the missing
        // star is left to report.
        comment = open(CommentTeacherActivity.class, new Intent().putExtra("orderId", 700));
        ((EditText) comment.findViewById(R.id.edit_review)).setText("好");
        comment.findViewById(R.id.button_submit).performClick();
        assertEquals("请对名师做出评价", ShadowToast.getTextOfLatestToast());
        // Gives any request time to go out before checking that none named addComment was made.
        idleFor(500);
        assertFalse(StubServer.requests().toString().contains("addComment"));
        assertNull(stored("pingComments", "orderId", 700));
    }

    /** Pulls up at the end of a pull-to-refresh view, as the user does to load the next page. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pullUp(PullToRefreshBase view) throws Exception {
        // Reads the library's private listener field by reflection and calls its pull-up method
        // directly, skipping the touch gesture; the screen must have set an OnRefreshListener2, or
        // the cast or the call fails.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) listener.get(view)).onPullUpToRefresh(view);
        // Lets the next page's request answer before rows are counted.
        idleFor(1500);
    }

    @Test
    public void teacherReviewsAWorkWhichThenLeavesTheWaitingList() throws Exception {
        // User 2 is the teacher whose works wait for review.
        AppTestSupport.loginAs(2);
        TeacherNotCommentActivity works = open(TeacherNotCommentActivity.class, new Intent());
        PullToRefreshListView pull = (PullToRefreshListView) works.findViewById(R.id.pull_comment);
        ListView list = pull.getRefreshableView();
        // Header and footer rows are subtracted so only works count; the first page holds exactly
        // one page of rows.
        assertEquals(StubServer.PAGE_SIZE, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        pullUp(pull);
        // After one pull up the list holds 5 works in all, so the second page added the rest.
        assertEquals(rowTexts(list).toString(), 5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Tapping review on a work starts the recorder for a result, answered here by the recorder
        // stub.
        row(list, "小星星变奏曲").findViewById(R.id.relative_comment).performClick();
        ShadowActivity shadow = shadowOf(works);
        ShadowActivity.IntentForResult record = shadow.getNextStartedActivityForResult();
        RecorderStubActivity recorder = Robolectric.buildActivity(RecorderStubActivity.class, record.intent).setup().get();
        Intent recording = shadowOf(recorder).getResultIntent();
        String path = recording.getBundleExtra(RecorderStubActivity.RESULT_KEY).getString(RecorderStubActivity.XTRA_PATH);
        // The shadow retriever knows no file's length unless told, so the recorded path is given a
        // 181000 ms duration before the result comes back and the screen reads it.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "181000");
        shadow.receiveResult(record.intent, Activity.RESULT_OK, recording);

        // After a recording, the list starts the publish screen for a result, carrying the work's
        // order id 702.
        ShadowActivity.IntentForResult publish = shadow.getNextStartedActivityForResult();
        assertEquals(702, publish.intent.getIntExtra("orderId", 0));
        FaBuCommentActivity fabu = Robolectric.buildActivity(FaBuCommentActivity.class, publish.intent).setup().get();
        // The publish screen reads the duration from its own videoPath field, which need not equal
        // the recorder path, so the same 181000 ms is registered for it too.
        Field copy = FaBuCommentActivity.class.getDeclaredField("videoPath");
        copy.setAccessible(true);
        ShadowMediaMetadataRetriever.addMetadata((String) copy.get(fabu), MediaMetadataRetriever.METADATA_KEY_DURATION, "181000");
        fabu.findViewById(R.id.image_star5).performClick();
        JSONObject teacher = StubServer.collection("users").getJSONObject(1);
        // An akExpires of 1 puts this user's session expiry long past, so the server refuses the
        // first release.
        teacher.put("akExpires", 1L);
        fabu.findViewById(R.id.button_release).performClick();
        idleFor(1500);
        assertFalse("a release refused for an old session closes its dialog", ShadowDialog.getLatestDialog().isShowing());
        // With the expiry removed, the same screen can release again without reopening.
        teacher.remove("akExpires");
        fabu.findViewById(R.id.button_release).performClick();
        // 5000 ms leaves time for the video and cover uploads and the save.
        idleFor(5000);
        // 1001 is the result code the publish screen sets on success; the list screen reacts to it
        // below.
        assertEquals(1001, shadowOf(fabu).getResultCode());
        JSONObject work = stored("works", "videoId", 703);
        assertEquals(5, work.getInt("score"));
        // Both the video key and the cover key must name files the stub server actually holds.
        assertNotNull(StubServer.storedFile(work.getString("tvideoUri")));
        assertNotNull(StubServer.storedFile(work.getString("tvideoImg")));

        // Handing the publish result back makes the list reload, dropping from 5 works to 4 with
        // the reviewed one gone.
        shadow.receiveResult(publish.intent, 1001, shadowOf(fabu).getResultIntent());
        idleFor(1500);
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertFalse(rowTexts(list).toString(), rowTexts(list).toString().contains("小星星变奏曲"));
    }

    @Test
    public void anotherUserWatchesAReviewAsATrialClip() throws Exception {
        AppTestSupport.loginAs(1);
        // Opens review 712 as user 1, who is not the teacher shown on it.
        TVideoDetailActivity detail = open(TVideoDetailActivity.class, new Intent().putExtra("tvideoId", 712).putExtra("title", "月光奏鸣曲"));
        assertEquals("王建国", ((TextView) detail.findViewById(R.id.text_star_name)).getText().toString());
        ListView works = (ListView) detail.findViewById(R.id.grid_comment);
        assertTrue(rowTexts(works).toString().contains("表演者：李小雨"));
        // Only the first work row is tapped; it opens the exam video screen whose visible texts
        // are checked.
        works.getAdapter().getView(0, null, works).findViewById(R.id.image_user_video).performClick();
        String texts = AppTestSupport.visibleTexts(open(VideoDetailInterviewActivity.class,
                shadowOf(detail).getNextStartedActivity()).getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("同考场面试") && texts.contains("黄河协奏曲") && texts.contains("李小雨"));
        // The player is added at runtime as the first child of this layout, so it is found by
        // position.
        VideoView player = (VideoView) ((LinearLayout) detail.findViewById(R.id.linear_videoPlayer)).getChildAt(0);
        // Ends playback by hand; the listener must not use its player argument, which is null
        // here, and the screen answers with the trial-over toast.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals("30秒试听结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherHomeShowsReviewsRatingsAndIntroduction() throws Exception {
        AppTestSupport.loginAs(1);
        // Type 2 with teacherId 2 opens the teacher's page rather than a user's.
        StarHomeActivity home = open(StarHomeActivity.class, new Intent().putExtra("type", 2).putExtra("teacherId", 2));
        assertEquals("王建国", ((TextView) home.findViewById(R.id.text_title)).getText().toString());
        // The expected text keeps the leading space the screen writes.
        assertEquals(" 点评(2)", ((TextView) home.findViewById(R.id.text_comment)).getText().toString());
        String reviews = rowTexts((ListView) home.findViewById(R.id.list_comment)).toString();
        assertTrue(reviews, reviews.contains("月光奏鸣曲") && reviews.contains("表演者：李小雨"));
        // Switching to the ratings tab loads its list with a request, hence the idle.
        home.findViewById(R.id.text_review).performClick();
        idleFor(1500);
        assertTrue(rowTexts((ListView) home.findViewById(R.id.list_review)).contains("讲解很细致，受益匪浅"));

        // The tag text starts the brief screen, opened here with the intent it sent.
        home.findViewById(R.id.text_tag).performClick();
        TeacherBriefActivity brief = open(TeacherBriefActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("王建国，中央音乐学院钢琴系教授，从教二十年。", ((TextView) brief.findViewById(R.id.text_brief)).getText().toString());
        assertEquals("王建国", ((TextView) brief.findViewById(R.id.text_name)).getText().toString());
    }

    @Test
    public void tippersOfAUserLargestFirst() throws Exception {
        AppTestSupport.loginAs(1);
        TuHaoListActivity tippers = open(TuHaoListActivity.class, new Intent().putExtra("userId", 1));
        // Comparing the whole list fixes the order: the 50 tip comes before the 30, and each row
        // gives name then amount.
        assertEquals("[王建国, 打赏了50.0元, 张晓晨, 打赏了30.0元]",
                rowTexts((ListView) tippers.findViewById(R.id.list_tuan)).toString());
    }

    @Test
    public void previewPlaysTheRecordingItIsGiven() throws Exception {
        // No login is needed; the screen plays the path from the extra as given.
        PreviewActivity preview = open(PreviewActivity.class, new Intent().putExtra("videoPathOld", "/sdcard/recording.mp4"));
        assertEquals("/sdcard/recording.mp4", shadowOf((VideoView) preview.findViewById(R.id.videoView)).getVideoURIString());
    }
}
