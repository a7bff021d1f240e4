/*
 * Stand-in for the android-pulltorefresh library's PullToRefreshWebView, which no registry
 * here serves. A FrameLayout holding one WebView: dragging down more than a quarter of the
 * height while the page is at the top enters the pull-refreshing state, dragging up the same
 * distance while it is at the bottom enters the pull-loading state; the complete calls end them.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class PullToRefreshWebView extends FrameLayout {
    private final WebView mWebView;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private float mDownY;

    public PullToRefreshWebView(Context context) {
        super(context);
        mWebView = new WebView(context);
        addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebView getRefreshableView() {
        return mWebView;
    }

    public boolean isPullRefreshing() {
        return mPullRefreshing;
    }

    public boolean isPullLoading() {
        return mPullLoading;
    }

    public void onPullDownRefreshComplete() {
        mPullRefreshing = false;
    }

    public void onPullUpRefreshComplete() {
        mPullLoading = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - mDownY;
            float threshold = getHeight() / 4f;
            if (dy > 0 && dy > threshold && mWebView.getScrollY() == 0) {
                mPullRefreshing = true;
            } else if (dy < 0 && -dy > threshold && !mWebView.canScrollVertically(1)) {
                mPullLoading = true;
            }
        }
        super.dispatchTouchEvent(ev);
        // Always keep the gesture, so the whole drag is seen even if the WebView ignores it.
        return true;
    }
}
