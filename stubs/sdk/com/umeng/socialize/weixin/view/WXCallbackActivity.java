/**
 * Stand-in for Umeng social share's WeChat callback screen (WXCallbackActivity), which no
 * registry serves. There is no WeChat link, so it has nothing to handle and closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
