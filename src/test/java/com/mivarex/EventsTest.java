package com.mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivarex.activity.MainActivity;
import com.mivarex.activity.huodong.ActiveMoreShowActivity;
import com.mivarex.activity.huodong.ActivityDetial;
import com.mivarex.activity.huodong.ActivityHistoryActivity;
import com.mivarex.activity.huodong.ActivityWebActivity;
import com.mivarex.view.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Events: their history and pages, publishing and watching event videos, tips, my event videos. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** Opens the screen that an activity started last, as Android would. */
    private static Activity next(Activity from, Class<? extends Activity> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppTestSupport.idleFor(1500);
        return activity;
    }

    private static View eventTab(MainActivity main) throws Exception {
        AppTestSupport.selectTab(main, "活动");
        return main.getSupportFragmentManager().findFragmentByTag("活动").getView();
    }

    /** Taps a row's view as the list shows it. */
    private static void tapRow(AdapterView<?> list, int position, int id) {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    /** Pulls up at the end of a list, as the user does to load the next page. */
    private static void loadMore(RefreshLayout refresh) throws Exception {
        Field listener = RefreshLayout.class.getDeclaredField("mOnLoadListener");
        listener.setAccessible(true);
        ((RefreshLayout.OnLoadListener) listener.get(refresh)).onLoad();
        AppTestSupport.idleFor(1500);
    }

    @Test
    public void pastEventsOpenTheirDetailOrWebPageAndMoreVideosPageOn() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        eventTab(main).findViewById(R.id.iv_historyrecord).performClick();
        Activity history = next(main, ActivityHistoryActivity.class);
        ListView events = (ListView) history.findViewById(R.id.list_activity);
        assertEquals(3, events.getAdapter().getCount());

        tapRow(events, 1, R.id.image_history);
        Activity detail = next(history, ActivityDetial.class);
        String texts = AppTestSupport.visibleTexts(detail.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("器乐作品展演，已圆满结束。"));
        assertEquals(0xFFE3F2FD, ((ColorDrawable) detail.findViewById(R.id.ll_active).getBackground()).getColor());
        assertTrue(AppTestSupport.fetched("c1.png") && AppTestSupport.fetched("deco.png"));
        assertEquals(5, ((AdapterView<?>) detail.findViewById(R.id.gv_video)).getAdapter().getCount());
        assertFalse("an ended event takes no uploads", detail.findViewById(R.id.iv_upload).hasOnClickListeners());

        detail.findViewById(R.id.tv_moreshow).performClick();
        Activity more = next(detail, ActiveMoreShowActivity.class);
        AdapterView<?> grid = (AdapterView<?>) more.findViewById(R.id.grid_list);
        assertEquals(StubServer.PAGE_SIZE, grid.getAdapter().getCount());
        loadMore((RefreshLayout) more.findViewById(R.id.refresh_List));
        assertEquals(5, grid.getAdapter().getCount());
        assertTrue(AppTestSupport.rowTexts(grid).toString().contains("春江花月夜"));
        loadMore((RefreshLayout) more.findViewById(R.id.refresh_List));
        assertEquals("已经是最后一页啦", ShadowToast.getTextOfLatestToast());

        tapRow(events, 0, R.id.image_history);
        Activity web = next(history, ActivityWebActivity.class);
        String address = shadowOf((WebView) web.findViewById(R.id.web_activity)).getLastLoadedUrl();
        assertEquals(StubServer.PRE_URI + "event302.html", address);
        try (InputStream page = new URL(address).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("舞蹈公开课"));
        }
    }
}
