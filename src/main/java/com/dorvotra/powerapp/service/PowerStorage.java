/*
 * Exposes one private SharedPreferences file named PowerAppBS to web pages as a key-value store,
 * with Ex variants that take a Context for native callers. Every method first calls an init
 * overload, which opens the file and one shared editor on first use. Both overloads ignore their
 * argument and use the application. Each write is committed synchronously before the method
 * returns.
 */
package com.dorvotra.powerapp.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.core.BaseService;

import java.util.Map;

public class PowerStorage extends BaseService {

    private SharedPreferences mPre = null;
    private SharedPreferences.Editor mEditor = null;


    //初始化
    @JavascriptInterface
    public void init(int sid) {
        // Lazy open: later calls reuse mPre and the same editor.
        if (mPre == null) {
            mPre = PowerApplication.getInstance().getSharedPreferences("PowerAppBS", Context.MODE_PRIVATE);
            mEditor = mPre.edit();
        }
    }

    //初始化
    public void init(Context context) {
        if (mPre == null) {
            mPre = PowerApplication.getInstance().getSharedPreferences("PowerAppBS", Context.MODE_PRIVATE);
            mEditor = mPre.edit();
        }
    }

    // 保存数据  唯一性 字符串
    @JavascriptInterface
    public void setItem(int sid, String key, String value) {
        init(sid);
        mEditor.putString(key, value);
        mEditor.commit();
    }

    // 保存数据  唯一性 字符串
    public void setItemEx(Context context, String key, String value) {
        init(context);
        mEditor.putString(key, value);
        mEditor.commit();
    }

    // 获取数据
    @JavascriptInterface
    public String getItem(int sid, String key) {
        init(sid);
        // A missing key returns null, which getDeviceIDin treats as no stored ID.
        return mPre.getString(key, null);
    }

    public String getItemEx(Context context, String key) {
        init(context);
        return mPre.getString(key, null);
    }

    // 删除指定key的数据
    @JavascriptInterface
    public void removeItem(int sid, String key) {
        init(sid);
        mEditor.remove(key);
        mEditor.commit();
    }

    // 删除指定key的数据
    public void removeItemEx(Context context, String key) {
        init(context);
        mEditor.remove(key);
        mEditor.commit();
    }
    //获取一共多少条记录
    @JavascriptInterface
    public int getItemCount(int sid) {
        init(sid);
        // Counts keys of every value type, booleans included.
        Map<String, ?> map = mPre.getAll();
        return map.size();
    }

    //总计大小
    @JavascriptInterface
    public long getTotalSize(int sid) {
        init(sid);
        // Always returns -1; no size is computed.
        return -1;
    }

    // 清空所有数据
    @JavascriptInterface
    public void clear(int sid) {
        init(sid);
        // Removes every key, USER_DEVICE_ID included, so the next getDeviceIDin makes a new ID.
        mEditor.clear();
        mEditor.commit();
    }

    @JavascriptInterface
    public  boolean getBoolItem(int sid, String key) {
        init(sid);
        // A missing key reads as true.
        return mPre.getBoolean(key,true);
    }

    @JavascriptInterface
    public void setBoolItem(int sid,String key,boolean value) {
        init(sid);
        mEditor.putBoolean(key,value);
        mEditor.commit();
    }

}
