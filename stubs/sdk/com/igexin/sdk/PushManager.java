/**
 * Stand-in for the Getui push SDK's PushManager, which no registry serves. It starts no push
 * service and sends nothing: initialize does nothing and the delivery receipt is never sent.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    /** Nothing is sent, so the receipt is reported as not sent. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
