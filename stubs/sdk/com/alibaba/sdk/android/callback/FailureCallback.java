/**
 * Stand-in for the Alibaba SDK's FailureCallback, which no registry serves: told when a service
 * call fails.
 */
package com.alibaba.sdk.android.callback;

public interface FailureCallback {
    void onFailure(int code, String message);
}
