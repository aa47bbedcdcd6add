/*
 * Drives the account screens under Robolectric as a user would, tapping views and typing into
 * fields. Each test checks the toasts shown and what StubServer's collections and SharedPrefer
 * hold afterwards. Helpers follow started intents into real activities (next), drain them while
 * looking for a screen (assertStarted), and wait after clicks so server replies arrive before the
 * asserts. Tests shape the server's answers by editing the JSON records that user returns, which
 * are the rows the server itself reads. Every test but the agreement one begins with
 * AppTestSupport.startApp.
 */
package com.mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivarex.activity.MainActivity;
import com.mivarex.activity.login.FinishZiliaoActivity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.activity.login.ModifyActivity;
import com.mivarex.activity.login.PrivacyActivity;
import com.mivarex.activity.login.RegisterActivity;
import com.mivarex.utils.SharedPrefer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** Sign-up, log-in and log-out, sessions, and the profile, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Opens the screen that an activity started last, as Android would. */
    private static Activity next(Activity from) throws Exception {
        // Consumes the intent, so a second call sees the next start and not this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // The class is loaded from the component name and built with the same intent, so the
        // screen gets the extras it was sent; setup runs it until it is resumed.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        AppTestSupport.idleFor(300);
        return activity;
    }

    /** Fails unless the activity has started a screen of this class since the last look. */
    private static void assertStarted(Activity from, Class<?> screen) {
        Intent started;
        // Intents before the match are consumed and those without a component are skipped, so this
        // passes if the screen was started at any point since the previous read.
        do {
            started = shadowOf(from).getNextStartedActivity();
        } while (started != null && (started.getComponent() == null
                || !screen.getName().equals(started.getComponent().getClassName())));
        assertNotNull(screen.getSimpleName() + " not started", started);
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // The 1500 ms wait lets server replies, toasts and follow-up screen starts land before the
        // caller asserts.
        AppTestSupport.idleFor(1500);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Fragment mineTab(MainActivity main) throws InterruptedException {
        AppTestSupport.selectTab(main, "我的");
        // The tab's fragment is found under the same label the tab is selected by.
        return main.getSupportFragmentManager().findFragmentByTag("我的");
    }

    private static JSONObject user(String field, Object value) throws Exception {
        for (int i = 0; i < StubServer.collection("users").length(); i++) {
            JSONObject user = StubServer.collection("users").getJSONObject(i);
            // Both sides are compared as strings, so user("id", 3) matches a stored 3 or "3". The
            // first match wins, and null means there is no such user.
            if (String.valueOf(value).equals(String.valueOf(user.opt(field)))) {
                return user;
            }
        }
        return null;
    }

    /**
     * Taps the avatar, picks a picture from the album and returns the crop screen's square: the
     * gallery and the crop screen answer as they would on a device.
     */
    private static void pickAvatar(Activity activity, int avatarId) throws Exception {
        activity.findViewById(avatarId).performClick();
        // Item 0 of the chooser dialog is the album entry, which starts an ACTION_PICK for a
        // result.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file is filled with the bucket's u1.png bytes before its Uri is handed back
        // as the pick result.
        File picture = new File(activity.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(StubServer.storedFile("u1.png"));
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The app asks for a crop only after the pick result arrives, so this read must follow
        // receiveResult. The crop output goes to the Uri the app put in its output extra.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra("output");
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(StubServer.storedFile("u1.png"));
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("output", output));
        // The longer wait covers the upload that the cropped image starts.
        AppTestSupport.idleFor(3000);
    }

    @Test
    public void signUpWithSmsCodeThenCompleteTheProfile() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        mineTab(main).getView().findViewById(R.id.text_login).performClick();
        Activity login = next(main);
        click(login, R.id.tv_register);
        Activity register = next(login);
        assertTrue(register instanceof RegisterActivity);

        type(register, R.id.username, "13900000009");
        click(register, R.id.get_yanzhengma_tv);
        // The code request must succeed before the server's smsCodes row can be read back.
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        String code = null;
        // The loop keeps the last row for this number, so after repeated requests the newest code
        // is used.
        for (int i = 0; i < StubServer.collection("smsCodes").length(); i++) {
            JSONObject sms = StubServer.collection("smsCodes").getJSONObject(i);
            if ("13900000009".equals(sms.getString("phoneNum"))) {
                code = sms.getString("code");
            }
        }
        // The wrong code is picked so that it differs from the real one: 1234, unless the real
        // code is 1234, in which case 4321.
        type(register, R.id.yanzhengma_et, code.equals("1234") ? "4321" : "1234");
        type(register, R.id.password, "secret1");
        type(register, R.id.confirm_password, "secret1");
        ((CheckBox) register.findViewById(R.id.agree_cb)).setChecked(true);
        click(register, R.id.tv_next);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        // A refused code must not create the account.
        assertNull(user("phoneNum", "13900000009"));

        type(register, R.id.yanzhengma_et, code);
        click(register, R.id.tv_next);
        JSONObject stored = user("phoneNum", "13900000009");
        assertNotNull(stored);
        // Registration stores the new account's id locally at once.
        assertEquals(stored.getString("id"), SharedPrefer.getUserId());

        Activity finish = next(register);
        assertTrue(finish instanceof FinishZiliaoActivity);
        type(finish, R.id.owner_name_et, "小");
        click(finish, R.id.tv_finishziliao);
        // A one-character nickname is refused before anything is sent.
        assertEquals("昵称不得少于2个字符", ShadowToast.getTextOfLatestToast());
        // Putting akExpires 1 on the live record makes the server treat the session as expired, so
        // the upload is refused; removing the field afterwards restores a valid session.
        stored.put("akExpires", 1L);
        pickAvatar(finish, R.id.owner_head_pic_iv);
        assertFalse("an upload refused for an old session closes its dialog", ShadowDialog.getLatestDialog().isShowing());
        stored.remove("akExpires");
        pickAvatar(finish, R.id.owner_head_pic_iv);
        String key = stored.optString("userPhoto");
        // Uploading alone leaves the server's userPhoto empty; it is written only when the profile
        // is submitted.
        assertEquals("", key);
        assertTrue(SharedPrefer.getUserHeadUrl().startsWith(StubServer.PRE_URI + "aup_" + stored.getString("id") + "_"));
        // The bucket key is the head URL without PRE_URI, in the form aup_ followed by the user id
        // and an underscore.
        key = SharedPrefer.getUserHeadUrl().substring(StubServer.PRE_URI.length());
        assertNotNull("the avatar reached the bucket", StubServer.storedFile(key));

        type(finish, R.id.owner_name_et, "小雨点");
        click(finish, R.id.tv_finishziliao);
        assertEquals("小雨点", stored.getString("userName"));
        // Submitting writes the nickname and the uploaded key together, then moves on to
        // MainActivity.
        assertEquals(key, stored.getString("userPhoto"));
        assertStarted(finish, MainActivity.class);
    }

    @Test
    public void theUserAgreementOpensFromSignUp() throws Exception {
        // RegisterActivity is built directly here, so the server has to be started by hand instead
        // of through startApp.
        StubServer.start();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.xieyi_tv);
        assertTrue(next(register) instanceof PrivacyActivity);
    }

    @Test
    public void logInThenLogOut() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        mineTab(main).getView().findViewById(R.id.text_login).performClick();
        Activity login = next(main);
        type(login, R.id.username, "13800000003");
        type(login, R.id.password, "");
        click(login, R.id.tv_login);
        // An empty password is refused without a request. The next attempt uses a wrong password,
        // which the server rejects, and the local id stays "0".
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.password, "654321");
        click(login, R.id.tv_login);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("0", SharedPrefer.getUserId());

        type(login, R.id.password, "123456");
        click(login, R.id.tv_login);
        // User 3's ak is copied from the server record.
        assertEquals("3", SharedPrefer.getUserId());
        assertEquals(user("id", 3).getString("ak"), SharedPrefer.getUserAk());
        MainActivity home = (MainActivity) next(login);
        Fragment mine = mineTab(home);
        assertEquals("张晓晨", ((TextView) mine.getView().findViewById(R.id.text_name)).getText().toString());

        mine.getView().findViewById(R.id.iv_loginOut).performClick();
        // Log-out asks for confirmation in a SweetAlert dialog, whose confirm button carries the
        // library's own id.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        home.getSupportFragmentManager().beginTransaction().remove(mine).commitNow();
        AppTestSupport.idleFor(1500);
        assertEquals("0", SharedPrefer.getUserId());
        // Logging out clears the ak on the server as well as locally.
        assertEquals("", user("id", 3).getString("ak"));
        assertStarted(home, LoginActivity.class);
    }

    @Test
    public void anExpiredSessionLogsInAgainAndAForeignOneGoesToLogIn() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.loginAs(1);
        JSONObject stored = user("id", 1);
        // The server record gets a token and an expired akExpires, and the same token is saved
        // locally, so the next request meets an expired session that the app can renew with the
        // token.
        stored.put("token", "token-1").put("akExpires", 1L);
        SharedPrefer.saveToken("token-1");
        AppTestSupport.selectTab(main, "课程");
        assertNotEquals("ak-1", SharedPrefer.getUserAk());
        // The renewal replaced the local ak with the server's current one.
        assertEquals(stored.getString("ak"), SharedPrefer.getUserAk());

        // An ak changed on the server without the app knowing is treated as a login elsewhere: a
        // fresh MainActivity must clear the id and send the user to log in.
        stored.put("ak", "another-device");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.selectTab(again, "课程");
        assertStarted(again, LoginActivity.class);
        assertEquals("0", SharedPrefer.getUserId());
    }

    @Test
    public void editNicknameAndAvatar() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        AppTestSupport.loginAs(1);
        Fragment mine = mineTab(main);
        mine.getView().findViewById(R.id.linear_login).performClick();
        Activity modify = next(main);
        assertTrue(modify instanceof ModifyActivity);
        // ModifyActivity opens with the current nickname filled in.
        assertEquals("李小雨", ((EditText) modify.findViewById(R.id.edit_name)).getText().toString());

        type(modify, R.id.edit_name, "超过六个字的昵称");
        click(modify, R.id.btn_modify);
        // Eight characters exceed the six-character limit, and the server record keeps the old
        // name.
        assertEquals("昵称不得多于6个字符", ShadowToast.getTextOfLatestToast());
        assertEquals("李小雨", user("id", 1).getString("userName"));

        pickAvatar(modify, R.id.circle_head);
        type(modify, R.id.edit_name, "雨桐");
        click(modify, R.id.btn_modify);
        JSONObject stored = user("id", 1);
        assertEquals("雨桐", stored.getString("userName"));
        // The uploaded key follows the aup_ plus user id pattern, here aup_1_.
        assertTrue(stored.getString("userPhoto").startsWith("aup_1_"));
        assertNotNull(StubServer.storedFile(stored.getString("userPhoto")));
        assertEquals("雨桐", SharedPrefer.getUserName());
        assertEquals(StubServer.PRE_URI + stored.getString("userPhoto"), SharedPrefer.getUserHeadUrl());
        // plainRequests lists requests that did not use HTTPS, so it must stay empty.
        assertEquals("the upload token and the photo go over HTTPS", "[]", StubServer.plainRequests().toString());
    }

    @Test
    public void thePersonalCentreOpensItsScreensAndClearsTheCache() throws Exception {
        MainActivity main = AppTestSupport.startApp();
        Fragment mine = mineTab(main);
        mine.getView().findViewById(R.id.relative_wallet).performClick();
        // While logged out, a row shows the login prompt and opens LoginActivity instead of its
        // own screen.
        assertEquals("您需要登录之后才可以进行操作", ShadowToast.getTextOfLatestToast());
        assertStarted(main, LoginActivity.class);

        AppTestSupport.loginAs(1);
        // rows and screens are parallel arrays: entry i of one must match entry i of the other. A
        // subpackage prefix such as mine. in a name also pins the screen's package.
        int[] rows = {R.id.relative_wallet, R.id.relative_interview, R.id.relative_activity, R.id.relative_audit,
                R.id.relative_assess, R.id.relative_order, R.id.relative_quan, R.id.relative_about};
        String[] screens = {"mine.WalletActivity", "InterViewActivity", "mine.ActivityVideoListActivity",
                "mine.AuditListActivity", "mine.UserVideoCommentListActivity", "pay.OrderManageActivity",
                "mine.CouponListActivity", "AboutActivity"};
        for (int i = 0; i < rows.length; i++) {
            mine.getView().findViewById(rows[i]).performClick();
            String started = shadowOf(main).getNextStartedActivity().getComponent().getClassName();
            assertTrue(started, started.endsWith(screens[i]));
        }

        File video = new File(android.os.Environment.getExternalStorageDirectory(), "com.mivarex/videoDownload/old.mp4");
        // createNewFile throws when the directory is absent and returns false when the file
        // exists, so both the videoDownload directory and a fresh file are required here.
        assertTrue(video.createNewFile());
        mine.getView().findViewById(R.id.relative_setting).performClick();
        // The settings row asks before clearing; confirming deletes downloaded videos, as the
        // removed old.mp4 shows.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppTestSupport.idleFor(300);
        assertFalse(video.exists());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }
}
