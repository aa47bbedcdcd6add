package com.mivarex;

import static com.mivarex.AppTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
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
import com.mivarex.entity.KnowEntity;
import com.mivarex.view.RefreshLayout;
import com.mivarex.view.RefreshLayoutGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

/** Q&A, search, a user's home page and my comments, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    /** Opens the screen that an activity started last, as Android would. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        AppTestSupport.idleFor(1000);
        return activity;
    }

    private static void click(View view) throws InterruptedException {
        view.performClick();
        AppTestSupport.idleFor(1000);
    }

    private static void tapRow(AdapterView<?> list, int position) throws InterruptedException {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTestSupport.idleFor(300);
    }

    /** Opens the app with its storage card in, where the feed keeps the reply that the other screens read. */
    private static MainActivity start() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        return AppTestSupport.startApp();
    }

    private static Fragment home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("首页");
    }

    /** Pulls down (refresh) or up (load more) on a list, as the user does. */
    private static void pull(View refresh, boolean up) throws Exception {
        if (up) {
            Field listener = refresh.getClass().getDeclaredField("mOnLoadListener");
            listener.setAccessible(true);
            Object load = listener.get(refresh);
            if (load instanceof RefreshLayout.OnLoadListener) {
                ((RefreshLayout.OnLoadListener) load).onLoad();
            } else {
                ((RefreshLayoutGridView.OnLoadListener) load).onLoad();
            }
        } else {
            Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        }
        AppTestSupport.idleFor(1000);
    }

    private static JSONObject last(String collection) throws Exception {
        return StubServer.collection(collection).getJSONObject(StubServer.collection(collection).length() - 1);
    }

    @Test
    public void askAnswerLikeAndReportAQuestion() throws Exception {
        MainActivity main = start();
        AppTestSupport.loginAs(1);
        home(main).getView().findViewById(R.id.home_zhidao).performClick();
        Activity know = next(main);
        ListView questions = (ListView) know.findViewById(R.id.lv_Know);
        assertEquals(StubServer.PAGE_SIZE, questions.getAdapter().getCount());
        assertTrue(rowTexts(questions).toString(), rowTexts(questions).contains("问：钢琴陪练有必要吗"));
        pull(know.findViewById(R.id.refresh_know), true);
        assertEquals(7, questions.getAdapter().getCount());

        questions.getAdapter().getView(4, null, questions).findViewById(R.id.tv_know_classfy).performClick();
        Activity more = next(know);
        assertTrue(more instanceof MoreAskActivity);
        List<String> voice = rowTexts((ListView) more.findViewById(R.id.lv_Know));
        assertTrue(voice.toString(), voice.contains("问：美声和流行唱法能兼顾吗") && voice.contains("声乐 ● 美声")
                && !voice.contains("问：钢琴陪练有必要吗"));

        click(know.findViewById(R.id.tv_ask));
        Activity ask = next(know);
        tapRow((AdapterView<?>) ask.findViewById(R.id.gv_bigclass), 1);
        tapRow((AdapterView<?>) ask.findViewById(R.id.gv_littleclass), 0);
        ((EditText) ask.findViewById(R.id.et_know_ask)).setText("钢琴比赛穿什么好？");
        click(ask.findViewById(R.id.tv_IWanttoAsk));
        JSONObject asked = last("questions");
        assertEquals("钢琴比赛穿什么好？", asked.getString("title"));
        assertEquals(3, asked.getInt("subArtType"));
        pull(know.findViewById(R.id.refresh_know), false);
        assertEquals("钢琴比赛穿什么好？", ((KnowEntity) questions.getAdapter().getItem(0)).getTitle());

        Activity detail = next(ask);
        assertTrue(detail instanceof KnowDetialActivity);
        assertEquals("钢琴比赛穿什么好？", ((TextView) detail.findViewById(R.id.know_detial_ask)).getText().toString());
        assertEquals("器乐 ● 钢琴", ((TextView) detail.findViewById(R.id.know_detial_classfy)).getText().toString());
        shadowOf(detail).setCurrentFocus(detail.findViewById(R.id.edit_review));
        ((EditText) detail.findViewById(R.id.edit_review)).setText("正装或演出服都可以。");
        click(detail.findViewById(R.id.button_send));
        assertEquals(asked.getInt("id"), last("answers").getInt("problemId"));
        ListView answers = (ListView) detail.findViewById(R.id.listView);
        assertTrue(rowTexts(answers).toString(), rowTexts(answers).contains("正装或演出服都可以。"));

        answers.getAdapter().getView(0, null, answers).findViewById(R.id.know_comment_zan).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals(1, last("answers").getInt("likeNum"));
        click(detail.findViewById(R.id.text_jubao));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals(asked.getInt("id"), last("reports").getInt("id"));
        assertEquals(4, last("reports").getInt("type"));
    }
}
