package com.solrador.xingtoutiao.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调的activity
 */
public class WXEntryActivity extends WXCallbackActivity {
}
