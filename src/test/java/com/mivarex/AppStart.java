package com.mivarex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

/**
 * The program's start (not a test: run it with the README's start command). Starts the
 * stand-in server, mounts the storage card as a device has it, and starts the activity that
 * the property start.activity names (the manifest's launcher when none is
 * named) as Android does, prints the texts that the screen shows and, where
 * native graphics run, saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is started first so that requests made while the activity is being set up
        // have somewhere to go.
        StubServer.start();
        // Set before the activity is built, so any storage check during setup already sees a
        // mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher's class name is read even when start.activity is set, because the default
        // argument is evaluated before the call.
        Class<? extends Activity> launcher = Class.forName(System.getProperty("start.activity",
                launch.getComponent().getClassName())).asSubclass(Activity.class);
        // Keeps the launcher's action and categories but points the intent at the chosen class.
        launch.setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // start.wait is in milliseconds and defaults to 3000.
        AppTestSupport.idleFor(Long.getLong("start.wait", 3000));

        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getName() + " shows:");
        for (String text : AppTestSupport.visibleTexts(decor)) {
            System.out.println("  " + text);
        }
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // A window that has not been laid out reports 0, so 480 by 800 is used instead.
            int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
            int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
            // Measured and laid out at exactly the bitmap's size so the drawing fills it.
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Resolved against the working directory, and target must already exist or opening the
            // stream throws.
            File out = new File("target/start.png");
            try (OutputStream os = new FileOutputStream(out)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("== screenshot: " + out.getAbsolutePath());
        }
    }
}
