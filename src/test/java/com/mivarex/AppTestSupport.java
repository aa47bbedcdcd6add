package com.mivarex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivarex.activity.MainActivity;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.view.RefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What the tests and the start share: waiting on the main looper and reading what a screen shows. */
public class AppTestSupport {

    /**
     * Runs the main looper for the given time, its clock going with the real one, so that replies
     * from other threads and delayed messages are delivered.
     */
    public static void idleFor(long millis) throws InterruptedException {
        // Each step sleeps 10 ms of real time and then advances the looper clock 10 ms, so posted
        // delays line up with real waits; 1500 ms is at most about 150 steps.
        long deadline = System.currentTimeMillis() + millis;
        // The loop always runs at least once, so idleFor(0) still advances the clock 10 ms.
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        } while (System.currentTimeMillis() < deadline);
    }

    /** Pulls up at the end of a list, as the user does to load the next page. */
    public static void loadMore(RefreshLayout refresh) throws Exception {
        // Reads the private listener by its field name and calls onLoad directly, with no drag
        // gesture; renaming the field breaks this with NoSuchFieldException.
        Field listener = RefreshLayout.class.getDeclaredField("mOnLoadListener");
        listener.setAccessible(true);
        ((RefreshLayout.OnLoadListener) listener.get(refresh)).onLoad();
        idleFor(1500);
    }

    /**
     * Starts (or resets) the stand-in server and opens the app on its launcher, the tab shell, with
     * its storage card mounted as on a device.
     */
    public static MainActivity startApp() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both image caches are cleared so that each test's images are requested from the server
        // again; fetched only sees requests that reach it.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1500);
        return activity;
    }

    /** Saves the session of a stored user as log-in does, and gives the server the same key. */
    public static void loginAs(int userId) throws Exception {
        JSONObject user = null;
        // The last row with the id wins; for an unknown id, user stays null and the put below
        // throws.
        for (int i = 0; i < StubServer.collection("users").length(); i++) {
            if (StubServer.collection("users").getJSONObject(i).getInt("id") == userId) {
                user = StubServer.collection("users").getJSONObject(i);
            }
        }
        // Written into the stored user row so that the key the app sends matches this user on the
        // server side.
        user.put("ak", "ak-" + userId);
        SharedPrefer.saveUserId(String.valueOf(userId));
        SharedPrefer.saveUserAk("ak-" + userId);
        SharedPrefer.saveUserName(user.getString("userName"));
        // The stored photo is a path relative to PRE_URI.
        SharedPrefer.saveUserHeadUrl(StubServer.PRE_URI + user.getString("userPhoto"));
    }

    /** Taps the tab with this label. */
    public static void selectTab(MainActivity activity, String label) throws InterruptedException {
        ((View) findText(activity.getWindow().getDecorView(), label).getParent()).performClick();
        idleFor(1500);
    }

    /** The texts of every row of a list or grid, as its adapter shows them. */
    public static List<String> rowTexts(AdapterView<?> list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time.
            View row = list.getAdapter().getView(i, null, list);
            // A spec of 0 is UNSPECIFIED with size 0, so the row measures to its content.
            row.measure(0, 0);
            texts.addAll(allTexts(row));
        }
        return texts;
    }

    private static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<String>();
        // Uses visibility rather than isShown: rows built here have no parent, and isShown would
        // be false for all of them.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped; hints are not read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth first, so a group's own text comes before its children's.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Answers the album pick an activity started, with the stored u1.png, and then the crop screen
     * it started, with the stored t1.png, as a device would.
     */
    public static void answerAlbumAndCrop(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // The crop request exists only after the pick's result is delivered, so the two are
        // answered in this order.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked picture goes into the cache directory, which needs no storage permission.
        File picture = new File(activity.getCacheDir(), "album.png");
        Files.write(picture.toPath(), StubServer.storedFile("u1.png"));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra("output");
        // The crop's result file is written at the path the activity chose before the result is
        // delivered.
        Files.write(new File(output.getPath()).toPath(), StubServer.storedFile("t1.png"));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("output", output));
    }

    /**
     * True when the server was asked for this file (an image URL with any size suffix), waiting up
     * to three seconds for the image loader's threads.
     */
    public static boolean fetched(String file) throws InterruptedException {
        // 30 rounds of 100 ms is about three seconds; requests already made are found before the
        // first wait.
        for (int wait = 0; wait < 30; wait++) {
            for (String request : StubServer.requests()) {
                // Matching with contains lets a size suffix follow the name, e.g. /files/u1.png
                // followed by any suffix.
                if (request.startsWith("GET ") && request.contains("/files/" + file)) {
                    return true;
                }
            }
            idleFor(100);
        }
        return false;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks every ancestor, so views inside a hidden or detached branch are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown TextView with exactly this text, or null. */
    public static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // The whole text must match exactly, and the first match in depth-first order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
