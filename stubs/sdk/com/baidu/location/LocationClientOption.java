/**
 * Stand-in for the Baidu location SDK's LocationClientOption, which no registry serves: the
 * settings of a location request. The stand-in LocationClient keeps them but they change nothing.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Battery_Saving
    }

    private LocationMode locationMode;
    private String coorType;
    private boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }
}
