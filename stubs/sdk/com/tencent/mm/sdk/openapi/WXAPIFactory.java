/**
 * Stand-in for the old WeChat SDK's WXAPIFactory, which no registry serves. The IWXAPI it makes
 * is a billing stand-in that never pays: WeChat always counts as not installed, and a request is
 * never sent, so no payment result is ever delivered.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChat();
    }

    private static class NoWeChat implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            // Reports success, yet nothing is registered with WeChat, unlike the SDK's
            // registerApp.
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }
    }
}
