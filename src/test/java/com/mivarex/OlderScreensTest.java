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
import android.widget.TextView;

import com.mivarex.activity.pay.InterviewOrderActivity;
import com.mivarex.video.CommentTeacherActivity;
import com.mivarex.zhifu.OrderListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older version's screens: review orders and ratings, works to review, teacher and user pages, tippers. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Before
    public void start() throws Exception {
        StubServer.start();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleFor(1500);
        return activity;
    }

    /** The row of a list (as its adapter makes it) whose texts contain the words. */
    private static View row(ListView list, String words) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.text_info)).getText().toString().contains(words)) {
                return row;
            }
        }
        throw new AssertionError(words + " not in " + rowTexts(list));
    }

    /** The stored row of a collection whose field has the value, or null. */
    static JSONObject stored(String collection, String field, int value) throws Exception {
        for (int i = 0; i < StubServer.collection(collection).length(); i++) {
            JSONObject row = StubServer.collection(collection).getJSONObject(i);
            if (row.optInt(field) == value) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void reviewOrdersBuyCancelAndRate() throws Exception {
        AppTestSupport.loginAs(1);
        OrderListActivity orders = open(OrderListActivity.class, new Intent());
        ListView list = (ListView) orders.findViewById(R.id.list_order);
        assertEquals(rowTexts(list).toString(), 4, list.getAdapter().getCount());

        row(list, "卡农").findViewById(R.id.tv_buy_rightnow).performClick();
        Intent checkout = shadowOf(orders).getNextStartedActivity();
        assertEquals(InterviewOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(704, checkout.getIntExtra("orderId", 0));
        assertTrue(checkout.getBooleanExtra("isOrderList", false));
        assertEquals(200.0, checkout.getDoubleExtra("price", 0), 0);
        assertEquals(705, checkout.getIntExtra("videoId", 0));

        orders = open(OrderListActivity.class, new Intent());
        list = (ListView) orders.findViewById(R.id.list_order);
        row(list, "卡农").findViewById(R.id.tv_buy_cancel).performClick();
        idleFor(1500);
        assertNull(stored("orders", "id", 704));
        assertEquals(3, list.getAdapter().getCount());

        row(list, "黄河协奏曲").findViewById(R.id.image_state).performClick();
        Intent rate = shadowOf(orders).getNextStartedActivity();
        CommentTeacherActivity comment = open(CommentTeacherActivity.class, rate);
        assertEquals("王建国", ((TextView) comment.findViewById(R.id.text_name)).getText().toString());
        comment.findViewById(R.id.image_star4).performClick();
        ((EditText) comment.findViewById(R.id.edit_review)).setText("点评很到位");
        comment.findViewById(R.id.button_submit).performClick();
        idleFor(1500);
        JSONObject rating = stored("pingComments", "orderId", 700);
        assertEquals(4, rating.getInt("score"));
        assertEquals("点评很到位", rating.getString("content"));

        comment = open(CommentTeacherActivity.class, rate);
        assertEquals("点评很到位", ((EditText) comment.findViewById(R.id.edit_review)).getText().toString());
        assertEquals(View.GONE, comment.findViewById(R.id.button_submit).getVisibility());
        assertEquals(R.mipmap.comment_star_press, shadowOf(((ImageView) comment.findViewById(R.id.image_star4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.comment_star_normal, shadowOf(((ImageView) comment.findViewById(R.id.image_star5)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyRatingOrNoStarsSendsNothing() throws Exception {
        AppTestSupport.loginAs(1);
        CommentTeacherActivity comment = open(CommentTeacherActivity.class, new Intent().putExtra("orderId", 700));
        comment.findViewById(R.id.image_star3).performClick();
        comment.findViewById(R.id.button_submit).performClick();
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        comment = open(CommentTeacherActivity.class, new Intent().putExtra("orderId", 700));
        ((EditText) comment.findViewById(R.id.edit_review)).setText("好");
        comment.findViewById(R.id.button_submit).performClick();
        assertEquals("请对名师做出评价", ShadowToast.getTextOfLatestToast());
        idleFor(500);
        assertFalse(StubServer.requests().toString().contains("addComment"));
        assertNull(stored("pingComments", "orderId", 700));
    }
}
