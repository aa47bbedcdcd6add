/**
 * Stand-in for the Baidu location SDK's BDLocationListener, which no registry serves: told each
 * position fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
