/*
 * Drives the app's exam-video flows end to end under Robolectric against StubServer: tap views,
 * feed recorder results back, then check both the screens and the stored collections. next turns
 * the last started Intent into a live activity, so each test walks from screen to screen. click
 * and record idle the main looper so that server replies land before any assertion. lasts
 * registers clip durations with ShadowMediaMetadataRetriever, because the app judges length from
 * the metadata. Recorder requests are taken only by record, through
 * getNextStartedActivityForResult, so next has to skip them.
 */
package com.mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duanqu.qupai.stub.RecorderStubActivity;
import com.sina.sinavideo.sdk.VDVideoView;
import com.mivarex.activity.InterViewActivity;
import com.mivarex.fragment.AnalogyExamFragment;
import com.mivarex.activity.MainActivity;
import com.mivarex.activity.SelectTeacherActivity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.activity.pay.InterviewOrderActivity;
import com.mivarex.activity.pay.TeacherCommentOrderActivity;
import com.mivarex.activity.pay.TeacherCommentedOrderActivity;
import com.mivarex.activity.video.ChooseExamActivity;
import com.mivarex.activity.video.FaBuVideoActivity;
import com.mivarex.activity.video.UserVideoCommentActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.activity.video.UploadTeacherVideoActivity;
import com.mivarex.activity.video.VideoDetailScheduleActivity;
import com.mivarex.activity.video.VideoTeacherCallbackActivity;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.view.RefreshLayout;
import com.teltaro.utils.FileUtils;

import org.json.JSONObject;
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

import stubserver.StubServer;

/** Mock-exam videos: publishing, choosing a teacher, my videos, teachers' reviews, ratings and watching. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    /** Opens the screen that an activity started last (the recorder aside), as Android would. */
    private static Activity next(Activity from) throws Exception {
        Intent intent;
        // Each getNextStartedActivity call takes one Intent off the shadow's queue, so recorder
        // Intents are dropped until another one, or null, comes up.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent().getClassName().equals(RecorderStubActivity.class.getName()));
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // setup() runs create, start, resume and visible, so the screen has views and has begun
        // loading; the 1500 ms idle lets its stub-server callbacks arrive.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        AppTestSupport.idleFor(1500);
        return activity;
    }

    /**
     * Idling after the click lets any request or screen change the click started finish before the
     * caller asserts.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        AppTestSupport.idleFor(1500);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the cell of a grid or list whose adapter binds the click to a view inside the row. */
    private static void tapCell(AdapterView<?> grid, int position, int id) {
        // Passing a null convertView makes the adapter build a fresh row, with the click listeners
        // it binds inside getView; the row is not attached to the grid, so only those bound
        // listeners run, not the AdapterView's item click.
        grid.getAdapter().getView(position, null, grid).findViewById(id).performClick();
    }

    /**
     * Lets the recorder stand-in that the activity started record a clip of this length and hands
     * its result back: the clip's metadata says how long it lasts.
     */
    private static void record(Activity activity, int seconds) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecorderStubActivity.class.getName(), request.intent.getComponent().getClassName());
        // Only create() is run, because the stub sets its result Intent there; the bundle inside
        // carries the path the clip was written to.
        Activity recorder = Robolectric.buildActivity(RecorderStubActivity.class, request.intent).create().get();
        Intent result = shadowOf(recorder).getResultIntent();
        Bundle clip = result.getBundleExtra(RecorderStubActivity.RESULT_KEY);
        // The duration must be registered before receiveResult, because the app reads the clip's
        // length while handling the result; 181 seconds becomes the metadata string "181000".
        lasts(new File(clip.getString(RecorderStubActivity.XTRA_PATH)), seconds);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        AppTestSupport.idleFor(300);
    }

    /** The clip (or every clip the app keeps in this folder) lasts this long. */
    private static void lasts(File clip, int seconds) {
        // A directory path registers every file listed in it, so a folder of finished clips all
        // report the same length.
        for (File file : clip.isDirectory() ? clip.listFiles() : new File[]{clip}) {
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        }
    }

    /** Starts the app on a device whose storage is mounted, where the start keeps the categories in log.txt. */
    private static MainActivity start() throws Exception {
        return AppTestSupport.startApp();
    }

    private static JSONObject newest(String collection) throws Exception {
        // The last element of the JSON array is the most recently stored object in that
        // collection.
        return StubServer.collection(collection).getJSONObject(StubServer.collection(collection).length() - 1);
    }

    @Test
    public void publishAMockExamVideoAfterLoggingInAndChooseATeacher() throws Exception {
        MainActivity main = start();
        click(main, R.id.tab_post_icon);
        Activity choose = next(main);
        assertTrue(choose instanceof ChooseExamActivity);
        // These grid choices are what the stored exam's kaoChangId and kaoName are checked against
        // later; cell positions must stay inside each adapter's count.
        tapCell((GridView) choose.findViewById(R.id.gv_class), 1, R.id.text);
        tapCell((GridView) choose.findViewById(R.id.gv_exam_room), 0, R.id.text);
        tapCell((GridView) choose.findViewById(R.id.gv_school_name), 0, R.id.text);
        click(choose, R.id.uploadVideo);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_ok).performClick();
        // A 5-second clip is refused with the minimum-length toast, and no publish screen starts;
        // the 181-second clip then passes and opens FaBuVideoActivity.
        record(choose, 5);
        assertEquals("发布作品不能少于10秒钟哦", ShadowToast.getTextOfLatestToast());
        record(choose, 181);

        Activity publish = next(choose);
        assertTrue(publish instanceof FaBuVideoActivity);
        // The publish screen reads the finished-video location, not the recorder's file, so
        // durations are registered there too.
        lasts(FileUtils.getDoneVideoPath(), 181);
        type(publish, R.id.edit_title, "钢琴考级练习");
        click(publish, R.id.btn_release);
        // Confirming the release with no one logged in leads to LoginActivity rather than an
        // upload.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Activity login = next(publish);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.username, "13800000200");
        type(login, R.id.password, "123456");
        click(login, R.id.tv_login);

        MainActivity again = (MainActivity) next(login);
        // After login, MainActivity asks in an alert whether to resume the interrupted publish;
        // its positive button reopens FaBuVideoActivity, which must be given durations and a title
        // again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(300);
        Activity resumed = next(again);
        assertTrue(resumed.getClass().getName(), resumed instanceof FaBuVideoActivity);
        lasts(FileUtils.getDoneVideoPath(), 181);
        type(resumed, R.id.edit_title, "钢琴考级练习");
        // Picks a row of the photo list as the cover; videoImg is later checked as a file the stub
        // stored.
        tapCell((ListView) resumed.findViewById(R.id.list_photo), 2, R.id.image_photo);
        click(resumed, R.id.btn_release);
        // The longer idle covers uploading both the video and the image before the exam record is
        // created.
        AppTestSupport.idleFor(3000);

        JSONObject video = newest("exams");
        assertEquals("钢琴考级练习", video.getString("title"));
        assertEquals(200, video.getInt("userId"));
        assertEquals(2, video.getInt("kaoChangId"));
        assertEquals("中央音乐学院", video.getString("kaoName"));
        // num holds the clip length in seconds, taken from the 181000 ms metadata.
        assertEquals(181, video.getInt("num"));
        assertNotNull(StubServer.storedFile(video.getString("videoUri")));
        assertNotNull(StubServer.storedFile(video.getString("videoImg")));

        Activity select = next(resumed);
        assertTrue(select instanceof SelectTeacherActivity);
        ListView teachers = (ListView) select.findViewById(R.id.list_teacher);
        String texts = AppTestSupport.rowTexts(teachers).toString();
        assertTrue(texts, texts.contains("王建国") && texts.contains("陈明"));
        // Row 1 is a teacher who is not online, so only a toast appears; row 0 starts
        // InterviewOrderActivity with that teacher's id and price and the new videoId.
        teachers.performItemClick(null, 1, 1);
        assertEquals("请选择在线老师进行面试", ShadowToast.getTextOfLatestToast());
        teachers.performItemClick(null, 0, 0);
        Intent order = shadowOf(select).getNextStartedActivity();
        assertEquals(InterviewOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("teacherId", 0));
        assertEquals(200.0, order.getDoubleExtra("price", 0), 0.001);
        assertEquals(video.getInt("videoId"), order.getIntExtra("videoId", 0));
        // Skipping the teacher choice goes straight to the list of the user's own interview
        // videos.
        click(select, R.id.text_skip);
        assertEquals(InterViewActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        // A second upload from the same choice screen, this time by art-class grade: cell 7's
        // label becomes the stored kaoName.
        click(choose, R.id.ll_art_class);
        tapCell((GridView) choose.findViewById(R.id.gv_art_class), 7, R.id.text);
        Activity byLevel = recordExam(choose);
        type(byLevel, R.id.edit_title, "八级考级曲");
        tapCell((ListView) byLevel.findViewById(R.id.list_photo), 2, R.id.image_photo);
        click(byLevel, R.id.btn_release);
        AppTestSupport.idleFor(3000);
        assertEquals("八级", newest("exams").getString("kaoName"));
        select = next(byLevel);
        click(select, R.id.text_skip);
        ListView mine = (ListView) next(select).findViewById(R.id.list_interview);
        // The first page holds four rows; loadMore through the parent RefreshLayout fetches the
        // next page, bringing the count to five.
        assertEquals(4, mine.getAdapter().getCount());
        AppTestSupport.loadMore((RefreshLayout) mine.getParent());
        assertEquals(5, mine.getAdapter().getCount());
        // Appends an older copy with videoId 99, so a row still follows page 1 once a row of page
        // 1 has been deleted.
        StubServer.collection("exams").put(new JSONObject(newest("exams").toString()).put("videoId", 99)
                .put("createTime", "2016-01-01 00:00:00"));
        // Deleting row 0 drops the count to four; loading more must then continue right after the
        // shrunken page 1, so the count returns to five without skipping the shifted row.
        tapCell(mine, 0, R.id.image_result_2);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppTestSupport.idleFor(1500);
        assertEquals(4, mine.getAdapter().getCount());
        AppTestSupport.loadMore((RefreshLayout) mine.getParent());
        assertTrue("after a delete the next page follows page 1", mine.isShown());
        assertEquals(5, mine.getAdapter().getCount());
    }

    @Test
    public void myInterviewVideosGoOnByTheirStatus() throws Exception {
        MainActivity main = start();
        // User 1's seeded videos show time, result, work and chosen school per row; the assertion
        // matches the formatted row strings exactly.
        AppTestSupport.loginAs(1);
        AppTestSupport.selectTab(main, "我的");
        main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.relative_interview).performClick();
        Activity seeded = next(main);
        String texts = AppTestSupport.rowTexts((ListView) seeded.findViewById(R.id.list_interview)).toString();
        assertTrue(texts, texts.contains("03-09 09:00:00, 考核结果：合格, 作品：民间舞即兴, 志愿：北京舞蹈学院")
                && texts.contains("03-05 09:00:00, 考核结果：优秀, 作品：钢琴考级曲目, 志愿：中央音乐学院"));
        // Row 2's teacher-video cell opens the review screen, which shows the teacher's name and
        // prefills the stored review text.
        tapCell((ListView) seeded.findViewById(R.id.list_interview), 2, R.id.relative_teacher_video);
        Activity review = next(seeded);
        assertTrue(AppTestSupport.visibleTexts(review.getWindow().getDecorView()).contains("王建国"));
        assertEquals("王老师点评很细致", ((EditText) review.findViewById(R.id.edit_review)).getText().toString());
        File kept = new File(android.os.Environment.getExternalStorageDirectory(), "com.mivarex/videoDownload/v51.mp4");
        // Playing the video downloads it under videoDownload on external storage; this waits up to
        // 30 × 100 ms for the file to appear.
        for (int wait = 0; wait < 30 && !kept.exists(); wait++) {
            AppTestSupport.idleFor(100);
        }
        assertTrue("the played video is kept", kept.exists());
        // The same MainActivity is reused after switching to user 200; the Mine fragment's row is
        // clicked again rather than rebuilding the screen.
        AppTestSupport.loginAs(200);
        main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.relative_interview).performClick();
        Activity mine = next(main);
        assertTrue(mine instanceof InterViewActivity);
        ListView list = (ListView) mine.findViewById(R.id.list_interview);
        assertEquals(3, list.getAdapter().getCount());
        texts = AppTestSupport.rowTexts(list).toString();
        // indexOf on the joined row texts checks that the first work is listed above the second,
        // as well as that both schools and a result appear.
        assertTrue(texts, texts.indexOf("作品：钢琴面试曲") < texts.indexOf("作品：八级练习曲")
                && texts.contains("志愿：八级") && texts.contains("志愿：中央音乐学院") && texts.contains("考核结果：优秀"));

        // Each row's cell starts a different screen by the row's state. The answered row opens the
        // teacher's callback, the unreviewed row reopens teacher selection with its exam type and
        // school, and row 0 opens the schedule detail.
        tapCell(list, 2, R.id.relative_teacher_video);
        Intent answer = shadowOf(mine).getNextStartedActivity();
        assertEquals(VideoTeacherCallbackActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(201, answer.getIntExtra("videoId", 0));
        tapCell(list, 1, R.id.image_result_1);
        Intent select = shadowOf(mine).getNextStartedActivity();
        assertEquals(SelectTeacherActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(201, select.getIntExtra("videoId", 0));
        assertEquals("钢琴考级", select.getStringExtra("examType"));
        assertEquals("八级", select.getStringExtra("school"));
        tapCell(list, 0, R.id.relative_user_video);
        Activity detail = next(mine);
        assertTrue(detail instanceof VideoDetailScheduleActivity);
        texts = AppTestSupport.visibleTexts(detail.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("钢琴面试曲") && texts.contains("面试考场：钢琴考级\n学员志愿：中央音乐学院"));
        // The detail plays the local copy kept earlier instead of the remote URL.
        assertEquals("the kept copy plays", kept.getPath(), ((VDVideoView) detail.findViewById(R.id.video_videoPlayer))
                .getCurrentVideo().mPlayUrl);

        // The result cell of a pending row sends a reminder, confirmed by a toast and a new
        // reminders record with id 200.
        tapCell(list, 0, R.id.text_result);
        AppTestSupport.idleFor(1500);
        assertEquals("催单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(200, newest("reminders").getInt("id"));
        // Deleting row 1 after the confirm dialog removes only that work from the list.
        tapCell(list, 1, R.id.image_result_2);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppTestSupport.idleFor(1500);
        texts = AppTestSupport.rowTexts(list).toString();
        assertTrue(texts, texts.contains("作品：钢琴面试曲") && !texts.contains("作品：八级练习曲"));
    }

    /** Uploads from the exam choice: a recording long enough opens the publish screen. */
    private static Activity recordExam(Activity choose) throws Exception {
        click(choose, R.id.uploadVideo);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_ok).performClick();
        record(choose, 181);
        Activity publish = next(choose);
        lasts(FileUtils.getDoneVideoPath(), 181);
        return publish;
    }

    /** Records a review of the order that a detail screen shows and opens the upload screen. */
    private static Activity recordReview(Activity detail) throws Exception {
        click(detail, R.id.btn_comment);
        record(detail, 181);
        Activity upload = next(detail);
        assertTrue(upload instanceof UploadTeacherVideoActivity);
        lasts(FileUtils.getDoneVideoPath(), 181);
        return upload;
    }

    @Test
    public void aTeacherReviewsAnExamOrderAndACourseOrder() throws Exception {
        start();
        AppTestSupport.loginAs(2);
        // A fresh MainActivity is built after loginAs(2), so the post tab reflects the teacher
        // account and opens pending orders instead of the exam choice.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idleFor(1500);
        click(main, R.id.tab_post_icon);
        Activity pending = next(main);
        assertTrue(pending instanceof TeacherCommentOrderActivity);
        ListView orders = (ListView) pending.findViewById(R.id.lv_uncomment);
        String texts = AppTestSupport.rowTexts(orders).toString();
        assertTrue(texts, texts.contains("学员：赵小琴") && texts.contains("志愿：中央音乐学院")
                && texts.contains("课程进度：第一节"));
        // The empty-list placeholder stays hidden while orders exist.
        assertFalse(pending.findViewById(R.id.image_default).isShown());

        orders.performItemClick(null, 0, 0);
        Activity detail = next(pending);
        texts = AppTestSupport.visibleTexts(detail.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("赵小琴") && texts.contains("面试考场：钢琴考级班"));
        // An exam order's detail shows the exam room but no study record or class header, and its
        // button reads as a review.
        assertFalse(texts, texts.contains("学习记录") || detail.findViewById(R.id.class_circle_head).isShown());
        assertEquals("点评", ((TextView) detail.findViewById(R.id.btn_comment)).getText().toString());
        assertEquals(StubServer.PRE_URI + "v51.mp4", ((VDVideoView) detail.findViewById(R.id.video_videoPlayer))
                .getCurrentVideo().mPlayUrl);
        click(detail, R.id.btn_comment);
        // 120 seconds is below the three-minute minimum for a teacher's review, so a toast appears
        // and no upload screen starts; 181 seconds passes.
        record(detail, 120);
        assertEquals("发布作品不能少于3分钟哦", ShadowToast.getTextOfLatestToast());
        record(detail, 181);
        Activity upload = next(detail);
        lasts(FileUtils.getDoneVideoPath(), 181);
        // A user id of "0" counts as logged out. Uploading then starts LoginActivity, and the
        // recording path saved in SharedPrefer must still point at an existing file.
        SharedPrefer.saveUserId("0");
        click(upload, R.id.btn_upload);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the kept recording is found after login", new File(SharedPrefer.getVideoPath()).exists());
        AppTestSupport.loginAs(2);
        SeekBar score = (SeekBar) upload.findViewById(R.id.sb_fenshu);
        // Progress is set to one tenth of max and the stop-touch callback is called by hand, as a
        // drag would. The label then reads 90, which is the score stored on the exam.
        score.setProgress(score.getMax() / 10);
        shadowOf(score).getOnSeekBarChangeListener().onStopTrackingTouch(score);
        AppTestSupport.idleFor(100);
        assertEquals("90", ((TextView) upload.findViewById(R.id.tv_fenshu)).getText().toString());
        click(upload, R.id.btn_upload);
        AppTestSupport.idleFor(3000);
        // Index 5 of exams is the order just reviewed; its teacher video and cover must both be
        // stored files.
        JSONObject exam = StubServer.collection("exams").getJSONObject(5);
        assertEquals(90, exam.getInt("score"));
        assertNotNull(StubServer.storedFile(exam.getString("tvideoUri")));
        assertNotNull(StubServer.storedFile(exam.getString("tvideoImg")));

        pending = next(upload);
        orders = (ListView) pending.findViewById(R.id.lv_uncomment);
        assertEquals(2, orders.getAdapter().getCount());
        // The second pending row is a course order. Its review also takes a star rating (tv_xin4
        // gives 4) and homework text, and it sets the lesson's status to 3.
        orders.performItemClick(null, 1, 1);
        upload = recordReview(next(pending));
        upload.findViewById(R.id.tv_xin4).performClick();
        type(upload, R.id.et_homework, "每天慢练音阶");
        click(upload, R.id.btn_upload);
        AppTestSupport.idleFor(3000);
        JSONObject lesson = newest("lessons");
        assertEquals(3, lesson.getInt("status"));
        assertEquals(4, lesson.getInt("score"));
        assertEquals("每天慢练音阶", lesson.getString("tcontent"));
        assertNotNull(StubServer.storedFile(lesson.getString("tvideoUri")));

        AppTestSupport.selectTab(main, "我的");
        main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.relative_commented_order).performClick();
        Activity finished = next(main);
        assertTrue(finished instanceof TeacherCommentedOrderActivity);
        texts = AppTestSupport.rowTexts((ListView) finished.findViewById(R.id.lv_commented)).toString();
        // In the reviewed list the course row is placed before the exam rows, and all four appear.
        assertTrue(texts, texts.contains("学员：赵小琴") && texts.indexOf("课程进度：第一节") < texts.indexOf("志愿："));
        assertEquals(4, ((ListView) finished.findViewById(R.id.lv_commented)).getAdapter().getCount());
        assertFalse(finished.findViewById(R.id.image_default).isShown());
    }

    @Test
    public void aStudentRatesTheTeachersAnswerOnce() throws Exception {
        MainActivity main = start();
        AppTestSupport.loginAs(200);
        AppTestSupport.selectTab(main, "我的");
        main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.relative_interview).performClick();
        Activity mine = next(main);
        // Row 2's teacher-video cell starts VideoTeacherCallbackActivity; the Intent is kept so
        // the same screen can be reopened later.
        tapCell((ListView) mine.findViewById(R.id.list_interview), 2, R.id.relative_teacher_video);
        Intent opened = shadowOf(mine).getNextStartedActivity();
        Activity answer = Robolectric.buildActivity(VideoTeacherCallbackActivity.class, opened).setup().get();
        AppTestSupport.idleFor(1500);
        String texts = AppTestSupport.visibleTexts(answer.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("王建国") && texts.contains("巴赫创意曲") && texts.contains("100%"));
        assertEquals(StubServer.PRE_URI + "v52.mp4", ((VDVideoView) answer.findViewById(R.id.video_videoPlayer))
                .getCurrentVideo().mPlayUrl);
        // text_3 sets the rating stored as num 3, against the teacher video id 200.
        answer.findViewById(R.id.text_3).performClick();
        type(answer, R.id.edit_review, "讲得很细，谢谢老师");
        click(answer, R.id.button_submit);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JSONObject rating = newest("ratings");
        assertEquals(3, rating.getInt("num"));
        assertEquals(200, rating.getInt("tvideoId"));

        // Reopening with the same Intent shows the rating as already given. Submit is hidden, the
        // text is prefilled, and the shown percentage drops from 100% to 66%.
        Activity again = Robolectric.buildActivity(VideoTeacherCallbackActivity.class, opened).setup().get();
        AppTestSupport.idleFor(1500);
        assertFalse(again.findViewById(R.id.button_submit).isShown());
        assertEquals("讲得很细，谢谢老师", ((EditText) again.findViewById(R.id.edit_review)).getText().toString());
        assertTrue(AppTestSupport.visibleTexts(again.getWindow().getDecorView()).contains("66%"));

        // The teacher account then sees the student's comment in its list of assessments.
        AppTestSupport.loginAs(2);
        MainActivity teacher = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idleFor(1500);
        AppTestSupport.selectTab(teacher, "我的");
        teacher.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.relative_assess).performClick();
        texts = AppTestSupport.rowTexts((ListView) next(teacher).findViewById(R.id.list_comment)).toString();
        assertTrue(texts, texts.contains("讲得很细，谢谢老师") && texts.contains("赵小琴"));
    }

    @Test
    public void watchAMockExamVideoLikeReportAndComment() throws Exception {
        MainActivity main = start();
        AppTestSupport.loginAs(3);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("首页");
        ((ViewPager) home.getView().findViewById(R.id.home_ViewPager)).setCurrentItem(1);
        // setCurrentItem(1) makes the second home page visible, so its content loads. The loop
        // then keeps the last AnalogyExamFragment among the child fragments; if there is none,
        // exams stays null.
        AppTestSupport.idleFor(1500);
        Fragment exams = null;
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            exams = page instanceof AnalogyExamFragment ? page : exams;
        }
        tapCell((ListView) exams.getView().findViewById(R.id.listView), 0, R.id.image_user_video);
        Activity video = next(main);
        assertTrue(video instanceof VideoDetailInterviewActivity);
        String texts = AppTestSupport.visibleTexts(video.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("钢琴考级曲目") && texts.contains("钢琴考级") && texts.contains("李小雨"));
        TextView likes = (TextView) video.findViewById(R.id.text_zanNum);
        assertEquals("0", likes.getText().toString());
        // The first tap records a like and raises the count to 1. The second is refused with a
        // toast, and the likes collection keeps a single record.
        click(video, R.id.text_zanNum);
        assertEquals("1", likes.getText().toString());
        click(video, R.id.text_zanNum);
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubServer.collection("likes").length());

        click(video, R.id.image_report);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppTestSupport.idleFor(1500);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // The report is stored with id 41.
        assertEquals(41, newest("reports").getInt("id"));

        click(video, R.id.image_comment);
        Activity comments = next(video);
        // A focused view is set before sending, so code reading the current focus finds the
        // comment box.
        shadowOf(comments).setCurrentFocus(comments.findViewById(R.id.edit_comment));
        type(comments, R.id.edit_comment, "音色很干净");
        click(comments, R.id.btn_send);
        texts = AppTestSupport.rowTexts((ListView) comments.findViewById(R.id.list_comment)).toString();
        assertTrue(texts, texts.contains("音色很干净") && texts.contains("张晓晨"));
        // Rebuilding the detail from its own Intent reloads the counts from the server: two
        // comments and the one like.
        Activity reopened = Robolectric.buildActivity(VideoDetailInterviewActivity.class, video.getIntent()).setup().get();
        AppTestSupport.idleFor(1500);
        assertEquals("2", ((TextView) reopened.findViewById(R.id.text_commentNum)).getText().toString());
        assertEquals("1", ((TextView) reopened.findViewById(R.id.text_zanNum)).getText().toString());

        // intentType 1 with videoId 11 loads a course video, and the title comes from the course
        // record.
        Activity courseVideo = Robolectric.buildActivity(VideoDetailInterviewActivity.class, new Intent()
                .putExtra("videoId", 11).putExtra("intentType", 1)).setup().get();
        AppTestSupport.idleFor(1500);
        assertEquals("肖邦夜曲", ((TextView) courseVideo.findViewById(R.id.text_title)).getText().toString());

        AppTestSupport.loginAs(1);
        AppTestSupport.selectTab(main, "我的");
        main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.relative_assess).performClick();
        texts = AppTestSupport.rowTexts((ListView) next(main).findViewById(R.id.list_comment)).toString();
        // User 1 sees the new comment in its assessments, with its source naming the commented
        // work.
        assertTrue(texts, texts.contains("音色很干净") && texts.contains("来源：“钢琴考级曲目”"));
    }

    @Test
    public void harmlessMistakesShowTheMessageAndSendNothing() throws Exception {
        MainActivity main = start();
        AppTestSupport.loginAs(200);
        click(main, R.id.tab_post_icon);
        Activity choose = next(main);
        // Each upload attempt with a missing exam room or school is refused with its own toast
        // before any recording starts.
        click(choose, R.id.uploadVideo);
        assertEquals("请选择考场", ShadowToast.getTextOfLatestToast());
        tapCell((GridView) choose.findViewById(R.id.gv_exam_room), 0, R.id.text);
        click(choose, R.id.uploadVideo);
        assertEquals("请选择或者输入学校", ShadowToast.getTextOfLatestToast());
        tapCell((GridView) choose.findViewById(R.id.gv_school_name), 0, R.id.text);
        Activity publish = recordExam(choose);
        click(publish, R.id.btn_release);
        assertEquals("请输入作品名称", ShadowToast.getTextOfLatestToast());

        Intent answer = new Intent().putExtra("intentType", 1).putExtra("videoId", 201);
        Activity rate = Robolectric.buildActivity(VideoTeacherCallbackActivity.class, answer).setup().get();
        AppTestSupport.idleFor(1500);
        // An empty rating text and a whitespace-only comment are both refused with toasts.
        click(rate, R.id.button_submit);
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        Intent video = new Intent().putExtra("intentType", 2).putExtra("videoId", 41);
        Activity comments = Robolectric.buildActivity(UserVideoCommentActivity.class, video).setup().get();
        type(comments, R.id.edit_comment, "  ");
        click(comments, R.id.btn_send);
        assertEquals("不可以发送空评论", ShadowToast.getTextOfLatestToast());
        // No request path the stub logged may end with the publish, rating or comment endpoints,
        // so every refusal above happened before reaching the server.
        for (String request : StubServer.requests()) {
            assertFalse(request, request.endsWith("addVideo") || request.endsWith("orderComment")
                    || request.endsWith("videoComment"));
        }
    }
}
