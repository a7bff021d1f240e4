/*
 * Base for page-facing services: resolves a sid to its Activity and WebView through the
 * application's ServiceManager and answers by running script in that WebView. Because of this, the
 * sid's Activity must be a WindowActivity.
 */
package com.dorvotra.powerapp.core;

import android.app.Activity;
import android.webkit.WebView;

import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.WindowActivity;

/**
 * 所有服务的基类，服务方法的第一个参数都是调用页面的sid
 */
public class BaseService {
    public Activity getActivity(int sid) {
        return PowerApplication.getInstance().getServiceManagerInstance().getActivity(sid);
    }

    //在sid对应的页面执行脚本，用于回调页面
    protected void answer(int sid, String script) {
        WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(sid);
        ((WindowActivity) getActivity(sid)).execScript(webView, "javascript:" + script);
    }

    //回调页面的函数，参数为一个字符串
    protected void answer(int sid, String function, String value) {
        answer(sid, function + "('" + value + "');");
    }
}
