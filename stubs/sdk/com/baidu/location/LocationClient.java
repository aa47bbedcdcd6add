/**
 * Stand-in for the Baidu location SDK's LocationClient, which no registry serves. It has no
 * positioning of its own: start() reports a location to the registered listeners (on the main
 * thread) only if a test set a fixed position with setTestLocation; otherwise it reports
 * nothing. A listener unregistered before the report gets none.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation testLocation;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;

    public LocationClient(Context context) {
    }

    /** Sets the fixed position that every later start() reports. */
    public static synchronized void setTestLocation(double latitude, double longitude, String address) {
        testLocation = new BDLocation(latitude, longitude, address);
    }

    private static synchronized BDLocation getTestLocation() {
        return testLocation;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unregisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The option is stored but never read, and start() reports only once, whereas in the Baidu SDK
     * the option's settings, such as the scan interval, decide how and how often locations are
     * reported.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        final BDLocation location = getTestLocation();
        if (location == null) {
            return;
        }
        final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : targets) {
                    if (listeners.contains(listener)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    /** Nothing keeps positioning between reports here, so there is nothing to end. */
    public void stop() {
    }
}
