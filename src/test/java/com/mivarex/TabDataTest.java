/*
 * Robolectric tests open the app through AppTestSupport.startApp and check that each tab, and each
 * page of the home pager, lists what StubServer holds. They cover loading more rows, row
 * recycling, tabs for a user chosen with loginAs, and a server refusal shown as a toast. Pages are
 * found by fragment tag or pager index, and their list rows are read back as text with rowTexts.
 */
package com.mivarex;

import static com.mivarex.AppTestSupport.fetched;
import static com.mivarex.AppTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.activity.MainActivity;
import com.mivarex.fragment.AnalogyExamFragment;
import com.mivarex.fragment.FamousTeacherFragment;
import com.mivarex.fragment.OnlineClassFragment;
import com.mivarex.view.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** The tabs of the start show what the stand-in server holds. */
@RunWith(RobolectricTestRunner.class)
public class TabDataTest {

    private static <T extends Fragment> T homePage(MainActivity activity, int index, Class<T> type) throws Exception {
        // The home fragment is found by its tag; moving its pager selects the page, and the loop
        // then matches the page by class, not by its position in the child manager's list.
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("首页");
        ((ViewPager) home.getView().findViewById(R.id.home_ViewPager)).setCurrentItem(index);
        AppTestSupport.idleFor(1500);
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not in the pager");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void homeShowsTheTeachersFeedAndPagesOn() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        Fragment page = homePage(activity, 0, FamousTeacherFragment.class);
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        // The first load fills exactly one page of StubServer.PAGE_SIZE rows.
        assertEquals(StubServer.PAGE_SIZE, list.getAdapter().getCount());
        List<String> texts = rowTexts(list);
        assertTrue(texts.toString(), texts.contains("王建国") && texts.contains("刘芳"));
        assertTrue(texts.toString(), texts.contains("100%"));

        // Setting score 0 on the fifth tutorial before loading more makes it the unrated row
        // checked below; the load brings the list to 5 rows.
        StubServer.collection("tutorials").getJSONObject(4).put("score", 0);
        AppTestSupport.loadMore((RefreshLayout) page.getView().findViewById(R.id.refresh_teacher));
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(rowTexts(list).toString(), rowTexts(list).contains("民族舞基础"));
        // Row 0 is rendered first and its view passed as convertView for row 4, so the adapter
        // must clear any stars left over from the rated row.
        View rated = list.getAdapter().getView(0, null, list);
        View unrated = list.getAdapter().getView(4, rated, list);
        assertNull("a recycled row shows no stars for an unrated tutorial", ((ImageView) unrated.findViewById(R.id.iv_xin)).getDrawable());
        assertEquals("a thumbnail fills its frame", unrated.findViewById(R.id.rl_teacher_video).getLayoutParams().width,
                unrated.findViewById(R.id.iv_teacher_video).getLayoutParams().width);
        assertTrue(StubServer.requests().toString(), fetched("t1.png"));
    }

    @Test
    public void homeShowsTheMockExams() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        Fragment page = homePage(activity, 1, AnalogyExamFragment.class);
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        assertEquals(StubServer.PAGE_SIZE, list.getAdapter().getCount());
        String texts = rowTexts(list).toString();
        assertTrue(texts, texts.contains("钢琴考级") && texts.contains("李小雨"));

        AppTestSupport.loadMore((RefreshLayout) page.getView().findViewById(R.id.swipe_exam));
        // Loading more brings the exam list to 6 rows.
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void homeShowsTheOnlineClasses() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        Fragment page = homePage(activity, 2, OnlineClassFragment.class);
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        String texts = rowTexts(list).toString();
        assertTrue(texts, texts.contains("钢琴触键要领") && texts.contains("美声呼吸训练"));
        assertTrue(fetched("v3.png"));
    }

    @Test
    public void courseTabShowsTheStudentsCourses() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.loginAs(1);
        AppTestSupport.selectTab(activity, "课程");
        String texts = AppTestSupport.visibleTexts(activity.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("钢琴进阶") && texts.contains("美声发声"));
        ListView mine = (ListView) activity.getSupportFragmentManager().findFragmentByTag("课程").getView().findViewById(R.id.list_course);
        for (int row = 0; row < 2; row++) {
            ImageView banner = (ImageView) mine.getAdapter().getView(row, null, mine).findViewById(R.id.image_state);
            // The first course row must carry the in-progress banner and the second the completed
            // one; getCreatedFromResId tells which mipmap the drawable came from.
            assertEquals(row == 0 ? R.mipmap.course_processing : R.mipmap.course_complete,
                    shadowOf(banner.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void activityTabShowsTheRunningEvent() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.selectTab(activity, "活动");
        List<String> texts = AppTestSupport.visibleTexts(activity.getWindow().getDecorView());
        // Counting the occurrences catches the event text appearing twice, for example once in a
        // banner and once in the list.
        assertEquals("shown once", 1, java.util.Collections.frequency(texts, "上传你的声乐作品，赢取名师一对一点评。"));
        assertTrue(fetched("banner.png") && fetched("v3.png"));
    }

    @Test
    public void mineTabShowsTheLoggedInUser() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.loginAs(3);
        AppTestSupport.selectTab(activity, "我的");
        Fragment mine = activity.getSupportFragmentManager().findFragmentByTag("我的");
        assertEquals("张晓晨", ((TextView) mine.getView().findViewById(R.id.text_name)).getText().toString());
        assertTrue(fetched("u2.png"));
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        // The status is changed after start but before the tab is opened, so the tab's request
        // gets the refusal, and its message appears as a toast.
        StubServer.collection("activities").getJSONObject(0).put("status", 2);
        AppTestSupport.selectTab(activity, "活动");
        assertEquals("暂无活动", ShadowToast.getTextOfLatestToast());
    }
}
