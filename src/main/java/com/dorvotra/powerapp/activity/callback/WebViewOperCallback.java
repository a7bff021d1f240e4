/*
 * Receives the results of WebView history queries, with signal handed back exactly as the caller
 * passed it.
 */
package com.dorvotra.powerapp.activity.callback;

/**
 * WebView历史操作的结果回调，signal原样带回
 */
public interface WebViewOperCallback {
    void onGetWebViewCanGoBack(boolean canGo, Object signal);

    void onGetHisUrl(String url, Object signal);
}
