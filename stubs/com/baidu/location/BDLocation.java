/*
 * Stand-in for the Baidu location SDK, which no registry here serves.
 * One location fix: coordinates, a type code (61 = GPS, 161 = network) and, when asked for,
 * the address, city and city code (null when unknown).
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    double mLatitude;
    double mLongitude;
    int mLocType;
    String mAddrStr;
    String mCity;
    String mCityCode;

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getLocType() {
        return mLocType;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }
}
