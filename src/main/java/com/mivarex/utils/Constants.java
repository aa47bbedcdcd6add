/*
 * Holds app-wide constants: the timeout and base address that HttpUtils.postRequest uses, a folder
 * path under external storage, several string keys and two enums.
 */
package com.mivarex.utils;

import android.os.Environment;

public class Constants {

    /**
     * Passed unchanged to the HTTP client's setTimeout in HttpUtils.postRequest.
     */
    public final static int TimeOutSeconds = 3000;
    public static final String APPName="PingYiGuo";
    public static final String SaveAppFilePath= Environment.getExternalStorageDirectory()+"/.pingyiguo/";
    public static final String URLtt="https://server.example/api/";

    public static enum StarClassify {
        UncheckedStar,EnjoyStar
    }

    public static enum NewsClassify {
        StarNews,EntainmentNews,SportsNews,TechNews,FinanceNews,PoliticsNews
    }

    static public final String NEW_FRIENDS_USERNAME = "item_new_friends";
    static public final String GROUP_USERNAME = "item_groups";

    static public final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

}
