/*
 * Stand-in for the SwipeBackLayout library's SwipeBackActivity, which no registry here serves.
 * An Activity whose content view is placed inside a SwipeBackLayout, so a swipe from the left
 * edge finishes it (see SwipeBackLayout).
 */
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends Activity {
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        if (mSwipeBackLayout == null) {
            mSwipeBackLayout = new SwipeBackLayout(this);
        }
        return mSwipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /** Puts the view inside the SwipeBackLayout and makes the layout the content view. */
    @Override
    public void setContentView(View view) {
        SwipeBackLayout layout = getSwipeBackLayout();
        layout.removeAllViews();
        layout.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(layout);
    }
}
