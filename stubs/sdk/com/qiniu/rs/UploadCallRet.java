/**
 * Stand-in for the old Qiniu upload SDK's UploadCallRet, which no registry serves: a successful
 * upload, with the server's JSON reply and the stored file's key.
 */
package com.qiniu.rs;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCallRet extends CallRet {
    private final String key;

    /** The key is the reply's "key" if it has one, else sentKey. */
    public UploadCallRet(int statusCode, String response, String sentKey) {
        super(statusCode, response);
        String replyKey = null;
        try {
            replyKey = new JSONObject(response).optString("key", null);
        } catch (JSONException e) {
            replyKey = null;
        }
        key = replyKey != null ? replyKey : sentKey;
    }

    public String getKey() {
        return key;
    }
}
