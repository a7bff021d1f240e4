/*
 * Stand-in for the Baidu location SDK, which no registry here serves.
 * Settings read by LocationClient: provider mode, update interval and whether to look up
 * the address. The coordinate type is not kept: no conversion is done.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    int mScanSpan;
    boolean mIsNeedAddress;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
