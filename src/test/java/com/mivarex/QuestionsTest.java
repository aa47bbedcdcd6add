/*
 * Exercises questions and answers, search, a user's home page and the comments list end to end
 * under Robolectric, with StubServer collections both feeding the screens and recording what the
 * app sends. Navigation follows real taps: a view is clicked, the intent its activity started is
 * fetched through the shadow, and next builds that activity and waits for its requests. Small
 * helpers cover pull to refresh and load more, typing into the search box, finding the shown
 * search results fragment and checking which screen an intent targets. Many counts depend on
 * StubServer.PAGE_SIZE and on the order in which started intents are consumed, so helper calls
 * must keep the order the tests use.
 */
package com.mivarex;

import static com.mivarex.AppTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.activity.MainActivity;
import com.mivarex.activity.know.KnowDetialActivity;
import com.mivarex.activity.know.MoreAskActivity;
import com.mivarex.activity.FamousTeacherHomepage;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.activity.search.SearchActivity;
import com.mivarex.activity.search.SearchAnalogyExamMore;
import com.mivarex.activity.search.SearchFamousteacherClassMore;
import com.mivarex.activity.search.SearchMingshiMore;
import com.mivarex.activity.search.SearchOnlineClassMore;
import com.mivarex.activity.search.SearchUserMore;
import com.mivarex.activity.search.SearchUsersVideoMore;
import com.mivarex.activity.video.TeacherVideoDetialActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.activity.video.VideoOnLineActivity;
import com.mivarex.fragment.SearchDetialFragment;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.entity.KnowEntity;
import com.mivarex.view.RefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

/** Q&A, search, a user's home page and my comments, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    /** Opens the screen that an activity started last, as Android would. */
    private static Activity next(Activity from) throws Exception {
        // Each call removes one started intent, so screens opened one after another from the same
        // activity must be read in the order they were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with a message naming the source screen instead of a NullPointerException on
        // getComponent below.
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Waits for the requests the new screen sends while it is created.
        AppTestSupport.idleFor(1000);
        return activity;
    }

    private static void click(View view) throws InterruptedException {
        view.performClick();
        AppTestSupport.idleFor(1000);
    }

    private static void tapRow(AdapterView<?> list, int position) throws InterruptedException {
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // the position is passed as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // A shorter wait than click, used for the category grids on the ask screen.
        AppTestSupport.idleFor(300);
    }

    /** Opens the app with its storage card in, where the feed keeps the reply that the other screens read. */
    private static MainActivity start() throws Exception {
        return AppTestSupport.startApp();
    }

    private static Fragment home(MainActivity main) {
        // Tab fragments are found by their tab names, the same tags the "我的" lookups use.
        return main.getSupportFragmentManager().findFragmentByTag("首页");
    }

    /** Pulls down (refresh) or up (load more) on a list, as the user does. */
    private static void pull(View refresh, boolean up) throws Exception {
        if (up) {
            // Load more is left to AppTestSupport; the cast fails if a view that is not a
            // RefreshLayout is passed with up set.
            AppTestSupport.loadMore((RefreshLayout) refresh);
        } else {
            // SwipeRefreshLayout keeps its listener in the private field mListener with no getter,
            // so reflection reads it and calls onRefresh, which is what a pull down triggers; the
            // view must be a SwipeRefreshLayout or a subclass.
            Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            AppTestSupport.idleFor(1000);
        }
    }

    private static JSONObject last(String collection) throws Exception {
        // Returns the newest record, as items put into a collection are appended at the end; an
        // empty collection makes getJSONObject(-1) throw a JSONException.
        return StubServer.collection(collection).getJSONObject(StubServer.collection(collection).length() - 1);
    }

    /** Fails unless the activity's next started screen is this one with this int extra. */
    private static void opened(Activity from, Class<?> screen, String key, int value) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        // Full class names are compared, so a class with the same simple name in another package
        // does not pass.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // -1 is the default for a missing extra, so a missing key fails unless the expected value
        // is itself -1.
        assertEquals(value, intent.getIntExtra(key, -1));
    }

    /** Taps the first row of a list: its row opens the row's screen. */
    private static void tapFirst(ListView list) {
        // performClick on a fresh row view fires only click listeners the adapter set on the row
        // itself, not the list's item click listener.
        list.getAdapter().getView(0, null, list).performClick();
    }

    /** Touches the search box (the touch ends, so no long press follows), types and presses the keyboard's search key. */
    private static void search(Activity activity, String words) throws InterruptedException {
        EditText box = (EditText) activity.findViewById(R.id.et_search);
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.idleFor(300);
        // The touch settles first, so any reaction to it is done before the text is set.
        box.setText(words);
        // onEditorAction with IME_ACTION_SEARCH calls the box's editor action listener as the
        // keyboard's search key would, without a soft keyboard.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idleFor(1000);
    }

    private static View results(Activity search) {
        // The first SearchDetialFragment that is still added is taken; entries in the manager that
        // are no longer added are skipped.
        for (Fragment fragment : ((android.support.v4.app.FragmentActivity) search).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchDetialFragment && fragment.isAdded()) {
                return fragment.getView();
            }
        }
        // A search that showed no results fails here rather than with a null view later.
        throw new AssertionError("no results shown");
    }

    private static ListView group(View results, int id) {
        return (ListView) results.findViewById(id);
    }

    @Test
    public void searchHotWordsHistoryGroupsAndMore() throws Exception {
        MainActivity main = start();
        home(main).getView().findViewById(R.id.search).performClick();
        Activity search = next(main);
        AdapterView<?> hot = (AdapterView<?>) search.findViewById(R.id.grid_hot);
        // rowTexts gives row texts in adapter order, so this also checks the order the hot words
        // arrive in.
        assertEquals("[钢琴, 声乐, 芭蕾, 素描]", rowTexts(hot).toString());
        // Tapping the first hot word runs a search for it directly, without going through the
        // search box.
        hot.getAdapter().getView(0, null, hot).performClick();
        AppTestSupport.idleFor(1000);
        View found = results(search);
        // For this word no teacher matches, so the teacher group is hidden while the question
        // group shows its more link.
        assertEquals(View.GONE, found.findViewById(R.id.rl_mingshi).getVisibility());
        assertEquals(View.VISIBLE, found.findViewById(R.id.rl_know_more).getVisibility());
        assertEquals(3, group(found, R.id.lv_know).getAdapter().getCount());
        assertEquals(1, group(found, R.id.lv_interview).getAdapter().getCount());
        // Built directly, not from a tap: a TeacherVideoDetialActivity with intentType 2 and no
        // video id must show the no-review toast.
        Robolectric.buildActivity(TeacherVideoDetialActivity.class, new Intent().putExtra("intentType", 2)).setup();
        AppTestSupport.idleFor(1000);
        assertEquals("该视频还没有点评", ShadowToast.getTextOfLatestToast());
        tapFirst(group(found, R.id.lv_know));
        opened(search, KnowDetialActivity.class, "problemId", 401);
        tapFirst(group(found, R.id.lv_famousteacherclass));
        // peekNextStartedActivity reads the intent without removing it, so opened can still
        // consume it after the student's name is checked.
        assertEquals("the reviewed student", "李小雨", shadowOf(search).peekNextStartedActivity().getStringExtra("userName"));
        opened(search, TeacherVideoDetialActivity.class, "tvideoId", 21);
        tapFirst(group(found, R.id.lv_interview));
        assertEquals("the reviewed student", "李小雨", shadowOf(search).peekNextStartedActivity().getStringExtra("userName"));
        opened(search, TeacherVideoDetialActivity.class, "intentType", 2);
        tapFirst(group(found, R.id.lv_onlineclass));
        opened(search, VideoOnLineActivity.class, "videoId", 51);
        tapFirst(group(found, R.id.lv_usersvideo));
        opened(search, VideoDetailInterviewActivity.class, "intentType", 1);

        // The more link opens a list starting with one page of StubServer.PAGE_SIZE rows; after
        // load more it holds 5, so five questions match in all.
        found.findViewById(R.id.rl_know_more).performClick();
        Activity more = next(search);
        ListView list = (ListView) more.findViewById(R.id.listview);
        assertEquals(StubServer.PAGE_SIZE, list.getAdapter().getCount());
        pull(more.findViewById(R.id.refresh), true);
        assertEquals(5, list.getAdapter().getCount());

        search(search, "美声");
        assertEquals(2, group(results(search), R.id.lv_know).getAdapter().getCount());
        // This search only adds to the history; its results are not checked.
        search(search, "芭蕾");
        search(search, "王建国");
        found = results(search);
        tapFirst(group(found, R.id.lv_mingshi));
        opened(search, FamousTeacherHomepage.class, "teacherId", 1);
        tapFirst(group(found, R.id.lv_users));
        opened(search, UserHomeActivity.class, "userId", 2);
        // History is one string with a leading comma, newest first; after 美声, 芭蕾 and 王建国 it reads
        // ",王建国,芭蕾,美声", and the earlier hot word search does not appear in it.
        assertEquals(",王建国,芭蕾,美声", SharedPrefer.getSearchHistory());
        // recreate rebuilds the activity, so the history list must be read back from storage
        // rather than from the first screen's memory.
        Activity again = Robolectric.buildActivity(SearchActivity.class).setup().recreate().get();
        assertEquals("[王建国, 芭蕾, 美声]", rowTexts((ListView) again.findViewById(R.id.search_history)).toString());
        hot = (AdapterView<?>) again.findViewById(R.id.grid_hot);
        hot.getAdapter().getView(0, null, hot).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals(3, group(results(again), R.id.lv_know).getAdapter().getCount());

        // Each row holds the more screen, the searchString it gets, the screen its first row
        // opens, and the extra key and value that screen must receive, e.g. SearchUserMore with
        // "张晓" must open UserHomeActivity with userId 3.
        Object[][] groups = {{SearchMingshiMore.class, "王", FamousTeacherHomepage.class, "teacherId", 1},
                {SearchUserMore.class, "张晓", UserHomeActivity.class, "userId", 3},
                {SearchFamousteacherClassMore.class, "芭蕾", TeacherVideoDetialActivity.class, "tvideoId", 25},
                {SearchAnalogyExamMore.class, "舞", TeacherVideoDetialActivity.class, "tvideoId", 32},
                {SearchOnlineClassMore.class, "芭蕾", VideoOnLineActivity.class, "videoId", 55},
                {SearchUsersVideoMore.class, "古典", VideoDetailInterviewActivity.class, "videoId", 42}};
        for (Object[] row : groups) {
            Activity screen = Robolectric.buildActivity(((Class<?>) row[0]).asSubclass(Activity.class),
                    new Intent().putExtra("searchString", (String) row[1])).setup().get();
            AppTestSupport.idleFor(1000);
            tapFirst((ListView) screen.findViewById(R.id.listview));
            opened(screen, (Class<?>) row[2], (String) row[3], (Integer) row[4]);
        }
    }

    @Test
    public void askAnswerLikeAndReportAQuestion() throws Exception {
        MainActivity main = start();
        AppTestSupport.loginAs(1);
        home(main).getView().findViewById(R.id.home_zhidao).performClick();
        Activity know = next(main);
        ListView questions = (ListView) know.findViewById(R.id.lv_Know);
        // The first page holds StubServer.PAGE_SIZE questions; after load more the list holds 7.
        assertEquals(StubServer.PAGE_SIZE, questions.getAdapter().getCount());
        assertTrue(rowTexts(questions).toString(), rowTexts(questions).contains("问：钢琴陪练有必要吗"));
        pull(know.findViewById(R.id.refresh_know), true);
        assertEquals(7, questions.getAdapter().getCount());

        // The category label of row 4 must open MoreAskActivity filtered to that category: only
        // voice questions with their label, not the piano one.
        questions.getAdapter().getView(4, null, questions).findViewById(R.id.tv_know_classfy).performClick();
        Activity more = next(know);
        assertTrue(more instanceof MoreAskActivity);
        List<String> voice = rowTexts((ListView) more.findViewById(R.id.lv_Know));
        assertTrue(voice.toString(), voice.contains("问：美声和流行唱法能兼顾吗") && voice.contains("声乐 ● 美声")
                && !voice.contains("问：钢琴陪练有必要吗"));

        click(know.findViewById(R.id.tv_ask));
        Activity ask = next(know);
        int stored = StubServer.collection("questions").length();
        tapRow((AdapterView<?>) ask.findViewById(R.id.gv_bigclass), 0);
        tapRow((AdapterView<?>) ask.findViewById(R.id.gv_littleclass), 0);
        // Changing the big class after a small class was picked must clear that pick, so sending
        // fails with the category toast and stores nothing.
        tapRow((AdapterView<?>) ask.findViewById(R.id.gv_bigclass), 1);
        ((EditText) ask.findViewById(R.id.et_know_ask)).setText("钢琴比赛穿什么好？");
        click(ask.findViewById(R.id.tv_IWanttoAsk));
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, StubServer.collection("questions").length());
        // With the first small class of the second big class picked, sending stores the question
        // with subArtType 3.
        tapRow((AdapterView<?>) ask.findViewById(R.id.gv_littleclass), 0);
        click(ask.findViewById(R.id.tv_IWanttoAsk));
        JSONObject asked = last("questions");
        assertEquals("钢琴比赛穿什么好？", asked.getString("title"));
        assertEquals(3, asked.getInt("subArtType"));
        // A pull down on the still open question list must put the new question first.
        pull(know.findViewById(R.id.refresh_know), false);
        assertEquals("钢琴比赛穿什么好？", ((KnowEntity) questions.getAdapter().getItem(0)).getTitle());

        // The detail screen was started from the ask screen after sending; its intent stays queued
        // there until read now.
        Activity detail = next(ask);
        assertTrue(detail instanceof KnowDetialActivity);
        assertEquals("钢琴比赛穿什么好？", ((TextView) detail.findViewById(R.id.know_detial_ask)).getText().toString());
        assertEquals("器乐 ● 钢琴", ((TextView) detail.findViewById(R.id.know_detial_classfy)).getText().toString());
        assertTrue("no answers yet", detail.findViewById(R.id.image_default).isShown());
        // The review box is given focus through the shadow before sending, as typing into it
        // would.
        shadowOf(detail).setCurrentFocus(detail.findViewById(R.id.edit_review));
        ((EditText) detail.findViewById(R.id.edit_review)).setText("正装或演出服都可以。");
        click(detail.findViewById(R.id.button_send));
        // The new answer is stored against the asked question's id.
        assertEquals(asked.getInt("id"), last("answers").getInt("problemId"));
        ListView answers = (ListView) detail.findViewById(R.id.listView);
        assertTrue(rowTexts(answers).toString(), rowTexts(answers).contains("正装或演出服都可以。"));
        // Once an answer exists the list shows and the empty picture hides.
        assertTrue(answers.isShown() && !detail.findViewById(R.id.image_default).isShown());

        // Liking the first answer row must raise its likeNum on the server from 0 to 1.
        answers.getAdapter().getView(0, null, answers).findViewById(R.id.know_comment_zan).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals(1, last("answers").getInt("likeNum"));
        click(detail.findViewById(R.id.text_jubao));
        // Reporting asks for confirmation; only the positive button sends the report with the
        // question's id and type 4.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals(asked.getInt("id"), last("reports").getInt("id"));
        assertEquals(4, last("reports").getInt("type"));

        // Four copies with ids 901 to 904 and no likes give the question five answers; one more is
        // sent, and the last load more must show all six, so paging restarts from the reload after
        // sending.
        for (int i = 1; i <= 4; i++) {
            // The copy goes through toString and back, so put changes the copy and not the stored
            // original.
            StubServer.collection("answers").put(new JSONObject(last("answers").toString()).put("id", 900 + i).put("likeNum", 0));
        }
        pull(detail.findViewById(R.id.refresh_detail), false);
        pull(detail.findViewById(R.id.refresh_detail), true);
        ((EditText) detail.findViewById(R.id.edit_review)).setText("还要注意鞋子。");
        click(detail.findViewById(R.id.button_send));
        pull(detail.findViewById(R.id.refresh_detail), true);
        assertEquals("page 2 after the reload", 6, answers.getAdapter().getCount());
    }

    @Test
    public void aUsersHomePageFromTheirAvatar() throws Exception {
        MainActivity main = start();
        home(main).getView().findViewById(R.id.home_zhidao).performClick();
        Activity know = next(main);
        ListView questions = (ListView) know.findViewById(R.id.lv_Know);
        // The avatar in the first question row must open its author's home page.
        questions.getAdapter().getView(0, null, questions).findViewById(R.id.ci_know_head).performClick();
        Activity page = next(know);
        assertEquals("李小雨", ((TextView) page.findViewById(R.id.text_name)).getText().toString());
        AdapterView<?> videos = (AdapterView<?>) page.findViewById(R.id.grid_video);
        // One page of StubServer.PAGE_SIZE videos, 6 after load more, including titles from both
        // pages.
        assertEquals(StubServer.PAGE_SIZE, videos.getAdapter().getCount());
        pull(page.findViewById(R.id.refresh_home), true);
        assertEquals(6, videos.getAdapter().getCount());
        assertTrue(rowTexts(videos).toString(), rowTexts(videos).containsAll(java.util.Arrays.asList("钢琴考级曲目", "芭蕾基本功")));
        // The first video opens the interview screen with intentType 2; the sixth, loaded by the
        // more request, with videoId 15.
        videos.getAdapter().getView(0, null, videos).findViewById(R.id.relative_video).performClick();
        opened(page, VideoDetailInterviewActivity.class, "intentType", 2);
        videos.getAdapter().getView(5, null, videos).findViewById(R.id.relative_video).performClick();
        opened(page, VideoDetailInterviewActivity.class, "videoId", 15);
    }

    @Test
    public void myCommentsAsAStudentAndMyRatingsAsATeacher() throws Exception {
        MainActivity main = start();
        AppTestSupport.loginAs(1);
        AppTestSupport.selectTab(main, "我的");
        main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.relative_assess).performClick();
        Activity comments = next(main);
        assertEquals("评论", ((TextView) comments.findViewById(R.id.text_title)).getText().toString());
        List<String> texts = rowTexts((ListView) comments.findViewById(R.id.list_comment));
        // As user 1 the screen is titled 评论 and each comment gives four texts in order: commenter,
        // short date, comment and a source line naming the video.
        assertEquals("[张晓晨, 03-11, 夜曲弹得很有感情, 来源：“肖邦夜曲”, 张晓晨, 03-10, 节奏很稳，加油！, 来源：“钢琴考级曲目”]",
                texts.toString());

        // After switching to user 2 the teacher list on the home tab is refreshed before the same
        // entry is used again.
        AppTestSupport.loginAs(2);
        // The first child fragment of the home tab is taken as the one holding refresh_teacher.
        pull(home(main).getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.refresh_teacher), false);
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("我的");
        mine.getView().findViewById(R.id.relative_assess).performClick();
        Activity ratings = next(main);
        assertEquals("评价", ((TextView) ratings.findViewById(R.id.text_title)).getText().toString());
        texts = rowTexts((ListView) ratings.findViewById(R.id.list_comment));
        // As user 2 the title turns to 评价, and only ratings meant for this user appear; another
        // teacher's rating must be left out.
        assertTrue(texts.toString(), texts.contains("讲解清楚，受益匪浅") && texts.contains("王老师点评很细致")
                && texts.contains("李小雨") && !texts.contains("刘老师很耐心"));
    }

    @Test
    public void emptyQuestionsAndSearchesSendNothingAndTeachersCannotAnswer() throws Exception {
        MainActivity main = start();
        AppTestSupport.loginAs(1);
        int stored = StubServer.collection("questions").length();
        Activity ask = Robolectric.buildActivity(com.mivarex.activity.know.AskActivity.class).setup().get();
        ((EditText) ask.findViewById(R.id.et_know_ask)).setText("没选分类的问题");
        click(ask.findViewById(R.id.tv_IWanttoAsk));
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.et_know_ask)).setText("");
        tapRow((AdapterView<?>) ask.findViewById(R.id.gv_bigclass), 0);
        tapRow((AdapterView<?>) ask.findViewById(R.id.gv_littleclass), 0);
        click(ask.findViewById(R.id.tv_IWanttoAsk));
        assertEquals("请输入要提问的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, StubServer.collection("questions").length());

        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // POST requests are counted before searching; the empty and one-character searches must
        // add none, the latter showing the too-short toast.
        long calls = StubServer.requests().stream().filter(r -> r.startsWith("POST")).count();
        search(search, "");
        search(search, "钢");
        assertEquals("输入内容过少", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, StubServer.requests().stream().filter(r -> r.startsWith("POST")).count());
        // A word with no match shows a toast and leaves the hot words grid in place.
        search(search, "大提琴");
        assertEquals("没有搜索到您输入的内容", ShadowToast.getTextOfLatestToast());
        assertNotNull(search.findViewById(R.id.grid_hot));
        // A search typed in the box gives the same 3 questions as the hot word tap.
        search(search, "钢琴");
        assertEquals(3, group(results(search), R.id.lv_know).getAdapter().getCount());

        AppTestSupport.loginAs(2);
        pull(home(main).getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.refresh_teacher), false);
        Activity detail = Robolectric.buildActivity(KnowDetialActivity.class,
                new Intent().putExtra("problemId", 401)).setup().get();
        // Opened as a teacher, the question detail hides the review box, so teachers cannot
        // answer.
        assertFalse(detail.findViewById(R.id.edit_review).isShown());
    }
}
