package com.mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.getui.PushReceiver;
import com.mivarex.activity.MainActivity;
import com.mivarex.main.AboutActivity;
import com.mivarex.xingtoutiao.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Push messages and the push token, WeChat's callback, and the about page. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** What Getui's service does with a client id: a broadcast to the app's receiver. */
    private static void sendClientId(String cid) throws InterruptedException {
        Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", cid);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        AppTestSupport.idleFor(1500);
    }

    @Test
    public void pushTokenIsKeptForTheUserAndReplacedByANewOne() throws Exception {
        AppTestSupport.startApp();
        AppTestSupport.loginAs(1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

        sendClientId("cid-first");
        sendClientId("cid-second");

        JSONArray tokens = StubServer.collection("pushTokens");
        assertEquals(1, tokens.length());
        assertEquals(1, tokens.getJSONObject(0).getInt("userId"));
        assertEquals("cid-second", tokens.getJSONObject(0).getString("str"));
        assertEquals("860000000000001", tokens.getJSONObject(0).getString("key"));
    }

    @Test
    public void weChatCallbackClosesWithoutACrash() {
        Intent fromWeChat = new Intent(Intent.ACTION_VIEW);
        fromWeChat.putExtra("_wxapi_command_type", 2);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutPageShowsTheQqNumberAndCopiesIt() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.selectTab(main, "我的");
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("我的");
        mine.getView().findViewById(R.id.relative_about).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();

        TextView qq = about.findViewById(R.id.text_qq);
        assertTrue(qq.getText().toString(), qq.getText().toString().contains("10000001"));
        qq.performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
