/**
 * Stand-in for the Getui push SDK's PushManager, which no registry serves. It starts no push
 * service: initialize does nothing, and a delivery receipt is kept here instead of being sent.
 */
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private final List<String> receipts = new ArrayList<String>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    /** Keeps the receipt as "taskId/messageId/actionId". */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        receipts.add(taskId + "/" + messageId + "/" + actionId);
        return true;
    }

    /** The receipts given so far. */
    public List<String> receipts() {
        return receipts;
    }
}
