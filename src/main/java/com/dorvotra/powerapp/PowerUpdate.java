/*
 * Reports the app's version name and version code to the calling page, through PowerUpdate
 * callbacks in its WebView. Both values are read from string resources found by name.
 */
package com.dorvotra.powerapp;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;

public class PowerUpdate extends BaseService {
    /**
     * 获取当前版本
     */
    @JavascriptInterface
    public void getCurVersionName(int flowID) {
        try {
            String curVersionName = "";
            Integer xmlCurVersionName = PowerApplication.getInstance().getRserviceInstance().getRID("R.string.curVersionName");
            // When the resource name does not resolve, the page still gets the callback, with an
            // empty string.
            if(xmlCurVersionName!=null) {
                curVersionName = getActivity(flowID).getString(xmlCurVersionName);
            }

            final WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(flowID);

            ((WindowActivity) getActivity(flowID)).execScript(webView, "javascript:PowerUpdate.onStateVersionName('" + curVersionName+"');");
        } catch (Exception e) {
            // Any exception is only printed, and the page then receives no callback.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getCurVersionCode(int flowID) {
        try {
            String curVersionCode = "";
            Integer xmlCurVersionCode = PowerApplication.getInstance().getRserviceInstance().getRID("R.string.curVersionCode");
            // Uses the same lookup-and-report steps as getCurVersionName, with the version-code
            // resource and the onStateVersionCode callback.
            if(xmlCurVersionCode!=null) {
                curVersionCode = getActivity(flowID).getString(xmlCurVersionCode);
            }

            final WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(flowID);

            ((WindowActivity) getActivity(flowID)).execScript(webView, "javascript:PowerUpdate.onStateVersionCode('" + curVersionCode+"');");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
