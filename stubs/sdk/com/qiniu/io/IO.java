/**
 * Stand-in for the old Qiniu upload SDK's IO, which no registry serves. A small working
 * replacement: on a background thread it sends the file by HTTP POST as multipart/form-data
 * (fields "token", "key" if given, and "file") to http://upload.qiniu.com/, and then, on the main
 * thread, calls the CallBack: onProcess with the bytes sent (if the file was sent), then
 * onSuccess with the server's JSON reply for status 200, or onFailure with the reply or the error.
 */
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IO {
    private static final String UPLOAD_HOST = "http://upload.qiniu.com/";
    private static final String CRLF = "\r\n";

    private IO() {
    }

    /** Uploads the file that uri points to (a file: or content: uri). */
    public static void putFile(final Context context, final Authorizer auth, final String key, final Uri uri,
            PutExtra extra, final CallBack callback) {
        // The extra argument is ignored here and in the other putFile overload, whereas the Qiniu
        // SDK takes its optional upload settings from the PutExtra it is given.
        String name = uri.getLastPathSegment();
        upload(auth, key, name != null ? name : "file", new Source() {
            @Override
            public InputStream open() throws IOException {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                return in;
            }
        }, callback);
    }

    public static void putFile(Authorizer auth, String key, final File file, PutExtra extra, CallBack callback) {
        upload(auth, key, file.getName(), new Source() {
            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(file);
            }
        }, callback);
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    private static void upload(final Authorizer auth, final String key, final String fileName, final Source source,
            final CallBack callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long[] sent = {0};
                CallRet ret;
                try {
                    ret = post(auth.getUploadToken(), key, fileName, source, sent);
                } catch (IOException | RuntimeException e) {
                    ret = new CallRet(0, String.valueOf(e));
                }
                final CallRet result = ret;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // onProcess is called at most once, on the main thread after the whole
                        // file has gone out, with current and total both equal to the bytes sent;
                        // the Qiniu SDK calls it repeatedly while the upload is still running.
                        if (sent[0] > 0) {
                            callback.onProcess(sent[0], sent[0]);
                        }
                        if (result instanceof UploadCallRet) {
                            callback.onSuccess((UploadCallRet) result);
                        } else {
                            callback.onFailure(result);
                        }
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    /** Sends the form and returns the server's answer; sent[0] counts the file's bytes sent. */
    private static CallRet post(String token, String key, String fileName, Source source, long[] sent)
            throws IOException {
        String boundary = "----qiniu" + Long.toHexString(System.nanoTime());
        HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_HOST).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            writeField(out, boundary, "token", token == null ? "" : token);
            if (key != null) {
                writeField(out, boundary, "key", key);
            }
            out.writeBytes("--" + boundary + CRLF);
            out.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
                    + (key != null ? key : fileName) + "\"" + CRLF).getBytes("UTF-8"));
            out.writeBytes("Content-Type: application/octet-stream" + CRLF + CRLF);
            InputStream in = source.open();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent[0] += n;
                }
            } finally {
                in.close();
            }
            out.writeBytes(CRLF + "--" + boundary + "--" + CRLF);
            out.flush();
            out.close();

            int status = connection.getResponseCode();
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String reply = body == null ? "" : readAll(body);
            if (status == 200) {
                return new UploadCallRet(status, reply, key);
            }
            return new CallRet(status, reply);
        } finally {
            connection.disconnect();
        }
    }

    private static void writeField(DataOutputStream out, String boundary, String name, String value)
            throws IOException {
        out.writeBytes("--" + boundary + CRLF);
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF);
        out.write(value.getBytes("UTF-8"));
        out.writeBytes(CRLF);
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
