/*
 * Prepares a WebView for the app's pages. It enables JavaScript, DOM storage and file access,
 * installs a chrome client, registers the WebView with ServiceManager to get a sid, and adds every
 * service as a JavaScript interface under its configured name. After each page finishes loading it
 * sets window._PowerSid, so the page can read its own sid.
 */
package com.dorvotra.powerapp.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.core.ServiceManager;
import com.dorvotra.powerapp.utils.DialogUtils;

import java.util.Map;

/**
 * 初始化WebView：开启脚本和存储，登记sid，把每个服务注入页面
 */
public class PowerWebViewUtil {
    /**
     * The WebView from the most recent initWebView; setHardwarePaint acts on it, so initWebView
     * must run first.
     */
    private WebView mWebView;

    public int initWebView(Activity activity, WebView webView) {
        return initWebView(webView, new PowerWebChromeClient(activity, webView), activity);
    }

    public int initWebView(Activity activity, WebView webView, String progressColor) {
        return initWebView(webView, new PowerWebChromeClient(activity, webView, progressColor), activity);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private int initWebView(WebView webView, WebChromeClient chromeClient, Activity activity) {
        mWebView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        webView.setWebChromeClient(chromeClient);

        ServiceManager serviceManager = PowerApplication.getInstance().getServiceManagerInstance();
        // The sid is captured by the client below and written into every page this WebView
        // finishes loading.
        final int sid = serviceManager.addWebView(activity, webView);
        for (Map.Entry<String, Object> service : serviceManager.getServices().entrySet()) {
            // Each service is exposed under its configured name; for example, pexCamera becomes
            // window.pexCamera.
            webView.addJavascriptInterface(service.getValue(), service.getKey());
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogUtils.stopLoading();
                // Runs after every finished load, so navigation and reloads get the sid again.
                view.evaluateJavascript("window._PowerSid=" + sid + ";", null);
            }
        });
        return sid;
    }

    public void setHardwarePaint(boolean hardware) {
        mWebView.setLayerType(hardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }
}
