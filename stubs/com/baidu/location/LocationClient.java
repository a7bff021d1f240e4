/*
 * Stand-in for the Baidu location SDK, which no registry here serves.
 * Gets fixes from Android's LocationManager (GPS, or network for Battery_Saving) on the main
 * looper, turns each into a BDLocation (address from Geocoder when asked for) and hands it
 * to every registered listener.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String TAG = "LocationClient";

    private final Context mContext;
    private final Geocoder mGeocoder;
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation bdLocation = toBDLocation(location);
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(bdLocation);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
        mGeocoder = new Geocoder(context);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void start() {
        if (mStarted) {
            return;
        }
        String provider = mOption.mLocationMode == LocationClientOption.LocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The scan span goes straight in as the minimum update time, so a span of 0 keeps
            // fixes coming with no delay, while Baidu's client treats a span under 1000 ms as a
            // request for a single fix.
            manager.requestLocationUpdates(provider, mOption.mScanSpan, 0f, mLocationListener,
                    Looper.getMainLooper());
            mStarted = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Cannot request location updates from " + provider, e);
        }
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(mLocationListener);
        mStarted = false;
    }

    @SuppressWarnings("deprecation")
    private BDLocation toBDLocation(Location location) {
        BDLocation result = new BDLocation();
        // These are Android's raw coordinates with no conversion, unlike Baidu's client, which
        // returns them in the coordinate type set through setCoorType.
        result.mLatitude = location.getLatitude();
        result.mLongitude = location.getLongitude();
        result.mLocType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        if (mOption.mIsNeedAddress) {
            try {
                List<Address> addresses =
                        mGeocoder.getFromLocation(result.mLatitude, result.mLongitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    if (address.getMaxAddressLineIndex() >= 0) {
                        result.mAddrStr = address.getAddressLine(0);
                    }
                    result.mCity = address.getLocality();
                    result.mCityCode = address.getPostalCode();
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.w(TAG, "No address for the location", e);
            }
        }
        return result;
    }
}
