/*
 * A Runnable that loads a fixed URL into a WebView when it runs, so a caller can post or delay the
 * load.
 */
package com.dorvotra.powerapp.activity;

import android.webkit.WebView;

/**
 * 延后加载弹出窗口的页面
 */
public class PostLoadWebview implements Runnable {
    private final WebView mWebView;
    private final String mUrl;

    public PostLoadWebview(WebView webView, String url) {
        mWebView = webView;
        mUrl = url;
    }

    @Override
    public void run() {
        mWebView.loadUrl(mUrl);
    }
}
