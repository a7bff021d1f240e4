/*
 * Launcher step: opens a WindowActivity with window id root and page index.html, then finishes
 * itself so it does not stay on the back stack beneath that window.
 */
package com.dorvotra.powerapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvotra.powerapp.AppDefine;

/**
 * 启动页：打开根窗口后结束
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, WindowActivity.class);
        intent.putExtra(AppDefine.WINID, "root");
        intent.putExtra(AppDefine.WINURL, "index.html");
        startActivity(intent);
        finish();
    }
}
