/*
 * Exercises two screen flows under Robolectric against the stub server. One builds a daily task's
 * doodle card from strokes, stickers, text, a stored background and a recorded voice note, which
 * is encoded to MP3 and uploaded with the picture; the other pages a community feed, publishes
 * posts with photos and a place, and handles views, likes, reports, comments and sharing. Helpers
 * feed the microphone a steady tone, send touches, start screens that were started for a result
 * and hand results back, so each flow passes through the screens and requests the app makes.
 * Stored rows are read straight from the server's collections to check what was sent, and the last
 * test checks that input mistakes send nothing.
 */
package com.mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.ixrerix.main.DoTaskActivity;
import com.ixrerix.main.MainActivity;
import com.ixrerix.quan.BaoLiaoDetailActivity;
import com.ixrerix.quan.FaBaoLiaoActivity;
import com.ixrerix.quan.FaBaoLiaoLocListActivity;
import com.ixrerix.quan.HuMaQuanActivity;
import com.ixrerix.tuya.DrawTuyaActivity;
import com.ixrerix.utils.Constants;
import com.ixrerix.tuya.TuyaHouseActivity;
import com.ixrerix.tuya.TuyaInputTextActivity;
import com.ixrerix.tuya.TuyaView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbelia.mp3codec.MP3Encoder;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** The sibling app com.ixrerix: the doodle card with its voice note, and the community feed. */
@RunWith(RobolectricTestRunner.class)
public class SiblingFeedTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Both image caches are emptied so a picture counts as fetched only if this test's screens
        // loaded it again.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // Every media source reports a 1000 ms length and no preparation delay, so players get
        // prepared without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A 440 Hz tone, handed to AudioRecord at the pace a microphone gives it (16 kHz mono). */
    private static void microphone() {
        // The source serves every AudioRecord until another is set; calling microphone() again
        // restarts the wave from sample 0.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads so the wave carries on from one buffer to the next.
            private long sample;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++) {
                    // Amplitude 8000 of the 32767 a short can hold, at 440 cycles per 16000
                    // samples.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                }
                try {
                    // 16 samples make a millisecond at 16 kHz, so a read of 1600 samples waits 100
                    // ms, the time a microphone would take to fill it.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // An interrupted read hands back no samples.
                    return 0;
                }
                return size;
            }
        });
    }

    /** Starts the screen that the last tap started for a result. */
    private static <T extends Activity> T openForResult(Activity from, Class<T> type) throws Exception {
        // Takes the oldest start-for-result not yet taken, so calls must follow the order in which
        // the screens were started.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the tap started some other screen.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        AppTestSupport.idleFor(1000);
        return activity;
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // Runs the finishing screen's posted work so its result is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that has not called finish fails here, so the result handed on is final.
        assertTrue(from.isFinishing());
        // The screen was built from the started intent, so its getIntent is the one the starting
        // screen waits on.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and meta state are 0; only action, position and event time are varied.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void stroke(View canvas, float x, float y) {
        // One stroke: press, one move 40 right and 30 down, and lift at 80 right and 20 down of
        // the start.
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_MOVE, x + 40, y + 30);
        touch(canvas, MotionEvent.ACTION_UP, x + 80, y + 20);
    }

    private static void pickItem(Activity activity, int gridId, int position) {
        GridView grid = (GridView) activity.findViewById(gridId);
        // Gives the click a freshly built row view for that position, with id 0.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    /** Picks a picture from the album in the doodle's picture dialog and answers the crop screen. */
    private static void pickPhoto(Activity draw) throws Exception {
        // The picture dialog is the latest alert dialog open on the drawing screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(R.id.select_album_tv).performClick();
        AppTestSupport.answerAlbumAndCrop(draw);
    }

    /** Holds the microphone button for a while and lets go. */
    private static void recordVoice(Activity draw, long millis) throws Exception {
        // The take lasts from press to lift, with the looper idled for millis in between.
        View microphone = draw.findViewById(R.id.qiandao_voice_iv);
        touch(microphone, MotionEvent.ACTION_DOWN, 5, 5);
        AppTestSupport.idleFor(millis);
        touch(microphone, MotionEvent.ACTION_UP, 5, 5);
    }

    @Test
    public void doodleCardWithAVoiceNoteGoesOnTheTask() throws Exception {
        // The record's dateId is today in yyMMdd, so the task screen finds it as today's.
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        JSONObject record = new JSONObject().put("id", 560).put("userId", "0").put("taskId", "1").put("dateId", today)
                .put("num", 30).put("coinNum", 10);
        // The same JSONObject sits in the collection, so the checks at the end read the fields the
        // server wrote into it.
        StubServer.collection("taskRecords").put(record);
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idleFor(1500);
        // The first task's icon on the hub opens the task screen.
        hub.findViewById(R.id.task1_iv).performClick();
        DoTaskActivity task = Robolectric.buildActivity(DoTaskActivity.class, shadowOf(hub).getNextStartedActivity())
                .setup().get();
        AppTestSupport.idleFor(1500);
        task.findViewById(R.id.upload_pic_iv).performClick();
        Activity draw = openForResult(task, DrawTuyaActivity.class);
        TuyaView canvas = (TuyaView) draw.findViewById(R.id.drawTuyaView);

        // Each guide overlay is closed by its button; the picture dialog is answered between the
        // two guides.
        draw.findViewById(R.id.guide_1_i_know_iv).performClick();
        pickPhoto(draw);
        draw.findViewById(R.id.guide_2_i_know_iv).performClick();
        draw.findViewById(R.id.select_brush_tv).performClick();
        // Brush option 2, class 1 and colour 5 are picked before the first stroke.
        pickItem(draw, R.id.draw_tuya_brush_option_hlv, 2);
        pickItem(draw, R.id.brush_classify_hlv, 1);
        pickItem(draw, R.id.draw_tuya_brush_color_option_hlv, 5);
        stroke(canvas, 40, 200);
        draw.findViewById(R.id.select_tietu_tv).performClick();
        pickItem(draw, R.id.tietu_classify_hlv, 2);
        pickItem(draw, R.id.draw_tuya_draw_pic_option_hlv, 3);
        stroke(canvas, 120, 260);
        draw.findViewById(R.id.tuya_rubber_iv).performClick();
        stroke(canvas, 60, 220);
        // Undoing the rubber stroke leaves the brush and sticker strokes: 2 saved draws.
        draw.findViewById(R.id.tuya_clear_last_iv).performClick();
        assertEquals(2, canvas.getSaveDrawSizes());

        draw.findViewById(R.id.select_color_tv).performClick();
        Activity text = openForResult(draw, TuyaInputTextActivity.class);
        ((EditText) text.findViewById(R.id.tuya_input_text_edittext)).setText("今天真开心");
        text.findViewById(R.id.font_label_tv).performClick();
        // Sending the text finishes that screen; its result sets the drawing screen to place the
        // text, as the toast says.
        text.findViewById(R.id.send_input_text_tv).performClick();
        returnResult(text, draw);
        assertEquals("触摸屏幕，直接将文字贴在画板上", ShadowToast.getTextOfLatestToast());
        // The touch places the text, a third saved draw.
        stroke(canvas, 100, 300);
        assertEquals(3, canvas.getSaveDrawSizes());

        draw.findViewById(R.id.select_tuya_house_tv).performClick();
        Activity house = openForResult(draw, TuyaHouseActivity.class);
        GridView backgrounds = ((PullToRefreshGridView) house.findViewById(R.id.tuya_house_pull_gv)).getRefreshableView();
        assertEquals(3, backgrounds.getAdapter().getCount());
        // Position 1 is the second background; confirming its dialog sends it back, and the
        // drawing screen then fetches bj_2.jpg.
        backgrounds.performItemClick(null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(house, draw);
        AppTestSupport.idleFor(1500);
        assertTrue(StubServer.requests().contains("GET cdn-a.example /bj_2.jpg"));
        assertTrue(canvas.isSetBgFromHouse());

        microphone();
        // 2600 ms of tone is long enough to keep, unlike the 1000 ms take in the mistakes test.
        recordVoice(draw, 2600);
        draw.findViewById(R.id.confirm_voice_tv).performClick();
        draw.findViewById(R.id.send_tuya_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 3000 ms leaves room for encoding, both uploads and the task update.
        AppTestSupport.idleFor(3000);

        // The record began with coinNum 10, so the send raised it to 30.
        assertEquals(30, record.getInt("coinNum"));
        byte[] picture = StubServer.storedFile(record.getString("imgUri"));
        // A JPEG file starts with the bytes FF D8.
        assertTrue((picture[0] & 0xFF) == 0xFF && (picture[1] & 0xFF) == 0xD8);
        byte[] voice = StubServer.storedFile(record.getString("voiceUri"));
        // The voice key is user id 0, an m, twelve digits and .mp3; the file must be over 2048
        // bytes and begin with an MPEG frame sync of eleven set bits.
        assertTrue(record.getString("voiceUri"), record.getString("voiceUri").matches("0_m_\\d{12}\\.mp3") && voice.length > 2048
                && (voice[0] & 0xFF) == 0xFF && (voice[1] & 0xE0) == 0xE0);
        // Returning the drawing result makes the task screen show the picture and the voice
        // marker.
        returnResult(draw, task);
        AppTestSupport.idleFor(1500);
        assertEquals(View.VISIBLE, task.findViewById(R.id.pic_rl).getVisibility());
        assertEquals(View.VISIBLE, task.findViewById(R.id.mark_voice_iv).getVisibility());
        assertTrue(AppTestSupport.fetched(record.getString("imgUri")));
    }

    @Test
    public void voiceNoteIsEncodedToRealMp3Frames() throws Exception {
        File pcm = File.createTempFile("voice", ".raw");
        File mp3 = File.createTempFile("voice", ".mp3");
        // Three seconds at 16 kHz gives 48000 samples of the same tone the microphone helper
        // gives.
        int samples = 16000 * 3;
        // DataOutputStream writes each short as two bytes, high byte first.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(pcm))) {
            for (int i = 0; i < samples; i++) {
                out.writeShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
            }
        }
        MP3Encoder encoder = new MP3Encoder();
        // Uses the drawing screen's own encoder settings, so the frame checks below test what the
        // app records with.
        encoder.initEncoder(DrawTuyaActivity.NUM_CHANNELS, DrawTuyaActivity.SAMPLE_RATE, DrawTuyaActivity.BITRATE,
                DrawTuyaActivity.MODE, DrawTuyaActivity.QUALITY);
        assertEquals(0, encoder.encodeFile(pcm.getPath(), mp3.getPath()));
        // A missing input file must give a nonzero code.
        assertTrue(encoder.encodeFile(pcm.getPath() + ".gone", mp3.getPath()) != 0);
        encoder.destroyEncoder();

        byte[] data = Files.readAllBytes(mp3.toPath());
        int frames = 0;
        // Walks the file frame by frame from offset 0; each pass checks one header and jumps by
        // that frame's length, so any stray byte between frames fails.
        for (int at = 0; at < data.length; frames++) {
            // MPEG-2 layer III, 8 kbps, 16 kHz, mono: sync word, 576 samples and 72 * 8000 / 16000 bytes a frame
            assertEquals(0xFFF3, ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF));
            // 0x18 keeps bitrate index 1 and sample rate index 2 in the top six bits, the 8 kbps
            // and 16 kHz named above.
            assertEquals(0x18, data[at + 2] & 0xFC);
            // The top two bits of the fourth byte set to 11 mean mono.
            assertEquals(0xC0, data[at + 3] & 0xC0);
            // 36 bytes plus the padding bit, bit 1 of the third header byte, so a padded frame is
            // 37.
            at += 36 + ((data[at + 2] >> 1) & 1);
        }
        // 48000 / 576 is 83.3, so at least 84 frames carry all samples, and up to 4 frames more
        // are allowed for the encoder's start and end.
        assertTrue(frames + " frames", frames * 576 >= samples && frames * 576 <= samples + 4 * 576);
    }

    /** Opens the community feed from the hub, with the position the hub's location fix saves. */
    private static HuMaQuanActivity feed() throws Exception {
        // The fixed position and city are what the hub's location fix reports; later screens read
        // the position it saves.
        LocationClient.setTestLocation(39.9, 116.4, "北京");
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idleFor(1500);
        hub.findViewById(R.id.huma_quan_iv).performClick();
        HuMaQuanActivity feed = Robolectric.buildActivity(HuMaQuanActivity.class, shadowOf(hub).getNextStartedActivity())
                .setup().get();
        AppTestSupport.idleFor(1500);
        return feed;
    }

    /** Scrolls a pull-to-refresh list to its start or end, drags it down (at the start) or up (at the end) and lets go. */
    private static void pull(PullToRefreshListView view, boolean down) throws Exception {
        // 20 scrolls of 200 px reach the end of each list these tests use, up for a pull down and
        // down for a pull up.
        for (int i = 0; i < 20; i++) {
            view.getRefreshableView().scrollListBy(down ? -200 : 200);
        }
        AppTestSupport.idleFor(100);
        // The drag starts at the view's centre.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 40 px drag 400 px in all, and the lift lands at the same 400 px.
            touch(view, MotionEvent.ACTION_MOVE, x, y + (down ? 40 : -40) * i);
        }
        touch(view, MotionEvent.ACTION_UP, x, y + (down ? 400 : -400));
        // Idles so the refresh or next-page request answers.
        AppTestSupport.idleFor(1500);
    }

    @Test
    public void feedPagesThroughPostsNewestFirst() throws Exception {
        HuMaQuanActivity feed = feed();
        PullToRefreshListView list = (PullToRefreshListView) feed.findViewById(R.id.pull_refresh_list);
        ListView rows = list.getRefreshableView();
        List<String> texts = AppTestSupport.rowTexts(rows);
        // The first page's rows show poster, area, title, time as month-day hour:minute, and the
        // counts.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("果果", "海淀区", "幼儿园的手工课", "03-24 16:30", "20", "1", "2")));
        // The first post sits at adapter position 1, the same position the later checks read.
        assertEquals("幼儿园的手工课", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.title_tv)).getText());
        assertEquals(4, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertTrue(AppTestSupport.fetched("u2.png"));

        // Pulling up loads page two, which adds one older post, 4 to 5; a second pull finds no
        // more and toasts instead.
        pull(list, false);
        assertEquals(5, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertTrue(AppTestSupport.rowTexts(rows).contains("周末去公园放风筝"));
        pull(list, false);
        assertEquals("已经最后一页啦", ShadowToast.getTextOfLatestToast());

        // A new post created now, its pictures and their tags each joined by <>.
        StubServer.collection("babyNews").put(new JSONObject().put("id", 505).put("userId", "7").put("title", "今天学会了跳绳")
                .put("content", "连续跳了十个，开心得不得了。").put("imgUri", "t1.png<>t2.png").put("imgTag", "一<>二")
                .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        // Pulling down reloads the first page, so the list is back to 4 rows with the new post
        // first and its time shown as just now.
        pull(list, true);
        assertEquals(4, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals("今天学会了跳绳", ((TextView) first.findViewById(R.id.title_tv)).getText());
        assertEquals("刚刚", ((TextView) first.findViewById(R.id.time_tv)).getText());
    }

    /** Picks a picture from the album on the post screen and answers the crop screen with a stored picture. */
    private static void pickPostPhoto(Activity post, String picture) throws Exception {
        // The pick button starts the album picker for a result; the crop step that follows asks
        // for its own output.
        post.findViewById(R.id.pick_pic_iv).performClick();
        ShadowActivity shadow = shadowOf(post);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The album file is a copy of a picture the stub server holds, kept in the screen's cache
        // folder.
        File album = new File(post.getCacheDir(), "album-" + picture);
        Files.write(album.toPath(), StubServer.storedFile(picture));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop request names its output Uri; the same bytes are written there and that Uri is
        // handed back.
        Uri output = crop.intent.getParcelableExtra("output");
        Files.write(new File(output.getPath()).toPath(), StubServer.storedFile(picture));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("output", output));
        // Lets the screen add the picture's row before the next pick or caption.
        AppTestSupport.idleFor(1000);
    }

    private static void caption(Activity post, int index, String text) {
        // Each picked picture adds a child to this layout in pick order, holding its own caption
        // field.
        ViewGroup pictures = (ViewGroup) post.findViewById(R.id.multi_upload_pic_ll);
        ((EditText) pictures.getChildAt(index).findViewById(R.id.input_miaoshu_et)).setText(text);
    }

    @Test
    public void publishAPostWithPhotosAndAPlaceShowsItFirst() throws Exception {
        HuMaQuanActivity feed = feed();
        // The send icon starts the post screen for a result, with the hub's city as its place.
        feed.findViewById(R.id.send_iv).performClick();
        FaBaoLiaoActivity post = openForResult(feed, FaBaoLiaoActivity.class);
        assertEquals("北京", ((TextView) post.findViewById(R.id.location_tv)).getText());

        post.findViewById(R.id.location_tv).performClick();
        FaBaoLiaoLocListActivity places = openForResult(post, FaBaoLiaoLocListActivity.class);
        ListView placeRows = ((PullToRefreshListView) places.findViewById(R.id.follow_pull_refresh_list)).getRefreshableView();
        // Rows alternate place name and street, near the saved position.
        assertEquals(Arrays.asList("阳光幼儿园", "东城区和平街1号", "儿童乐园", "东城区和平街8号"), AppTestSupport.rowTexts(placeRows));
        ((EditText) places.findViewById(R.id.my_location_et)).setText("阳光");
        AppTestSupport.idleFor(1500);
        assertEquals(Arrays.asList("阳光", "阳光幼儿园", "北京市东城区", "阳光海岸公园", "深圳市南山区"), AppTestSupport.rowTexts(placeRows));
        assertTrue("the position and words go to the map over HTTPS", !StubServer.plainRequests().toString().contains("api.map.baidu.com"));
        // Header count plus 1 skips the typed-words row and picks the first place found.
        placeRows.performItemClick(null, placeRows.getHeaderViewsCount() + 1, 0);
        returnResult(places, post);
        assertEquals("阳光幼儿园", ((TextView) post.findViewById(R.id.location_tv)).getText());

        ((EditText) post.findViewById(R.id.input_biaoti_et)).setText("一起去看小兔子");
        ((EditText) post.findViewById(R.id.input_content_et)).setText("幼儿园里新来了两只小白兔，孩子们都很喜欢。");
        // Two pictures are picked, and each row then gets its caption.
        pickPostPhoto(post, "v2.png");
        pickPostPhoto(post, "c3.png");
        caption(post, 0, "白兔");
        caption(post, 1, "喂菜叶");
        post.findViewById(R.id.send_baoliao_bt).performClick();
        // The send asks for confirmation before anything is uploaded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(3000);

        // The newest post is the last stored row of the collection.
        JSONObject stored = StubServer.collection("babyNews").getJSONObject(StubServer.collection("babyNews").length() - 1);
        assertEquals("一起去看小兔子", stored.getString("title"));
        // Captions are joined with <> in picture order.
        assertEquals("白兔<>喂菜叶", stored.getString("imgTag"));
        assertEquals("阳光幼儿园", stored.getString("address"));
        // 39.903, not the 39.9 set for the location fix, is what the stored post holds.
        assertEquals("39.903", stored.getString("lat"));
        String[] keys = stored.getString("imgUri").split("<>");
        // The first picture's key is user 0, s, picture number 1, twelve digits and .jpg.
        assertTrue(keys[0], keys[0].matches("0_s_1_\\d{12}\\.jpg"));
        // The second uploaded file holds the same bytes as the c3.png picked.
        assertTrue(Arrays.equals(StubServer.storedFile("c3.png"), StubServer.storedFile(keys[1])));
        // Returning the post screen's result refreshes the feed, with the new post in the first
        // row and its place shown.
        returnResult(post, feed);
        AppTestSupport.idleFor(1500);
        ListView rows = ((PullToRefreshListView) feed.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals("一起去看小兔子", ((TextView) first.findViewById(R.id.title_tv)).getText());
        assertEquals("阳光幼儿园", ((TextView) first.findViewById(R.id.owner_location_tv)).getText());
    }

    /** The stored rows of a collection whose field has the value. */
    private static List<JSONObject> rows(String collection, String field, String value) throws Exception {
        // Collects every match in stored order; optString gives an empty string for a missing
        // field, so a value of "" would match rows that lack it.
        List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        for (int i = 0; i < StubServer.collection(collection).length(); i++) {
            JSONObject row = StubServer.collection(collection).getJSONObject(i);
            if (value.equals(row.optString(field))) {
                found.add(row);
            }
        }
        return found;
    }

    @Test
    public void postDetailCountsTheViewTakesOneLikeAReportAndComments() throws Exception {
        HuMaQuanActivity feed = feed();
        ((PullToRefreshListView) feed.findViewById(R.id.pull_refresh_list)).getRefreshableView().performItemClick(null, 1, 0);
        ActivityController<BaoLiaoDetailActivity> screen = Robolectric.buildActivity(BaoLiaoDetailActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup();
        BaoLiaoDetailActivity detail = screen.get();
        AppTestSupport.idleFor(1500);
        List<String> texts = AppTestSupport.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("果果", "幼儿园的手工课", "2016-03-24 16:30", "1", "材料",
                "做了一只纸青蛙，回家一直在跳。", "青蛙", "跳起来", "2条评论", "谢谢，下次教你做", "豆豆", "青蛙好可爱")));
        // The stored click count reads 21 once the detail has loaded.
        assertEquals(21, rows("babyNews", "id", "504").get(0).getInt("clickNum"));
        ViewGroup comments = (ViewGroup) detail.findViewById(R.id.multi_comments_ll);
        // Only the first comment shows a reply icon; the second hides it.
        assertEquals(View.VISIBLE, comments.getChildAt(0).findViewById(R.id.reply_iv).getVisibility());
        assertEquals(View.GONE, comments.getChildAt(1).findViewById(R.id.reply_iv).getVisibility());

        TextView likes = (TextView) detail.findViewById(R.id.zan_tv);
        // The first like succeeds; a second tap by the same user is refused, and the count and the
        // stored likes stay at 2.
        likes.performClick();
        AppTestSupport.idleFor(1000);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        likes.performClick();
        AppTestSupport.idleFor(1000);
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals("2", likes.getText().toString());
        assertEquals(2, rows("babyNewsLikes", "newsId", "504").size());
        // The report is stored under the signed-in user id "0".
        detail.findViewById(R.id.jubao_iv).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals("0", rows("babyNewsReports", "newsId", "504").get(0).getString("userId"));

        // The comment icon shows the input; publishing puts the new comment at the top and raises
        // the count to 3.
        detail.findViewById(R.id.pinglun_iv).performClick();
        ((EditText) detail.findViewById(R.id.input_pinglun_et)).setText("我们也要做一只");
        detail.findViewById(R.id.fabu_iv).performClick();
        AppTestSupport.idleFor(1500);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3条评论", ((TextView) detail.findViewById(R.id.comment_size_tv)).getText().toString());
        assertEquals("我们也要做一只", ((TextView) comments.getChildAt(0).findViewById(R.id.comments_tv)).getText().toString());

        detail.findViewById(R.id.share_iv).performClick();
        // The share tap starts a chooser; the text to share is in the intent it wraps.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.URL + "appShare/babyNews?from=m&i=0&id=504"));

        // Changing the stored like's userId lets the same user like again.
        rows("babyNewsLikes", "userId", "0").get(0).put("userId", "9");
        likes.performClick();
        // The screen is torn down before the like's reply arrives; the idle then delivers it, and
        // the stored like must stand.
        screen.pause().stop().destroy();
        AppTestSupport.idleFor(1000);
        assertEquals("a like whose reply comes after leaving is kept", 3, rows("babyNewsLikes", "newsId", "504").size());
    }

    @Test
    public void mistakesShowTheMessageAndSendNothing() throws Exception {
        HuMaQuanActivity feed = feed();
        feed.findViewById(R.id.send_iv).performClick();
        FaBaoLiaoActivity post = openForResult(feed, FaBaoLiaoActivity.class);
        View send = post.findViewById(R.id.send_baoliao_bt);
        ((EditText) post.findViewById(R.id.input_biaoti_et)).setText("去公园玩");
        send.performClick();
        assertEquals("标题至少填写5个字", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.input_biaoti_et)).setText("去公园玩滑梯");
        ((EditText) post.findViewById(R.id.input_content_et)).setText("滑梯很高一点不怕呀");
        send.performClick();
        assertEquals("内容至少填写10个字", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.input_content_et)).setText("滑梯很高，宝宝一点也不怕。");
        // One picture fails the two-picture minimum; with a second picture and only the first
        // captioned, the caption check fails.
        pickPostPhoto(post, "v1.png");
        send.performClick();
        assertEquals("至少上传两张图片", ShadowToast.getTextOfLatestToast());
        pickPostPhoto(post, "v2.png");
        caption(post, 0, "滑梯");
        send.performClick();
        assertEquals("图片描述不能为空", ShadowToast.getTextOfLatestToast());

        // The drawing screen is opened straight from an intent with taskId 1 and today's dateId,
        // without the task screen.
        Intent intent = new Intent(feed, DrawTuyaActivity.class).putExtra("taskId", "1")
                .putExtra("dateId", new SimpleDateFormat("yyMMdd").format(new Date()));
        ActivityController<DrawTuyaActivity> drawing = Robolectric.buildActivity(DrawTuyaActivity.class, intent).setup();
        DrawTuyaActivity draw = drawing.get();
        draw.findViewById(R.id.guide_1_i_know_iv).performClick();
        // Dismissed so no picture is picked; sending the empty canvas then only toasts.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        draw.findViewById(R.id.send_tuya_tv).performClick();
        assertEquals("随便涂两笔写下心情吧", ShadowToast.getTextOfLatestToast());
        microphone();
        // Moving the app folder away makes the recorder fail to write its raw file, and the toast
        // names that file; the folder is moved back before the next take.
        File voices = new File(Constants.SaveAppFilePath);
        File away = new File(voices.getPath() + ".away");
        assertTrue(voices.renameTo(away));
        recordVoice(draw, 500);
        assertTrue("the write error shows", ShadowToast.getTextOfLatestToast().contains(".raw"));
        assertTrue(away.renameTo(voices));
        // 1000 ms is too short to keep; 2600 ms opens the send-voice panel, and cancelling hides
        // it and leaves no mp3 in the folder.
        recordVoice(draw, 1000);
        assertEquals("录音太短啦", ShadowToast.getTextOfLatestToast());
        recordVoice(draw, 2600);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.rl_send_voice_dialog_rl).getVisibility());
        draw.findViewById(R.id.cancel_voice_tv).performClick();
        assertEquals(View.GONE, draw.findViewById(R.id.rl_send_voice_dialog_rl).getVisibility());
        assertEquals(0, new File(Constants.SaveAppFilePath).list((dir, name) -> name.endsWith(".mp3")).length);
        // No upload, token, post or task request went out for any of the mistakes above.
        for (String request : StubServer.requests()) {
            assertTrue(request, !request.contains("upload.qiniu.com") && !request.contains("/appBabyNews/add")
                    && !request.contains("/appBaby/taskInfo") && !request.contains("/appInit/uploadToken"));
        }

        // Leaving the screen while the microphone is held stops the countdown, which would
        // otherwise stop the released recorder seconds later.
        touch(draw.findViewById(R.id.qiandao_voice_iv), MotionEvent.ACTION_DOWN, 5, 5);
        AppTestSupport.idleFor(500);
        drawing.pause().stop().destroy();
        // Advances the main looper 12 seconds past the teardown, so any delayed callback still
        // posted runs here, inside the test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(12));
    }
}
