/**
 * Stand-in for the Qupai video recorder service (QupaiService), which no registry serves. It
 * starts no camera: showRecordPage opens RecorderStubActivity, which at once returns a placeholder
 * recording (a video file and 9 thumbnails) to the calling activity's onActivityResult.
 */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.stub.RecorderStubActivity;

import java.io.File;

public class QupaiService {
    private VideoSessionCreateInfo info;

    public void initRecord(VideoSessionCreateInfo info) {
        this.info = info;
    }

    /** Starts the stand-in recorder; the result comes back to activity with requestCode. */
    public void showRecordPage(Activity activity, int requestCode, boolean showGuide, FailureCallback callback) {
        // showGuide is ignored, and the settings from initRecord are never read, so every call
        // opens the same recorder.
        try {
            activity.startActivityForResult(new Intent(activity, RecorderStubActivity.class), requestCode);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onFailure(-1, "RecorderStubActivity is not declared in the manifest");
            }
        }
    }

    /** Deletes the files of the recording that the result intent names. */
    public void deleteDraft(Context context, Intent data) {
        Bundle result = data == null ? null : data.getBundleExtra(RecorderStubActivity.RESULT_KEY);
        if (result == null) {
            return;
        }
        String path = result.getString(RecorderStubActivity.XTRA_PATH);
        if (path != null) {
            new File(path).delete();
        }
        String[] thumbnails = result.getStringArray(RecorderStubActivity.XTRA_THUMBNAIL);
        if (thumbnails != null) {
            for (String thumbnail : thumbnails) {
                new File(thumbnail).delete();
            }
        }
    }
}
