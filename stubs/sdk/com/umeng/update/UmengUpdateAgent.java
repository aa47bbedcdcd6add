/**
 * Stand-in for Umeng's auto-update SDK (UmengUpdateAgent), which no registry serves. It checks
 * nothing over the network and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private UmengUpdateAgent() {
    }

    public static void update(Context context) {
    }
}
