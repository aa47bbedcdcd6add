/**
 * Stand-in for the old Qiniu upload SDK's CallBack, which no registry serves: told, on the main
 * thread, how an upload goes and how it ends.
 */
package com.qiniu.rs;

public abstract class CallBack {
    public abstract void onProcess(long current, long total);

    public abstract void onSuccess(UploadCallRet ret);

    public abstract void onFailure(CallRet ret);
}
