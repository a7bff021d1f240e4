/*
 * Holds the app's services and a registry of WebViews. init reads an XML resource and, for each
 * service tag, creates the named class by reflection under its name; PowerWebViewUtil then injects
 * these instances into pages. addWebView gives each WebView a new sid and records its Activity
 * under that same sid, and the remove methods keep both sid maps on the same keys. The registry
 * methods are synchronized; the service map is filled by init and read afterwards.
 */
package com.dorvotra.powerapp.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.WebView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务注册管理器：按service.xml创建每个服务的实例，
 * 并为每个WebView分配sid，记录它所在的Activity。
 */
public class ServiceManager {
    /**
     * Insertion-ordered, so services follow XML order. A repeated name keeps its first position
     * but holds the later instance.
     */
    private final Map<String, Object> mServices = new LinkedHashMap<String, Object>();
    private final Map<Integer, WebView> mWebViews = new LinkedHashMap<Integer, WebView>();
    private final Map<Integer, Activity> mActivities = new LinkedHashMap<Integer, Activity>();
    private int mLastSid = 0;

    public void init(int xmlId, Context context) {
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            // Walks every parse event up to the end of the document; only start tags named service
            // are used.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "service".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    String className = parser.getAttributeValue(null, "class");
                    // Needs an accessible no-argument constructor. Any exception leaves the loop,
                    // so services listed before the failing one stay registered and later ones are
                    // not created.
                    mServices.put(name, Class.forName(className).newInstance());
                }
            }
        } catch (Exception e) {
            Log.e("ServiceManager", "读取服务配置失败", e);
        } finally {
            // In finally so the parser is released whether or not parsing failed.
            parser.close();
        }
    }

    public Object getService(String name) {
        return mServices.get(name);
    }

    public Map<String, Object> getServices() {
        return mServices;
    }

    //登记WebView，返回新的sid
    public synchronized int addWebView(Activity activity, WebView webView) {
        // Incremented before use, so sids start at 1 and are never handed out twice, even after
        // removal.
        mLastSid++;
        mWebViews.put(mLastSid, webView);
        mActivities.put(mLastSid, activity);
        return mLastSid;
    }

    public synchronized WebView getWebView(int sid) {
        return mWebViews.get(sid);
    }

    public synchronized Activity getActivity(int sid) {
        return mActivities.get(sid);
    }

    /**
     * Several sids can map to one Activity; the list keeps each Activity once, in the order of its
     * first sid.
     */
    public synchronized List<Activity> getAllActivity() {
        List<Activity> list = new ArrayList<Activity>();
        for (Activity activity : mActivities.values()) {
            if (!list.contains(activity)) {
                list.add(activity);
            }
        }
        return list;
    }

    public synchronized void removeActivity(Activity activity) {
        // Removes every sid of this Activity (compared by identity), then the WebViews whose sids
        // are gone. For example, with sids 1 and 2 in A and 3 in B, removing A leaves only sid 3
        // in both maps.
        mActivities.values().removeIf(a -> a == activity);
        mWebViews.keySet().retainAll(mActivities.keySet());
    }

    public synchronized void removeWebView(WebView webView) {
        // The same pairing from the WebView side: the WebView's sid is removed from both maps.
        mWebViews.values().removeIf(w -> w == webView);
        mActivities.keySet().retainAll(mWebViews.keySet());
    }
}
