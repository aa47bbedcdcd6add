/*
 * Drives the teacher, course and video screens under Robolectric against StubServer. Each test
 * opens the tab shell with startApp, taps views (often rows built fresh through an adapter), then
 * builds whatever activity the tap started with next, which idles so replies arrive. Results are
 * checked two ways: as the texts a screen shows, and as rows in the server's collections read back
 * with row. record hands a recorded clip, with a chosen duration, back to the screen that started
 * the recorder. Some tests log in with loginAs before building screens, and some also add or
 * change stored rows directly.
 */
package com.mivarex;

import static com.mivarex.AppTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivarex.activity.FamousTeacherHomepage;
import com.mivarex.activity.FamousTeacherListActivity;
import com.mivarex.activity.FamousTeacherReadmeActivity;
import com.mivarex.activity.MainActivity;
import com.mivarex.activity.MingshifudaoActivity;
import com.duanqu.qupai.stub.RecorderStubActivity;
import com.mivarex.activity.course.CourseDetailActivity;
import com.mivarex.activity.course.ScheduleActivity;
import com.mivarex.activity.course.StudyHistoryActivity;
import com.mivarex.activity.video.FaBuVideoActivity;
import com.mivarex.activity.video.TeacherVideoDetialActivity;
import com.mivarex.activity.video.VideoCommentTeacherActivity;
import com.mivarex.activity.video.VideoDetailScheduleActivity;
import com.mivarex.activity.video.VideoOnLineActivity;
import com.mivarex.activity.video.VideoScanActivity;
import com.sina.sinavideo.sdk.VDVideoView;
import com.teltaro.result.RecordResult;
import com.teltaro.utils.FileUtils;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.activity.pay.CourseOrderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Teachers and courses: the category filter, teacher pages, course detail, timetable and videos. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /** Opens the screen that an activity started last, as Android would. */
    private static Activity next(Activity from) throws Exception {
        // Each call consumes one queued start intent, so two calls for one tap fail the second
        // time on the null check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // The class is read from the intent's component, so one helper follows any screen. setup
        // runs create, start and resume before the 1.5 s idle lets replies be delivered.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        AppTestSupport.idleFor(1500);
        return activity;
    }

    private static String shown(Activity activity) {
        // Joins the shown texts into one string, used both for contains checks and as the
        // assertion message, so a failure prints the screen.
        return AppTestSupport.visibleTexts(activity.getWindow().getDecorView()).toString();
    }

    /** Taps a sub-category of the filter, with the row id the list hands to its listener. */
    private static Activity pickCategory(Activity filter, int flatPosition) throws Exception {
        ExpandableListView list = (ExpandableListView) filter.findViewById(R.id.expand_List);
        // The position counts group and child rows together in the expandable list, and the id is
        // the one the adapter gives for that flat position, as a real tap would pass.
        list.performItemClick(null, flatPosition, list.getAdapter().getItemId(flatPosition));
        return next(filter);
    }

    /** Opens the app with its storage mounted, as on a device, so that the feed keeps its categories. */
    private static MainActivity startApp() throws Exception {
        // Mounts storage and clears the image loader caches through AppTestSupport before building
        // MainActivity and idling.
        return AppTestSupport.startApp();
    }

    @Test
    public void browseTeachersByCategory() throws Exception {
        MainActivity main = startApp();
        // The home fragment is found by its tab label. A changed label makes this null and the
        // next line throws.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("首页");
        home.getView().findViewById(R.id.rl_qiyue).performClick();
        Activity filter = next(main);
        // The first home entry opens the category filter, and flat row 3 there is expected to list
        // exactly one teacher.
        Activity teachers = pickCategory(filter, 3);
        assertTrue(teachers instanceof FamousTeacherListActivity);
        ListView list = (ListView) teachers.findViewById(R.id.list_teacher);
        assertEquals(rowTexts(list).toString(), 1, list.getAdapter().getCount());
        assertTrue(rowTexts(list).contains("王建国"));

        // Position and id 0 stand for a tap on the first teacher row.
        list.performItemClick(null, 0, 0);
        Activity page = next(teachers);
        assertTrue(page instanceof FamousTeacherHomepage);
        ListView rows = (ListView) page.findViewById(R.id.list_homepage);
        List<String> texts = rowTexts(rows);
        assertTrue(texts.toString(), texts.contains("王建国") && texts.contains("钢琴进阶") && texts.contains("作品：奏鸣曲乐章"));
        assertTrue(texts.toString(), texts.contains("4人") && texts.contains("100%"));

        // The introduction screen must show the teacher's full text and two brief items in its
        // grid.
        page.findViewById(R.id.tv_watch_more).performClick();
        Activity readme = next(page);
        assertTrue(readme instanceof FamousTeacherReadmeActivity);
        assertTrue(shown(readme), shown(readme).contains("王建国，中央音乐学院钢琴系教授，从教二十年。"));
        assertEquals(2, ((GridView) readme.findViewById(R.id.grid_brief)).getAdapter().getCount());

        // Rows are rebuilt through the adapter to find the section titled 辅导案例 and tap its more
        // link. That click only queues an intent, which is opened below.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView title = (TextView) row.findViewById(R.id.text_title);
            if (title != null && "辅导案例".equals(title.getText().toString())) {
                row.findViewById(R.id.text_more).performClick();
            }
        }
        for (int videoId : new int[]{46, 47}) {
            // Copies the exam row with videoId 44 into new rows for videos 46 and 47, with
            // tvideoId 36 and 37. The toString round trip makes a separate object, so row 44 keeps
            // its values. If no exam has videoId 44, row returns null and this throws.
            StubServer.collection("exams").put(new JSONObject(row("exams", "videoId", 44).toString())
                    .put("videoId", videoId).put("tvideoId", videoId - 10));
        }
        // The rows are added before next builds the review screen, whose list must then hold 5
        // videos.
        Activity reviews = next(page);
        assertTrue(reviews instanceof MingshifudaoActivity);
        ListView videos = (ListView) reviews.findViewById(R.id.lv_mingshifudao);
        assertEquals(5, videos.getAdapter().getCount());

        // The second home entry goes through the same filter and flat row 3, and that category
        // lists no teachers.
        home.getView().findViewById(R.id.rl_xiju).performClick();
        Activity none = pickCategory(next(main), 3);
        assertEquals(0, ((ListView) none.findViewById(R.id.list_teacher)).getAdapter().getCount());
    }

    @Test
    public void courseDetailThenSignUp() throws Exception {
        MainActivity main = startApp();
        // The home tab holds child fragments, and index 0 of the child manager's list is the first
        // feed page.
        Fragment feed = main.getSupportFragmentManager().findFragmentByTag("首页").getChildFragmentManager().getFragments().get(0);
        ListView rows = (ListView) feed.getView().findViewById(R.id.listView);
        // Taps the sign-up button inside the first feed row.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_baoming).performClick();
        Activity detail = next(main);
        assertTrue(detail instanceof CourseDetailActivity);
        String texts = shown(detail);
        // Both 300.0 and 360.0 appear on the page. The order extra below carries 300.0 as the
        // price.
        assertTrue(texts, texts.contains("钢琴进阶") && texts.contains("课次：共8节") && texts.contains("￥ 300.0")
                && texts.contains("￥ 360.0") && texts.contains("王建国") && texts.contains("八节课带你掌握钢琴进阶技巧，每节课后提交作业视频，导师逐一点评。"));
        detail.findViewById(R.id.circle_head).performClick();
        // The head tap is only inspected for its teacherId and is never opened.
        Intent teacher = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, teacher.getIntExtra("teacherId", 0));

        // With no session, sign-up leads to the login screen instead of the order.
        detail.findViewById(R.id.btn_signUp).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Once user 3's session is stored, the same button starts the order screen with the course
        // name, price and id. The price is compared with a delta of 0.
        AppTestSupport.loginAs(3);
        detail.findViewById(R.id.btn_signUp).performClick();
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("钢琴进阶", order.getStringExtra("courseName"));
        assertEquals(300.0, order.getDoubleExtra("price", 0), 0);
        assertEquals(1, order.getIntExtra("courseId", 0));
    }

    @Test
    public void courseTabWithoutCoursesAndForATeacher() throws Exception {
        MainActivity main = startApp();
        AppTestSupport.selectTab(main, "课程");
        View tab = main.getSupportFragmentManager().findFragmentByTag("课程").getView();
        // Logged out, the course tab shows the unsigned panel and a list holding all three
        // courses.
        assertTrue(tab.findViewById(R.id.relative_unSign).isShown());
        ListView courses = (ListView) tab.findViewById(R.id.list_comment);
        assertTrue(rowTexts(courses).toString(), rowTexts(courses).containsAll(Arrays.asList("钢琴进阶", "民族舞基础", "美声发声")));
        // Row 1, the second course, carries courseId 2 in the intent it starts.
        courses.getAdapter().getView(1, null, courses).findViewById(R.id.relative).performClick();
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("courseId", 0));

        AppTestSupport.loginAs(2);
        // A new shell is built after logging in as user 2. Its course tab shows the teacher panel
        // with separate ongoing and finished lists.
        MainActivity teacher = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idleFor(1500);
        AppTestSupport.selectTab(teacher, "课程");
        tab = teacher.getSupportFragmentManager().findFragmentByTag("课程").getView();
        assertTrue(tab.findViewById(R.id.scroll_teacher).isShown());
        List<String> ongoing = rowTexts((ListView) tab.findViewById(R.id.lv_zhengzai));
        assertTrue(ongoing.toString(), ongoing.containsAll(Arrays.asList("李小雨", "张晓晨", "钢琴进阶")));
        List<String> finished = rowTexts((ListView) tab.findViewById(R.id.lv_yiwancheng));
        // 张晓晨 appears in the finished list but 李小雨 must not.
        assertTrue(finished.toString(), finished.containsAll(Arrays.asList("张晓晨", "钢琴考级冲刺")) && !finished.contains("李小雨"));
    }

    /** The stored row of a collection whose field has the value, or null. */
    private static JSONObject row(String collection, String field, Object value) throws Exception {
        for (int i = 0; i < StubServer.collection(collection).length(); i++) {
            JSONObject row = StubServer.collection(collection).getJSONObject(i);
            // Both sides are compared as strings, so a value of 3 matches a stored 3 or "3". A
            // missing field gives opt null, whose string "null" matches nothing numeric. The first
            // match wins, and null means none.
            if (String.valueOf(value).equals(String.valueOf(row.opt(field)))) {
                return row;
            }
        }
        return null;
    }

    /** Runs the recorder that the screen started, with a clip of this many seconds, and hands back its result. */
    private static void record(Activity screen, int seconds) throws Exception {
        // Consumes the next for-result start, which must be the recorder launch. Building
        // RecorderStubActivity with that intent yields the result read right after setup.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        Activity recorder = Robolectric.buildActivity(RecorderStubActivity.class, started.intent).setup().get();
        Intent clip = shadowOf(recorder).getResultIntent();
        // The duration is registered in milliseconds for the clip's path, so 185 s becomes
        // "185000". The 5 s case later is refused, so the screen does check this length.
        ShadowMediaMetadataRetriever.addMetadata(new RecordResult(clip).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        // Returns the recorder's own result code and intent to the screen, then idles 300 ms for
        // it to be handled.
        shadowOf(screen).receiveResult(started.intent, shadowOf(recorder).getResultCode(), clip);
        AppTestSupport.idleFor(300);
    }

    /** The file that a local preview plays. */
    private static String shownVideo(Activity preview) {
        assertTrue(preview instanceof VideoScanActivity);
        // Reads the URI given to the VideoView, and fails first if the preview is not
        // VideoScanActivity.
        return shadowOf((VideoView) preview.findViewById(R.id.video_scan)).getVideoURIString();
    }

    @Test
    public void timetableRecordUploadAndSubmitALesson() throws Exception {
        MainActivity main = startApp();
        AppTestSupport.loginAs(3);
        AppTestSupport.selectTab(main, "课程");
        ListView mine = (ListView) main.getSupportFragmentManager().findFragmentByTag("课程").getView().findViewById(R.id.list_course);
        // Taps the first row of user 3's own courses, which opens its timetable.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.relative_course).performClick();
        Activity schedule = next(main);
        assertTrue(schedule instanceof ScheduleActivity);
        assertTrue(shown(schedule), shown(schedule).contains("钢琴进阶") && shown(schedule).contains("未提交"));

        schedule.findViewById(R.id.image_release).performClick();
        // The release button opens a dialog, and its OK starts the recorder for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.image_ok).performClick();
        record(schedule, 185);
        Activity publish = next(schedule);
        assertTrue(publish instanceof FaBuVideoActivity);
        // Finds the saved clip by its cv_3 name prefix in the done-video folder; [0] throws if
        // there is none. The retriever is then given this path's 185 s duration as well.
        File clip = FileUtils.getDoneVideoPath().listFiles((dir, name) -> name.startsWith("cv_3"))[0];
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        publish.findViewById(R.id.text_scan).performClick();
        assertEquals(clip.getPath(), shownVideo(next(publish)));
        ((EditText) publish.findViewById(R.id.edit_title)).setText("车尔尼练习");
        ((EditText) publish.findViewById(R.id.edit_ask)).setText("节奏稳不稳？");
        // The longer 4 s wait covers uploading the video and its cover, both looked up below among
        // the server's stored files.
        publish.findViewById(R.id.btn_release).performClick();
        AppTestSupport.idleFor(4000);
        JSONObject lesson = row("lessons", "userCourseId", 3);
        assertNotNull(lesson);
        // The new lesson is number 1, num holds the 185 s length, and the stored upload has the
        // clip's byte length.
        assertEquals(1, lesson.getInt("lessonNum"));
        assertEquals(185, lesson.getInt("num"));
        assertEquals(clip.getName(), lesson.getString("videoUri"));
        assertEquals(clip.length(), StubServer.storedFile(lesson.getString("videoUri")).length);
        assertNotNull(StubServer.storedFile(lesson.getString("videoImg")));

        // After a successful publish the timetable is started again, and now shows the submit
        // button.
        schedule = next(publish);
        assertTrue(schedule.findViewById(R.id.image_submit).isShown());
        schedule.findViewById(R.id.relative_release2).performClick();
        assertEquals(clip.getPath(), shownVideo(next(schedule)));
        // Submitting shows 提交成功, and the lesson row found earlier now reads status 2.
        schedule.findViewById(R.id.image_submit).performClick();
        AppTestSupport.idleFor(1500);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, lesson.getInt("status"));
        assertTrue(shown(schedule), shown(schedule).contains("车尔尼练习") && shown(schedule).contains("节奏稳不稳？"));
        schedule.findViewById(R.id.image_user_video).performClick();
        Activity own = next(schedule);
        assertTrue(own instanceof VideoDetailScheduleActivity);
        assertTrue(shown(own), shown(own).contains("车尔尼练习"));

        // The study history screen is built directly with the two extras it reads, not reached by
        // a tap.
        Intent history = new Intent(schedule, StudyHistoryActivity.class).putExtra("userCourseId", 3).putExtra("title", "车尔尼练习");
        Activity studied = Robolectric.buildActivity(StudyHistoryActivity.class, history).setup().get();
        AppTestSupport.idleFor(1500);
        List<String> rows = rowTexts((ListView) studied.findViewById(R.id.list_course));
        assertTrue(rows.toString(), rows.contains("车尔尼练习") && rows.contains("课程进度：已学完第1节"));
    }

    @Test
    public void watchATeachersReviewVideo() throws Exception {
        MainActivity main = startApp();
        Fragment feed = main.getSupportFragmentManager().findFragmentByTag("首页").getChildFragmentManager().getFragments().get(0);
        ListView rows = (ListView) feed.getView().findViewById(R.id.listView);
        // No one is logged in here, so the teacher video plays as a trial.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_teacher_video).performClick();
        Activity video = next(main);
        assertTrue(video instanceof TeacherVideoDetialActivity);
        assertTrue(shown(video), shown(video).contains("辅导学员李小雨 肖邦夜曲") && shown(video).contains("王建国")
                && shown(video).contains("100%") && shown(video).contains("辅导学员 张晓晨 《车尔尼练习曲》"));
        video.findViewById(R.id.cc_headImg).performClick();
        assertEquals(1, shadowOf(video).getNextStartedActivity().getIntExtra("teacherId", 0));

        ((VDVideoView) video.findViewById(R.id.video_videoPlayer)).finishPlayback();
        assertEquals("试听结束！", ShadowToast.getTextOfLatestToast());

        Fragment home = main.getSupportFragmentManager().findFragmentByTag("首页");
        ((ViewPager) home.getView().findViewById(R.id.home_ViewPager)).setCurrentItem(1);
        AppTestSupport.idleFor(1500);
        rows = (ListView) home.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.image_teacher_video).performClick();
        Activity exam = next(main);
        List<String> others = rowTexts((ListView) exam.findViewById(R.id.lv_fudaoanli));
        assertTrue(others.toString(), others.contains("03-09") && others.contains("面试学员 李小雨 朗诵作品《民间舞即兴》"));
        assertTrue("刘芳's review is a trial to a logged-out viewer", exam.findViewById(R.id.rl_audit).hasOnClickListeners());
        // The played URL, with PRE_URI stripped, must name a file the server stores. played is
        // only the message of the not-null check.
        String played = ((VDVideoView) exam.findViewById(R.id.video_videoPlayer)).getCurrentVideo().mPlayUrl;
        assertNotNull(played, StubServer.storedFile(played.substring(StubServer.PRE_URI.length())));
    }

    @Test
    public void watchAnOnlineClassLikeAndComment() throws Exception {
        MainActivity main = startApp();
        AppTestSupport.loginAs(3);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("首页");
        ((ViewPager) home.getView().findViewById(R.id.home_ViewPager)).setCurrentItem(2);
        AppTestSupport.idleFor(1500);
        Fragment classes = home.getChildFragmentManager().getFragments().get(2);
        ListView rows = (ListView) classes.getView().findViewById(R.id.listView);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.relative).performClick();
        Activity video = next(main);
        assertTrue(video instanceof VideoOnLineActivity);
        String texts = shown(video);
        assertTrue(texts, texts.contains("钢琴触键要领") && texts.contains("王建国") && texts.contains("踏板的使用"));
        assertEquals("2", ((TextView) video.findViewById(R.id.text_commentNum)).getText().toString());

        // Two taps with an idle after each: the second brings the already-liked toast, and the
        // stored like count of video 51 reads 36.
        video.findViewById(R.id.text_zanNum).performClick();
        AppTestSupport.idleFor(1500);
        video.findViewById(R.id.text_zanNum).performClick();
        AppTestSupport.idleFor(1500);
        assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
        assertEquals(36, row("onlineVideos", "videoId", 51).getInt("likeNum"));

        video.findViewById(R.id.image_comment).performClick();
        Activity comments = next(video);
        ListView list = (ListView) comments.findViewById(R.id.list_comment);
        assertTrue(rowTexts(list).toString(), rowTexts(list).contains("老师讲得很清楚！"));
        // Focus is placed on the comment box before text is set and the message is sent.
        shadowOf(comments).setCurrentFocus(comments.findViewById(R.id.edit_comment));
        ((EditText) comments.findViewById(R.id.edit_comment)).setText("踏板讲得真好");
        comments.findViewById(R.id.btn_send).performClick();
        AppTestSupport.idleFor(1500);
        // The new comment is stored under the logged-in user 3, and the list grows from 2 rows to
        // 3.
        assertEquals(3, row("showComments", "content", "踏板讲得真好").getInt("userId"));
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(rowTexts(list).toString(), rowTexts(list).contains("踏板讲得真好") && rowTexts(list).contains("张晓晨"));
    }

    @Test
    public void harmlessMistakesShowTheMessageAndSendNothing() throws Exception {
        startApp();
        AppTestSupport.loginAs(3);
        // The timetable for user course 3 is opened directly rather than through the course tab.
        Intent timetable = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class).putExtra("userCourseId", 3);
        Activity schedule = Robolectric.buildActivity(ScheduleActivity.class, timetable).setup().get();
        AppTestSupport.idleFor(1500);
        schedule.findViewById(R.id.image_release).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_ok).performClick();
        // A 5 s clip is refused with a toast and starts nothing, so the next started screen comes
        // from the 60 s clip.
        record(schedule, 5);
        assertEquals("发布作品不能少于10秒钟哦", ShadowToast.getTextOfLatestToast());
        record(schedule, 60);
        Activity publish = next(schedule);
        File clip = FileUtils.getDoneVideoPath().listFiles((dir, name) -> name.startsWith("cv_3"))[0];
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        // Release with an empty title shows one prompt; with a title but no question it shows
        // another.
        publish.findViewById(R.id.btn_release).performClick();
        assertEquals("请输入作品名称", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edit_title)).setText("练习曲");
        publish.findViewById(R.id.btn_release).performClick();
        assertEquals("请输入提问问题", ShadowToast.getTextOfLatestToast());

        Intent show = new Intent(RuntimeEnvironment.getApplication(), VideoCommentTeacherActivity.class).putExtra("videoId", 51);
        Activity comments = Robolectric.buildActivity(VideoCommentTeacherActivity.class, show).setup().get();
        ((EditText) comments.findViewById(R.id.edit_comment)).setText("  ");
        comments.findViewById(R.id.btn_send).performClick();
        assertEquals("不可以发送空评论", ShadowToast.getTextOfLatestToast());
        // After a 1 s idle, no request may end with the upload-token or comment paths, and the
        // comments collection must still hold exactly 2 rows.
        AppTestSupport.idleFor(1000);
        for (String sent : StubServer.requests()) {
            assertTrue(sent, !sent.endsWith("aliyunUploadToken") && !sent.endsWith("appShow/comment"));
        }
        assertEquals(2, StubServer.collection("showComments").length());
    }
}
