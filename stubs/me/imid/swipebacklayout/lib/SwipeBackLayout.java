/*
 * Stand-in for the SwipeBackLayout library, which no registry here serves.
 * A FrameLayout that wraps an activity's content: when enabled and left-edge tracking is on,
 * a touch that goes down within the edge size of the left edge and is released more than a
 * third of the layout's width further right finishes the host activity. No animation.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    private boolean mEnabled = true;
    private int mEdgeFlags = EDGE_LEFT;
    private int mEdgeSize;
    private final int mTouchSlop;

    private boolean mTracking;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;

    public SwipeBackLayout(Context context) {
        super(context);
        mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Turns the swipe gesture on or off. */
    public void setEnableGesture(boolean enable) {
        mEnabled = enable;
        if (!enable) {
            mTracking = false;
            mDragging = false;
        }
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
    }

    /** Width in pixels of the strip along the left edge where a swipe may start. */
    public void setEdgeSize(int size) {
        mEdgeSize = size;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean wasDragging = mDragging;
        boolean finished = track(ev);
        if (wasDragging) {
            // The gesture already belongs to us; children got a cancel when it started.
            return true;
        }
        if (mDragging || finished) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // A down at the edge is kept even if no child wants it, so the rest of the gesture comes here.
        return handled || mTracking;
    }

    /** Updates the gesture state; returns true when the release finished the activity. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mTracking = mEnabled && (mEdgeFlags & EDGE_LEFT) != 0 && mDownX <= mEdgeSize;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragging) {
                    float dx = ev.getX() - mDownX;
                    if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                        mDragging = true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                boolean finish = mTracking && mEnabled && ev.getX() - mDownX > getWidth() / 3f;
                mTracking = false;
                mDragging = false;
                if (finish) {
                    finishActivity();
                }
                return finish;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                mDragging = false;
                return false;
            default:
                return false;
        }
    }

    private void finishActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
