/*
 * Declares an empty activity that takes all of its WeChat callback handling from Umeng's
 * WXCallbackActivity.
 */
package com.mivarex.xingtoutiao.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
