package com.mivarex;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's host answers android.net.InetAddresses.isNumericAddress with true for host
 * names, which makes the OSS SDK refuse its https endpoint: this answers it as Android does.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        // Four dot-separated groups of one to three digits, or anything containing a colon, count
        // as numeric; letter host names match neither.
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
    }
}
