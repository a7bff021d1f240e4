/*
 * Frame layout that, when constructed, inflates the web_reload_view layout and attaches it to
 * itself.
 */
package com.dorvotra.powerapp.service.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dorvotra.yygljar.R;

/**
 * 页面加载取消后显示的重新加载条
 */
public class WebReloadView extends FrameLayout {
    public WebReloadView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.web_reload_view, this, true);
    }
}
