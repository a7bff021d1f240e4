/*
 * Gives a web page repeated location fixes from the Baidu location SDK. openLocation requests
 * location and storage permissions, then starts a client that reports every three seconds; a
 * second call while it runs closes it instead. Each fix goes to the single listener, which finds
 * the page by the stored sid and calls PowerGPS.onChange there. mBopened and mSid are the state
 * these paths share.
 */
package com.dorvotra.powerapp.service;

import android.Manifest;
import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;

import java.util.List;

//定位
public class PowerLocation extends BaseService {
    /**
     * True between a start in openLocation and closeLocation; it guards both the toggle and the
     * stop call, since mLocationClient stays null until the first start.
     */
    private boolean mBopened = false;
    /**
     * The page that receives fixes; -1 means none yet, and the listener then drops each fix.
     */
    private int mSid = -1;
    public LocationClient mLocationClient;
    private MylocationListener listener = new MylocationListener();

    @JavascriptInterface
    public void openLocation(int sid) {

        final Activity activity = getActivity(sid);
        XXPermissions.with(getActivity(sid))
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // 申请多个权限
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        Log.e("onReceiveLocation", "city is :" + "openLocation");
                        // 已开启时再次调用则关闭定位
                        if (mBopened) {
                            // Toggle: the granted callback of a repeat call stops the running
                            // client and starts nothing.
                            closeLocation(sid);
                            return;
                        }
                        mSid = sid;
                        LocationClientOption option = new LocationClientOption();
                        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
                        option.setCoorType("gcj02");//返回的定位结果坐标系为gcj02
                        option.setScanSpan(3000);//设置发起定位请求的间隔时间为3000ms
                        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
                        // A new client is built on each start, and the one listener instance is
                        // registered with it.
                        mLocationClient = new LocationClient(activity);
                        mLocationClient.setLocOption(option);
                        //注册LocationListener监听器
                        mLocationClient.registerLocationListener(listener);

                        mLocationClient.start();   //开始定位
                        mBopened = true;
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {

                    }
                });

    }

    @JavascriptInterface
    public void closeLocation(int sid) {
        // The sid is ignored; this stops the single client no matter which page asks.
        if (mBopened) {
            mLocationClient.stop();
            mBopened = false;
        }
    }

    /**
     * 定位SDK监听函数
     */

    class MylocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            Log.e("onReceiveLocation", "city is :" + location.getCity() + "/" + location.getLongitude());

            Log.e("onReceiveLocation", "code is :" + location.getLocType());

            if (mSid == -1)
                return;

            WindowActivity activity = (WindowActivity) getActivity(mSid);

            if (activity == null)
                return;
            WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(mSid);
            if (webView == null) {
                return;
            }
            // Example: a fix at latitude 39.9, longitude 116.4 becomes
            // PowerGPS.onChange(39.9,116.4,'addr','city','code'). The three strings are put inside
            // single quotes as they are, and a null one appears as the text null.
            activity.execScript(webView, "javascript:PowerGPS.onChange(" + location.getLatitude() + "," + location.getLongitude() + ",'" + location.getAddrStr() + "','" + location.getCity() + "','" + location.getCityCode() + "');");

        }
    }
}
