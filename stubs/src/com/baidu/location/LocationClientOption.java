// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: the options are
// kept. With no scan span set (as here) the client reports one fix per start or request.
package com.baidu.location;

public final class LocationClientOption {

    public String coorType = "gcj02";
    public boolean openGps;
    public boolean isIgnoreKillProcess = true;
    public boolean mIsNeedDeviceDirect;
    private LocationMode locationMode = LocationMode.Hight_Accuracy;

    public LocationClientOption() {
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }
}
