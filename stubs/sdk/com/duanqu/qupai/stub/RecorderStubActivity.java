/**
 * Stand-in for the Qupai video recorder's recording screen, which no registry serves. It starts
 * no camera: it writes a placeholder recording into the app's external files dir (a 64x64 black
 * H.264 MP4 of 181 seconds, made for this stand-in with ffmpeg, and 9 small solid-colour PNG
 * thumbnails), then finishes at once with RESULT_OK and the result Intent that
 * com.teltaro.result.RecordResult reads: a Bundle under "teltaro.edit.result" holding "path" (the
 * video file) and "thumbnail" (the 9 image paths).
 *
 * It has to be declared in AndroidManifest.xml to be started.
 */
package com.duanqu.qupai.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecorderStubActivity extends Activity {
    /** Keys of the result, as com.teltaro.result.RecordResult reads them. */
    public static final String RESULT_KEY = "teltaro.edit.result";
    public static final String XTRA_PATH = "path";
    public static final String XTRA_THUMBNAIL = "thumbnail";

    private static final String TAG = "RecorderStub";
    private static final int THUMBNAIL_COUNT = 9;
    private static final int THUMBNAIL_SIZE = 64;

    private static final String VIDEO_MP4_BASE64 =
            "AAAAIGZ0eXBpc29tAAACAGlzb21pc28yYXZjMW1wNDEAAAXVbW9vdgAAAGxtdmhkAAAAAAAAAAAAAAAA"
            + "AAAD6AACwwgAAQAAAQAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAABAAAAA"
            + "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAgAABSR0cmFrAAAAXHRraGQAAAADAAAAAAAAAAAAAAAB"
            + "AAAAAAACwwgAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAABAAAAA"
            + "AEAAAABAAAAAAAAkZWR0cwAAABxlbHN0AAAAAAAAAAEAAsMIAAAAAAABAAAAAAScbWRpYQAAACBtZGhk"
            + "AAAAAAAAAAAAAAAAAABAAAAtQABVxAAAAAAALWhkbHIAAAAAAAAAAHZpZGUAAAAAAAAAAAAAAABWaWRl"
            + "b0hhbmRsZXIAAAAER21pbmYAAAAUdm1oZAAAAAEAAAAAAAAAAAAAACRkaW5mAAAAHGRyZWYAAAAAAAAA"
            + "AQAAAAx1cmwgAAAAAQAABAdzdGJsAAAAu3N0c2QAAAAAAAAAAQAAAKthdmMxAAAAAAAAAAEAAAAAAAAA"
            + "AAAAAAAAAAAAAEAAQABIAAAASAAAAAAAAAABDExhdmMgbGlieDI2NAAAAAAAAAAAAAAAAAAAAAAAAAAA"
            + "GP//AAAAMWF2Y0MBQsAK/+EAGGdCwAqmERCbARAAAAMAEAAAAwAg8SJhGAEABmjIQgGUsgAAABBwYXNw"
            + "AAAAAQAAAAEAAAAUYnRydAAAAAAAAABtAAAAbQAAABhzdHRzAAAAAAAAAAEAAAC1AABAAAAAABRzdHNz"
            + "AAAAAAAAAAEAAAABAAAAHHN0c2MAAAAAAAAAAQAAAAEAAAC1AAAAAQAAAuhzdHN6AAAAAAAAAAAAAAC1"
            + "AAACkAAAAAoAAAALAAAACwAAAAsAAAALAAAACwAAAAsAAAALAAAACwAAAAsAAAALAAAACwAAAAsAAAAL"
            + "AAAACwAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAK"
            + "AAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAK"
            + "AAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAK"
            + "AAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAK"
            + "AAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAK"
            + "AAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAK"
            + "AAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAK"
            + "AAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAK"
            + "AAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAK"
            + "AAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAK"
            + "AAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAKAAAACgAAAAoAAAAK"
            + "AAAACgAAABRzdGNvAAAAAAAAAAEAAAYFAAAAPXVkdGEAAAA1bWV0YQAAAAAAAAAhaGRscgAAAAAAAAAA"
            + "bWRpcmFwcGwAAAAAAAAAAAAAAAAIaWxzdAAAAAhmcmVlAAAJrm1kYXQAAAJyBgX//27cRem95tlIt5Ys"
            + "2CDZI+7veDI2NCAtIGNvcmUgMTY0IHIzMDk1IGJhZWU0MDAgLSBILjI2NC9NUEVHLTQgQVZDIGNvZGVj"
            + "IC0gQ29weWxlZnQgMjAwMy0yMDIyIC0gaHR0cDovL3d3dy52aWRlb2xhbi5vcmcveDI2NC5odG1sIC0g"
            + "b3B0aW9uczogY2FiYWM9MCByZWY9MTYgZGVibG9jaz0xOjA6MCBhbmFseXNlPTB4MToweDEzMSBtZT11"
            + "bWggc3VibWU9MTAgcHN5PTEgcHN5X3JkPTEuMDA6MC4wMCBtaXhlZF9yZWY9MSBtZV9yYW5nZT0yNCBj"
            + "aHJvbWFfbWU9MSB0cmVsbGlzPTIgOHg4ZGN0PTAgY3FtPTAgZGVhZHpvbmU9MjEsMTEgZmFzdF9wc2tp"
            + "cD0xIGNocm9tYV9xcF9vZmZzZXQ9LTIgdGhyZWFkcz0yIGxvb2thaGVhZF90aHJlYWRzPTEgc2xpY2Vk"
            + "X3RocmVhZHM9MCBucj0wIGRlY2ltYXRlPTEgaW50ZXJsYWNlZD0wIGJsdXJheV9jb21wYXQ9MCBjb25z"
            + "dHJhaW5lZF9pbnRyYT0wIGJmcmFtZXM9MCB3ZWlnaHRwPTAga2V5aW50PTYwMCBrZXlpbnRfbWluPTEg"
            + "c2NlbmVjdXQ9NDAgaW50cmFfcmVmcmVzaD0wIHJjX2xvb2thaGVhZD02MCByYz1jcmYgbWJ0cmVlPTEg"
            + "Y3JmPTUxLjAgcWNvbXA9MC42MCBxcG1pbj0wIHFwbWF4PTY5IHFwc3RlcD00IGlwX3JhdGlvPTEuNDAg"
            + "YXE9MToxLjAwAIAAAAAWZYiCAv5MUAAQv7776666666666668AAAAAZBmhwF/CMAAAAHQZoqAX8IwAAA"
            + "AAdBmjsBfwjAAAAAB0GaSQBfwjAAAAAHQZpZQF/CMAAAAAdBmmmAX8IwAAAAB0GaecBfwjAAAAAHQZqI"
            + "gBfwjAAAAAdBmpiQF/CMAAAAB0GaqKAX8IwAAAAHQZq4sBfwjAAAAAdBmsjAF/CMAAAAB0Ga2NAX8IwA"
            + "AAAHQZro4BfwjAAAAAdBmvjwF/CMAAAABkGbAAv4RgAAAAZBmxAL+EYAAAAGQZsgC/hGAAAABkGbMAv4"
            + "RgAAAAZBm0AL+EYAAAAGQZtQC/hGAAAABkGbYAv4RgAAAAZBm3AL+EYAAAAGQZuAC/hGAAAABkGbkAv4"
            + "RgAAAAZBm6AL+EYAAAAGQZuwC/hGAAAABkGbwAv4RgAAAAZBm9AL+EYAAAAGQZvgC/hGAAAABkGb8Av4"
            + "RgAAAAZBmgAL+EYAAAAGQZoQC/hGAAAABkGaIAv4RgAAAAZBmjAL+EYAAAAGQZpAC/hGAAAABkGaUAv4"
            + "RgAAAAZBmmAL+EYAAAAGQZpwC/hGAAAABkGagAv4RgAAAAZBmpAL+EYAAAAGQZqgC/hGAAAABkGasAv4"
            + "RgAAAAZBmsAL+EYAAAAGQZrQC/hGAAAABkGa4Av4RgAAAAZBmvAL+EYAAAAGQZsAC/hGAAAABkGbEAv4"
            + "RgAAAAZBmyAL+EYAAAAGQZswC/hGAAAABkGbQAv4RgAAAAZBm1AL+EYAAAAGQZtgC/hGAAAABkGbcAv4"
            + "RgAAAAZBm4AL+EYAAAAGQZuQC/hGAAAABkGboAv4RgAAAAZBm7AL+EYAAAAGQZvAC/hGAAAABkGb0Av4"
            + "RgAAAAZBm+AL+EYAAAAGQZvwC/hGAAAABkGaAAv4RgAAAAZBmhAL+EYAAAAGQZogC/hGAAAABkGaMAv4"
            + "RgAAAAZBmkAL+EYAAAAGQZpQC/hGAAAABkGaYAv4RgAAAAZBmnAL+EYAAAAGQZqAC/hGAAAABkGakAv4"
            + "RgAAAAZBmqAL+EYAAAAGQZqwC/hGAAAABkGawAv4RgAAAAZBmtAL+EYAAAAGQZrgC/hGAAAABkGa8Av4"
            + "RgAAAAZBmwAL+EYAAAAGQZsQC/hGAAAABkGbIAv4RgAAAAZBmzAL+EYAAAAGQZtAC/hGAAAABkGbUAv4"
            + "RgAAAAZBm2AL+EYAAAAGQZtwC/hGAAAABkGbgAv4RgAAAAZBm5AL+EYAAAAGQZugC/hGAAAABkGbsAv4"
            + "RgAAAAZBm8AL+EYAAAAGQZvQC/hGAAAABkGb4Av4RgAAAAZBm/AL+EYAAAAGQZoAC/hGAAAABkGaEAv4"
            + "RgAAAAZBmiAL+EYAAAAGQZowC/hGAAAABkGaQAv4RgAAAAZBmlAL+EYAAAAGQZpgC/hGAAAABkGacAv4"
            + "RgAAAAZBmoAL+EYAAAAGQZqQC/hGAAAABkGaoAv4RgAAAAZBmrAL+EYAAAAGQZrAC/hGAAAABkGa0Av4"
            + "RgAAAAZBmuAL+EYAAAAGQZrwC/hGAAAABkGbAAv4RgAAAAZBmxAL+EYAAAAGQZsgC/hGAAAABkGbMAv4"
            + "RgAAAAZBm0AL+EYAAAAGQZtQC/hGAAAABkGbYAv4RgAAAAZBm3AL+EYAAAAGQZuAC/hGAAAABkGbkAv4"
            + "RgAAAAZBm6AL+EYAAAAGQZuwC/hGAAAABkGbwAv4RgAAAAZBm9AL+EYAAAAGQZvgC/hGAAAABkGb8Av4"
            + "RgAAAAZBmgAL+EYAAAAGQZoQC/hGAAAABkGaIAv4RgAAAAZBmjAL+EYAAAAGQZpAC/hGAAAABkGaUAv4"
            + "RgAAAAZBmmAL+EYAAAAGQZpwC/hGAAAABkGagAv4RgAAAAZBmpAL+EYAAAAGQZqgC/hGAAAABkGasAv4"
            + "RgAAAAZBmsAL+EYAAAAGQZrQC/hGAAAABkGa4Av4RgAAAAZBmvAL+EYAAAAGQZsAC/hGAAAABkGbEAv4"
            + "RgAAAAZBmyAL+EYAAAAGQZswC/hGAAAABkGbQAv4RgAAAAZBm1AL+EYAAAAGQZtgC/hGAAAABkGbcAv4"
            + "RgAAAAZBm4AL+EYAAAAGQZuQC/hGAAAABkGboAv4RgAAAAZBm7AL+EYAAAAGQZvAC/hGAAAABkGb0Av4"
            + "RgAAAAZBm+AL+EYAAAAGQZvwC/hGAAAABkGaAAv4RgAAAAZBmhAL+EYAAAAGQZogC/hGAAAABkGaMAv4"
            + "RgAAAAZBmkAL+EYAAAAGQZpQC/hGAAAABkGaYAv4RgAAAAZBmnAL+EYAAAAGQZqAC/hGAAAABkGakAv4"
            + "RgAAAAZBmqAL+EYAAAAGQZqwC/hGAAAABkGawAv4RgAAAAZBmtAL+EYAAAAGQZrgC/hGAAAABkGa8Av4"
            + "RgAAAAZBmwAL+EYAAAAGQZsQC/hGAAAABkGbIAv4RgAAAAZBmzALeEYAAAAGQZtACvhG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle result = writeRecording();
            Intent data = new Intent();
            data.putExtra(RESULT_KEY, result);
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            Log.e(TAG, "could not write the placeholder recording", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bundle writeRecording() throws IOException {
        File base = getExternalFilesDir(null);
        if (base == null) {
            base = getFilesDir();
        }
        File dir = new File(base, "recordings/" + System.currentTimeMillis());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }

        File video = new File(dir, "video.mp4");
        OutputStream out = new FileOutputStream(video);
        try {
            out.write(Base64.decode(VIDEO_MP4_BASE64, Base64.DEFAULT));
        } finally {
            out.close();
        }

        String[] thumbnails = new String[THUMBNAIL_COUNT];
        for (int i = 0; i < THUMBNAIL_COUNT; i++) {
            File image = new File(dir, "thumbnail_" + i + ".png");
            writeSolidPng(image, thumbnailColour(i));
            thumbnails[i] = image.getAbsolutePath();
        }

        Bundle result = new Bundle();
        result.putString(XTRA_PATH, video.getAbsolutePath());
        result.putStringArray(XTRA_THUMBNAIL, thumbnails);
        return result;
    }

    /** A different grey-blue shade for each thumbnail, so they can be told apart. */
    private static int thumbnailColour(int index) {
        int level = 40 + index * 24;
        return 0xFF000000 | (level / 2 << 16) | (level << 8) | Math.min(255, level + 40);
    }

    private static void writeSolidPng(File file, int colour) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(THUMBNAIL_SIZE, THUMBNAIL_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
