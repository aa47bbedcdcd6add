/**
 * Stand-in for the Alipay SDK's PayTask, which no registry serves. It is a billing stand-in that
 * never pays: every payment ends as cancelled by the user (resultStatus 6001), in Alipay's result
 * format "resultStatus={...};memo={...};result={...}".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * orderInfo is ignored and nothing is sent, unlike the real PayTask, which hands the order to
     * Alipay.
     */
    public String pay(String orderInfo) {
        return CANCELLED;
    }
}
