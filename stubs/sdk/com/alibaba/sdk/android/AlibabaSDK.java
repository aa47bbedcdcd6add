/**
 * Stand-in for the Alibaba (Baichuan) SDK's AlibabaSDK service registry, which no registry
 * serves. It knows one service, the stand-in Qupai recorder.
 */
package com.alibaba.sdk.android;

import com.duanqu.qupai.sdk.android.QupaiService;

public class AlibabaSDK {
    private static final QupaiService QUPAI = new QupaiService();

    private AlibabaSDK() {
    }

    /** The service of that type, or null for a type it does not know. */
    public static <T> T getService(Class<T> type) {
        if (type == QupaiService.class) {
            return type.cast(QUPAI);
        }
        return null;
    }
}
