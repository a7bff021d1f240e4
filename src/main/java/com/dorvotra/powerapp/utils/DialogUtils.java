/*
 * Shows one modal loading dialog at a time through static methods. showLoading dismisses any
 * dialog already showing, builds a new one from the dialog layout with the given message, and
 * shows it only for a live Activity. setTitleMessage changes the text of the latest dialog, and
 * stopLoading dismisses it and clears the shared static references. All static entry points are
 * synchronized, so calls from different threads take turns.
 */
package com.dorvotra.powerapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvotra.yygljar.R;

import java.lang.ref.WeakReference;

/**
 * Desc 加载Dialog
 */

public class DialogUtils extends Dialog implements DialogInterface.OnCancelListener {

    /**
     * Starts empty so that init runs its one-time setup the first time, and is then bound to the
     * constructing context.
     */
    private WeakReference<Context> mContext = new WeakReference<>(null);

    public DialogUtils(@NonNull Context context, String msg) {
        super(context, R.style.CustomProgressDialog);
        init(context, msg);
    }

    private void init(Context context, String msg) {
        if (mContext.get() == null) {
            mContext = new WeakReference<>(context);
            View layout = LayoutInflater.from(mContext.get()).inflate(R.layout.dialog, null);
            tvMessage = layout.findViewById(R.id.tv_message);
            tvMessage.setText(msg);
            addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            // The key listener consumes every key event, Back included, so keys cannot close the
            // dialog.
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            setOnCancelListener(this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * The single current dialog; each showLoading replaces it, so only the latest one is tracked.
     */
    private static volatile DialogUtils sDialog;
    /**
     * Static, so it points at the message view of the most recently built dialog; setTitleMessage
     * and stopLoading act on that one.
     */
    private static TextView tvMessage;

    public static synchronized void setTitleMessage(String msg) {
        if(tvMessage != null){
            tvMessage.setText(msg);
        }
    }

    public static synchronized void showLoading(Context context) {
        showLoading(context, "加载中...");
    }

    public static synchronized void showLoading(Context context, String msg) {
        showLoading(context, msg, true);
    }

    /**
     * flag sets cancelability after init, overriding the setCancelable(false) done there.
     */
    public static synchronized void showLoading(Context context, String msg, boolean flag) {
        if (sDialog != null && sDialog.isShowing()){
            sDialog.dismiss();
        }
        // A non-Activity or null context returns here, after any earlier dialog has already been
        // dismissed.
        if ((context == null) || !(context instanceof Activity)) {
            return;
        }

        sDialog = new DialogUtils(context, msg);
        sDialog.setCancelable(flag);
        // Showing is skipped while the Activity is finishing, because a window cannot be attached
        // to it.
        if (sDialog != null && !sDialog.isShowing() && !((Activity) context).isFinishing()) {
            sDialog.show();
        }
    }

    public static synchronized void stopLoading() {
        if (sDialog != null && sDialog.isShowing()){
            sDialog.dismiss();
        }
        if(tvMessage != null){
            tvMessage=null;
        }
        sDialog=null;
    }


}
