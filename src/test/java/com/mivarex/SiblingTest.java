/*
 * Robolectric tests drive the com.ixrerix screens (hub, task, share card, student card, calendar,
 * profile and about) against StubServer. They check both the texts on screen and the rows the app
 * writes into the server's collections. Each test seeds rows with record, or edits existing ones,
 * before building its first activity, because the screens load their data when created. A screen
 * is reached by tapping a view and building whatever Intent the tap started, since Robolectric
 * only records started activities. AppTestSupport.idleFor gives background requests and image
 * loads time to answer before assertions read the views.
 */
package com.mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.baidu.location.LocationClient;
import com.ixrerix.calendar.TaskCalendarActivity;
import com.ixrerix.calendar.TaskListByDayActivity;
import com.ixrerix.login.FinishZiliaoActivity;
import com.ixrerix.main.DoTaskActivity;
import com.ixrerix.main.MainActivity;
import com.ixrerix.main.ShareTaskActivity;
import com.ixrerix.main.XueJiKaActivity;
import com.ixrerix.quan.HuMaQuanActivity;
import com.ixrerix.setting.AboutActivity;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** The sibling app com.ixrerix: its hub, tasks, cards, calendar, profile and about, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SiblingTest {

    /**
     * Date id in the yyMMdd form used by task records: two-digit year, month and day, six digits
     * in all, computed once when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyMMdd").format(new Date());

    @Before
    public void setUp() throws Exception {
        // Called before every test, so each test starts from whatever state StubServer.start sets
        // up.
        StubServer.start();
        // Both image caches are cleared so pictures are requested again in each test instead of
        // coming from an earlier test's cache.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // Every media source reports a duration of 1000 ms and no preparation delay, so
        // MediaPlayer calls made by the screens complete under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Adds a finished task of the baby the app sends ("0") to the store. */
    private static void record(String taskId, String dateId, int coins, String imgUri) throws Exception {
        // The id is the collection's current length plus 550, which keeps ids distinct across
        // calls in one test; num is fixed at 30 for every seeded task.
        StubServer.collection("taskRecords").put(new JSONObject().put("id", StubServer.collection("taskRecords").length() + 550)
                .put("userId", "0").put("taskId", taskId).put("dateId", dateId).put("num", 30).put("coinNum", coins)
                .put("imgUri", imgUri));
    }

    /** The last row of a collection whose field has the value, or null. */
    private static JSONObject row(String collection, String field, String value) throws Exception {
        // Stays null when no row matches; the loop does not stop at the first match, so the last
        // matching row wins.
        JSONObject found = null;
        for (int i = 0; i < StubServer.collection(collection).length(); i++) {
            JSONObject row = StubServer.collection(collection).getJSONObject(i);
            found = value.equals(row.optString(field)) ? row : found;
        }
        return found;
    }

    private static MainActivity hub() throws Exception {
        // setup runs create, start and resume; the 1500 ms idle lets the hub's requests and images
        // answer before callers read its views.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idleFor(1500);
        return hub;
    }

    private static List<String> texts(Activity activity) {
        return AppTestSupport.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Taps a view and opens the screen it started, as Android would. */
    private static Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        // Robolectric records the Intent instead of launching it, so the target class is read from
        // its component and built with that same Intent, which carries the extras to the new
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        AppTestSupport.idleFor(1500);
        return activity;
    }

    /**
     * Like open, but it only returns the class the tap would start; each call takes the next
     * recorded Intent, so checks must follow the order of the taps.
     */
    private static Class<?> started(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hubShowsTodaysTasksAndReportsTheStart() throws Exception {
        record("1", TODAY, 10, "");
        // The fixed test location is what the start report and the stored longitude are checked
        // against below.
        LocationClient.setTestLocation(39.9, 116.4, "北京");
        MainActivity hub = hub();

        List<String> texts = texts(hub);
        // The one record seeded for task 1 today is what makes the hub report one finished item.
        assertTrue(texts.toString(), texts.contains("豆豆") && texts.contains("已完成1项"));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.task1_done_iv).getVisibility());
        // INVISIBLE keeps the mark's space in the layout, while GONE on the fifth slot removes
        // that slot entirely.
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.task2_done_iv).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.task4_rl).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.task5_rl).getVisibility());
        assertTrue(AppTestSupport.fetched("u2.png"));
        // The start report carries the test latitude and app type "3", and the longitude is kept
        // in SharedPrefer as text, hence the comparison with the string "116.4".
        JSONObject startup = StubServer.collection("startups").getJSONObject(0);
        assertEquals(39.9, startup.getDouble("lat"), 1e-9);
        assertEquals("3", startup.getString("appType"));
        assertEquals("116.4", SharedPrefer.getLongitude());

        assertEquals(XueJiKaActivity.class, started(hub, R.id.owner_head_iv));
        assertEquals(AboutActivity.class, started(hub, R.id.title_iv));
        assertEquals(TaskCalendarActivity.class, started(hub, R.id.calendar_iv));
        assertEquals(HuMaQuanActivity.class, started(hub, R.id.huma_quan_iv));
        hub.findViewById(R.id.task2_iv).performClick();
        // The second task slot starts its screen with taskId "7" as an extra, so slot order is not
        // task id order.
        assertEquals("7", shadowOf(hub).getNextStartedActivity().getStringExtra("taskId"));
    }

    @Test
    public void doATaskOnTheClockEarnsItsCoins() throws Exception {
        // initTime is lowered to 2 before the hub loads, so the countdown started by start_task_iv
        // ends within the 4000 ms idle below; the saved record then shows num 2.
        StubServer.collection("babyTasks").getJSONObject(0).put("initTime", 2);
        MainActivity hub = hub();
        Activity task = open(hub, R.id.task1_iv);
        assertTrue(task instanceof DoTaskActivity);
        List<String> texts = texts(task);
        assertTrue(texts.toString(), texts.contains("垃圾收集") && texts.contains("今天还有1次任务")
                && texts.contains("每次奖励10个金币") && texts.contains("任务说明：把地上的垃圾捡起来放进垃圾桶"));

        task.findViewById(R.id.start_task_iv).performClick();
        AppTestSupport.idleFor(4000);
        JSONObject done = row("taskRecords", "dateId", TODAY);
        assertEquals(2, done.getInt("num"));
        assertEquals(10, done.getInt("coinNum"));
        texts = texts(task);
        assertTrue(texts.toString(), texts.contains("已获得10个金币") && texts.contains("今天还有0次任务"));

        // A fresh hub is built because the first one read its task state only when it was created.
        hub = hub();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.task1_done_iv).getVisibility());
        assertTrue(texts(hub).contains("已完成1项"));
    }

    @Test
    public void shareTheResultCardUploadsItAndSharesItsLink() throws Exception {
        // The record carries a picture key, which gives the result card an image to draw.
        record("1", TODAY, 10, "v1.png");
        Activity task = open(hub(), R.id.task1_iv);
        Activity card = open(task, R.id.share_iv);
        assertTrue(card instanceof ShareTaskActivity);
        List<String> texts = texts(card);
        assertTrue(texts.toString(), texts.contains("豆豆同学") && texts.contains("【小班】")
                && texts.contains("完成科目：垃圾收集") && texts.contains("奖励金币：10个"));
        // The idle lets the card render, upload itself and start the share chooser.
        AppTestSupport.idleFor(1500);

        // The chooser wraps the real share Intent in EXTRA_INTENT; the text ends with the storage
        // key of the uploaded card after "uri=".
        Intent chooser = shadowOf(card).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("豆豆同学\t垃圾收集成绩卡\n宝贝养成好习惯，快乐家务一起记！\n"
                + Constants.URL + "appShare/baby?from=a&userId=0&uri=0_s_"));
        byte[] jpeg = StubServer.storedFile(text.substring(text.indexOf("uri=") + 4));
        // The stored bytes must be larger than 100 and begin with the JPEG start-of-image marker
        // 0xFF 0xD8.
        assertTrue(jpeg.length > 100 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);

        // A card destroyed right after setup must not upload, so the upload count is taken before
        // and compared after.
        int uploads = uploads();
        task.findViewById(R.id.share_iv).performClick();
        Robolectric.buildActivity(ShareTaskActivity.class, shadowOf(task).getNextStartedActivity())
                .setup().pause().stop().destroy();
        AppTestSupport.idleFor(1500);
        assertEquals("a card left at once shares nothing", uploads, uploads());
        Dialog shared = ShadowDialog.getLatestDialog();
        task.findViewById(R.id.share_iv).performClick();
        Activity left = Robolectric.buildActivity(ShareTaskActivity.class, shadowOf(task).getNextStartedActivity())
                .setup().get();
        // Main-looper tasks run one at a time until a new dialog replaces the earlier card's, so
        // the sharing dialog is caught while still showing.
        while (ShadowDialog.getLatestDialog() == shared) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog sharing = ShadowDialog.getLatestDialog();
        assertTrue(sharing.isShowing());
        // onDestroy is called directly, with no pause or stop before it, and must still dismiss
        // the dialog.
        ReflectionHelpers.callInstanceMethod(left, "onDestroy");
        assertFalse("the dialog goes with the card", sharing.isShowing());
        AppTestSupport.idleFor(1500);
    }

    private static int uploads() {
        int uploads = 0;
        for (String request : StubServer.requests()) {
            // Counts recorded requests whose line starts with a POST to the upload host.
            uploads += request.startsWith("POST upload.qiniu.com") ? 1 : 0;
        }
        return uploads;
    }

    /** Taps a picture view, picks a picture from the album and answers the crop screen, as a device would. */
    private static void pickPicture(Activity activity, int viewId) throws Exception {
        activity.findViewById(viewId).performClick();
        // Item 0 of the picture dialog is the album; answerAlbumAndCrop then answers the result
        // the activity waits for, and 2500 ms lets the upload finish.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppTestSupport.answerAlbumAndCrop(activity);
        AppTestSupport.idleFor(2500);
    }

    /** Types a name in the card's name dialog and confirms it. */
    private static void rename(Activity card, String name) throws Exception {
        card.findViewById(R.id.name_tv).performClick();
        // The name dialog is the latest alert; the positive button submits what was typed into
        // input_name_et.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_name_et)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(1000);
    }

    @Test
    public void studentCardShowsTheBabyAndChangesNameAndPicture() throws Exception {
        Activity card = open(hub(), R.id.owner_head_iv);
        List<String> texts = texts(card);
        // Day counts come from daysSince on the baby's start day, which counts the first day; the
        // unfinished figure is that total minus the two completed days.
        assertTrue(texts.toString(), texts.contains("姓名：豆豆") && texts.contains("性别：男\n生日：2013-05-01\n当前级别：小班")
                && texts.contains("作业记录：完成2天\t\t\t未完成" + (daysSince("2016-03-01") - 2) + "天")
                && texts.contains("宝贝校龄：" + daysSince("2016-03-01") + "天") && texts.contains("自己刷牙"));

        rename(card, "乐乐");
        assertTrue(texts(card).contains("姓名：乐乐"));
        pickPicture(card, R.id.head_iv);
        // The new head picture is stored under a key made of the user id and _b_, ending in .jpg,
        // and its bytes must equal the stored t1.png file.
        String key = row("babies", "userId", "0").getString("babyUri");
        assertTrue(key, key.startsWith("0_b_") && key.endsWith(".jpg"));
        assertTrue(Arrays.equals(StubServer.storedFile("t1.png"), StubServer.storedFile(key)));

        // The hub is rebuilt to show that the new name and picture key reach it through the
        // server.
        MainActivity hub = hub();
        assertTrue(texts(hub).contains("乐乐"));
        assertTrue(AppTestSupport.fetched(key));
    }

    @Test
    public void calendarShowsTheMonthsCoinsAndOpensADay() throws Exception {
        record("1", TODAY, 10, "");
        record("8", TODAY, 5, "v2.png");
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Last month's record is placed on day 15, so it appears only after paging back.
        record("19", new SimpleDateFormat("yyMM").format(lastMonth.getTime()) + "15", 20, "");
        Activity calendar = open(hub(), R.id.calendar_iv);
        assertTrue(texts(calendar).toString(), texts(calendar).contains("金币70个"));

        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        View root = calendar.getWindow().getDecorView();
        // Taps day 1, or day 2 when today is the 1st, so the cell is never today's; a day with no
        // record only shows a toast.
        AppTestSupport.findText(root, today == 1 ? "2" : "1").performClick();
        assertEquals("当天无记录", ShadowToast.getTextOfLatestToast());
        calendar.findViewById(R.id.last_month_iv).performClick();
        AppTestSupport.idleFor(1000);
        // Cells read day, newline, coins, so last month's day 15 shows its 20 coins.
        assertNotNull(AppTestSupport.findText(root, "15\n20金币"));
        calendar.findViewById(R.id.next_month_iv).performClick();
        AppTestSupport.idleFor(1000);
        // Today's cell sums the two records seeded for today, 10 + 5 = 15.
        AppTestSupport.findText(root, today + "\n15金币").performClick();
        Intent intent = shadowOf(calendar).getNextStartedActivity();
        Activity day = Robolectric.buildActivity(TaskListByDayActivity.class, intent).setup().get();
        AppTestSupport.idleFor(1500);

        List<String> texts = texts(day);
        assertTrue(texts.toString(), texts.contains("当日已获：15个金币") && texts.contains("垃圾收集\n10个")
                && texts.contains("饭前洗手\n5个"));
        // The grid rows list each task done that day with its count of completions.
        texts = AppTestSupport.rowTexts((GridView) day.findViewById(R.id.task_list_gv));
        assertTrue(texts.toString(), texts.contains("饭前洗手") && texts.contains("完成次数：1次"));
        assertTrue(AppTestSupport.fetched("v2.png"));
    }

    @Test
    public void babyProfileIsSavedAndOpensTheHub() throws Exception {
        Activity profile = Robolectric.buildActivity(FinishZiliaoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinishZiliaoActivity.class)).setup().get();
        ((EditText) profile.findViewById(R.id.owner_name_et)).setText("小米");
        profile.findViewById(R.id.owner_xingbie_tv).performClick();
        // Item 1 of the gender dialog is saved as gender 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        profile.findViewById(R.id.owner_birthday_tv).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 is saved as the sixth month in the birthday
        // string.
        birthday.updateDate(2014, 5, 1);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The two pictures become babyUri (0_b_) and photoUri (0_h_) on the saved baby row.
        pickPicture(profile, R.id.upload_pic1_iv);
        pickPicture(profile, R.id.upload_pic2_iv);
        profile.findViewById(R.id.go_main_bt).performClick();
        // The wait covers the save request and the start of the hub.
        AppTestSupport.idleFor(3000);

        JSONObject baby = row("babies", "userId", "0");
        assertEquals("小米", baby.getString("nickName"));
        assertEquals(2, baby.getInt("gender"));
        assertEquals("2014-06-01", baby.getString("birthday"));
        assertTrue(baby.getString("babyUri").startsWith("0_b_") && baby.getString("photoUri").startsWith("0_h_"));
        assertNotNull(StubServer.storedFile(baby.getString("photoUri")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("小米今年"));
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(texts(hub()).contains("小米"));
    }

    @Test
    public void aboutShowsTheVersionAndCopiesTheQqNumber() throws Exception {
        Activity about = open(hub(), R.id.title_iv);
        assertTrue(texts(about).toString(), texts(about).contains("v4.1.1"));
        // Tapping the group number copies it to the clipboard as plain text.
        about.findViewById(R.id.qq_group_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void mistakesShowTheMessageAndSendNothing() throws Exception {
        Activity card = open(hub(), R.id.owner_head_iv);
        // A blank name is rejected with a toast; a four-character name is saved, a five-character
        // one is rejected, and the stored nickname stays the four-character one.
        rename(card, " ");
        assertEquals("修改失败，昵称不能为空", ShadowToast.getTextOfLatestToast());
        rename(card, "小豆豆呀");
        rename(card, "小豆豆豆呀");
        assertEquals("修改失败，昵称最大长度为4", ShadowToast.getTextOfLatestToast());
        assertEquals("小豆豆呀", row("babies", "userId", "0").getString("nickName"));

        MainActivity hub = hub();
        hub.findViewById(R.id.task1_iv).performClick();
        // The controller is kept so the task screen can be destroyed at the end, stopping its
        // countdown.
        ActivityController<DoTaskActivity> controller = Robolectric.buildActivity(DoTaskActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        Activity task = controller.get();
        AppTestSupport.idleFor(1500);
        task.findViewById(R.id.start_task_iv).performClick();
        AppTestSupport.idleFor(1500);
        // A second tap while the countdown runs only shows the toast, and no finish request may
        // reach the server.
        task.findViewById(R.id.start_task_iv).performClick();
        assertEquals("宝贝！别着急，继续加油耶！", ShadowToast.getTextOfLatestToast());
        for (String request : StubServer.requests()) {
            assertTrue(request, !request.endsWith("/appBaby/finish"));
        }
        controller.pause().stop().destroy();
    }

    private static long daysSince(String date) throws Exception {
        // Whole days since local midnight of the date, truncated, plus one so the start day
        // counts; a date one and a half days back gives 1 + 1 = 2.
        return (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime()) / (24L * 3600 * 1000) + 1;
    }
}
