/*
 * Writes whole strings as UTF-8 and reads them back with the same encoding; isExtraStorage only
 * reports the storage state, and neither file method calls it.
 */
package com.mivarex.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Text files kept in the app's folder on external storage (Constants.SaveAppFilePath). */
public class SDCardUtil {

    public static boolean isExtraStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the folder if needed and replaces any existing file; an IOException is printed and
     * swallowed, so the caller gets no signal of failure.
     */
    public static void WriteStoragePublic(Context context, String fileName, String text) {
        File dir = new File(Constants.SaveAppFilePath);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file's text, or null if it is not there. */
    public static String ReadStoragePublic(String fileName) {
        File file = new File(Constants.SaveAppFilePath, fileName);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from file.length() and filled in a loop because read may return
            // fewer bytes than asked; if the file shrinks, -1 ends the loop and only the n bytes
            // read are decoded.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
