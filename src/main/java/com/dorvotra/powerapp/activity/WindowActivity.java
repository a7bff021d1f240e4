/*
 * Hosts a root WebView inside a pull-to-refresh wrapper, plus any number of positioned pop-window
 * WebViews, and registers itself with WindowManager under the window id from its intent. Most
 * public request methods put a parameter map on mTaskQueue and send a Message whose what code
 * names the work. The replacement mUIHandler polls one map per message and calls the matching
 * underscore method on the main thread. Pop windows are tracked by id in mMapId2PopWnd and by
 * WebView in the pull-layout, layout-param and position maps; _createPopwnd fills these maps and
 * _closePopWnd empties them. Lifecycle, key and activity-result callbacks are forwarded to page
 * JavaScript through window._PowerWindow, or to the camera, video and file-chooser consumers.
 */
package com.dorvotra.powerapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshWebView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.callback.WebViewOperCallback;
import com.dorvotra.powerapp.core.WindowManager;
import com.dorvotra.powerapp.service.PowerCamera;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.powerapp.service.PowerVideo;
import com.dorvotra.powerapp.service.PowerVpn;
import com.dorvotra.powerapp.service.PowerWidgetOne;
import com.dorvotra.powerapp.service.PowerWindow;
import com.dorvotra.powerapp.utils.DialogUtils;
import com.dorvotra.powerapp.utils.Utils;
import com.dorvotra.powerapp.webview.PowerWebChromeClient;
import com.dorvotra.powerapp.webview.PowerWebViewUtil;
import com.dorvotra.yygljar.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowActivity extends SwipeBackActivity {
    /**
     * Message codes for mUIHandler; each value selects exactly one case in handleMessage, so the
     * values must stay distinct.
     */
    private static final int MSG_CREATEPOPWND = 1;
    private static final int MSG_RESIZEPOPWND = 2;
    private static final int MSG_CREATEACTIVITY = 3;
    private static final int MSG_EXECSCRIPT = 4;
    private static final int MSG_BRINGWEBVIEW = 5;
    private static final int MSG_HIDEWEBVIEW = 6;
    private static final int MSG_RESETPULLSTATE = 7;
    private static final int MSG_CLOSEVIEW = 8;
    private static final int MSG_VPNLOGIN = 9;
    private static final int MSG_VPNLOGOUT = 10;
    private static final int MSG_CHANGEURL = 11;
    private static final int MSG_CHECKWEBVIEWCANGOBACK = 12;
    private static final int MSG_WEBVIEWCGOBACK = 13;
    private static final int MSG_WEBVIEWGETHISURL = 14;
	private static final int MSG_SETSTATUSBARDARKTHEME = 15;

    // 标识拍照的状态码
    public static final int RESULT_PHOTO_GRAPH = 1;
    /**
     * Request codes matched in onActivityResult in this order; if one ever equals
     * PowerWebChromeClient.REQUEST_SELECT_FILE, the earlier branch takes the result and the
     * file-chooser branch never runs.
     */
    public static final int RESULT_GET_VIDEO = 2;

    public static final int RESULT_IMG_CUT = 3;
    public static final int RESULT_OPEN_ALBUM = 4;

    public static final int RESULT_QR_SCAN = 5;
    /**
     * Static sets shared by every WindowActivity in the process, each filled once by its init
     * method from a string resource. Keys are URLs and each value equals its key, so only
     * containsKey matters.
     */
    private static Map<String, String> mHardwareViewMap = null;
    private static Map<String,String> mSoftinput_resizeMap = null;
    /**
     * Set when the softinput_resize resource is exactly "*"; every window URL then gets
     * SOFT_INPUT_ADJUST_UNSPECIFIED regardless of the map.
     */
    private static boolean mAllUrlIsSoftInputResize = false;
    private static Map<String,String> mTransparentMap = null;
    /**
     * Root WebView of this window; onCreate also registers it under the id "root" in
     * mMapId2PopWnd, so id-based requests can target it.
     */
    private WebView mWebView;
    private RelativeLayout topRl;
    /**
     * Layout params of the root pull-to-refresh view; setStateBarVis mutates this same object to
     * add a 45dp top margin and then reapplies it.
     */
    RelativeLayout.LayoutParams lp1;
    /**
     * Pending file-chooser callback; onActivityResult delivers exactly one result to it and then
     * sets it to null, so a repeated result is ignored.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public String currentUrl = "";

    private SwipeBackLayout mSwipeBackLayout;

    /**
     * The positive button calls exit(0) on the pexWidgetOne service and then finishes this
     * activity; every other button leaves the dialog result unhandled.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    PowerWidgetOne wsc = (PowerWidgetOne)PowerApplication.getInstance().getServiceManagerInstance().getService("pexWidgetOne");
                    wsc.exit(0);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    public void setCurrentUrl(String currentUrl){
        this.currentUrl = currentUrl;
    }

    /**
     * When the root page URL contains the fixed index address, the window closes instead of
     * navigating. Otherwise the WebView steps back one history entry, and the window finishes only
     * when no history is left.
     */
    public void goBack() {

        String url = mWebView.getUrl();
        if (url.contains("https://ybj.qinghai.gov.cn/localcfc-web/#/indexCode")) {
            finish();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }
    /**
     * Posted with runOnUiThread because it touches views. It clears the system UI flags, paints
     * the status bar, shows the 45dp title bar, and pushes the root view down by the bar height.
     * It also disables swipe-back for this window.
     */
    public void setStateBarVis(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                setTitleBarColor("#0088F3",false);
                topRl.setVisibility(View.VISIBLE);
                lp1.setMargins(0,Utils.diptopx(45),0,0);
                lp1.addRule(RelativeLayout.BELOW, topRl.getId());
                getmLayout().updateViewLayout(mRootPullToRefreshWebView, lp1);
                setSwipeBackEnable(false);
            }
        });

    }
    /**
     * @param color
     * @param isDark 是否是浅色风格
     */
    public void setTitleBarColor(String color, boolean isDark)
    {
        // Color.parseColor throws IllegalArgumentException for a malformed string such as "blue2";
        // the catch swallows it, and setTitleFontColor is then skipped as well.
        try
        {
            // From Lollipop on, the native status bar color needs
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; on KitKat a tint overlay is used; below KitKat no
            // color is applied.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Window window = getWindow();
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(color));
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintColor(Color.parseColor(color));
            }
            setTitleFontColor(isDark);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @param isDark 是否是浅色风格
     */
    public void setTitleFontColor(boolean isDark)
    {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, the first level above LOLLIPOP_MR1.
        // The read-modify-write keeps every other visibility bit as it was.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (isDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * Runs once per process because the map is non-null after the first call. The map is created
     * before the resource lookup, so a missing or empty resource leaves an empty map that is never
     * retried. The value "a.html;b.html" gives the two keys "a.html" and "b.html".
     */
    private void initHardwareViewRes()
    {
        if(mHardwareViewMap != null)
            return;

        mHardwareViewMap = new HashMap<String,String>();
        Integer id = PowerApplication.getInstance().getRserviceInstance().getRID("R.string.hardwaregui");
        if(id == null)
            return;

        String items = getString(id);
        if("".equals(items))
            return;

        for(String url:items.split(";")) {
            mHardwareViewMap.put(url, url);
        }
    }
    /**
     * Same once-only pattern as initHardwareViewRes. The value "*" sets mAllUrlIsSoftInputResize
     * and leaves the map empty, so lookups rely on the flag alone.
     */
    @SuppressLint("ResourceType")
    private void initSoftinput_resize()
    {
        if(mSoftinput_resizeMap != null)
            return;
        mSoftinput_resizeMap = new HashMap<String,String>();
        Integer id = PowerApplication.getInstance().getRserviceInstance().getRID("R.string.softinput_resize");
        if(id == null)
            return;
        String ids = getString(id);
        if("".equals(ids))
            return;

        if("*".equals(ids)) {
            mAllUrlIsSoftInputResize = true;
            return;
        }

        for(String url:ids.split(";")) {
            mSoftinput_resizeMap.put(url, url);
        }
    }
    /**
     * Same once-only, semicolon-separated loading as the other init methods. Listed URLs get a
     * transparent WebView background in onCreate and _createPopwnd.
     */
    private void initTransparent()
    {
        if(mTransparentMap != null)
            return;
        mTransparentMap = new HashMap<String,String>();
        Integer id = PowerApplication.getInstance().getRserviceInstance().getRID("R.string.transparent");
        if(id == null)
            return;
        String ids = getString(id);
        if("".equals(ids))
            return;

        for(String url:ids.split(";")) {
            mTransparentMap.put(url, url);
        }
    }

    /**
     * Window id taken from the intent and used as the WindowManager key. The value "root" switches
     * on root-only behavior: no swipe-back, the splash overlay and double-back exit.
     */
    public String mWinID = "";
    /**
     * Maps ids to WebViews; it holds "root" for the root view and one entry per pop window. Every
     * id-based request resolves its target here.
     */
    private Map<String,WebView> mMapId2PopWnd = new HashMap<String,WebView>();  // winid, popwnd
    /**
     * Holds layout params for pop windows only, so resizePopWnd("root") finds no params, logs an
     * error and returns.
     */
    private Map<WebView,RelativeLayout.LayoutParams> mWebViewLayoutParam = new HashMap<WebView,RelativeLayout.LayoutParams>();
    /**
     * onCreate replaces this plain Handler with the dispatching subclass; queued maps are consumed
     * only by that replacement.
     */
    Handler mUIHandler = new Handler();
    /**
     * Id returned by initWebView for the root view; storage, window and toast service calls take
     * it as their first argument.
     */
    private int mRootSid;

    /* 键的识别，用于js处理 */
    private Map<Integer,Integer> mMapKeyReport = new HashMap<Integer,Integer>();

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * FIFO of parameter maps, paired one to one with messages. handleMessage polls one map per
     * message without checking its contents, so each sender adds its map and sends its message
     * inside the same synchronized block. For example, if createPopwnd and closePopWnd race, map A
     * then message A cannot interleave with map B then message B.
     */
    private ConcurrentLinkedQueue<Map> mTaskQueue = new ConcurrentLinkedQueue<Map>();

    /**
     * Top and left pixel offsets of a WebView inside the layout; the root view is recorded as (0,
     * 0), and pop windows use their layout margins.
     */
    public class UPos
    {
        public int top=0;
        public int left=0;

        public UPos(int iT,int iL)
        {
            top = iT;
            left = iL;
        }
    }

    /**
     * Maps each WebView to its pull-to-refresh wrapper, because add, remove, resize and visibility
     * changes act on the wrapper rather than on the inner WebView.
     */
    private Map<WebView,PullToRefreshWebView> mMapWebView2PullLayout = new HashMap<WebView,PullToRefreshWebView>();
    private RelativeLayout mLayout = null;
    /**
     * Container added after the root view, so pop windows placed in it draw above the root content
     * and the title bar.
     */
    private RelativeLayout mRelativeLayout = null;
    private ImageView mImageView = null;
    /**
     * Counts onResume calls; the first call belongs to the initial creation, so JavaScript
     * onResume and re-registration happen only from the second call on.
     */
    private int mResumeCount = 0;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "ResourceType"})
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DialogUtils.showLoading(this);
        // The static URL sets must be loaded before the lookups on winURL further down.
        initHardwareViewRes();
        initSoftinput_resize();
        initTransparent();
        Intent intent = getIntent();
        // Without a window id nothing is registered or built; the activity finishes and onCreate
        // returns early.
        if (intent.getStringExtra(AppDefine.WINID) == null)
        {
            Log.e("创建窗口错误", "没有正确的传入winid，无法创建窗口");
            finish();
            return;
        }
        mWinID = intent.getStringExtra(AppDefine.WINID);
        // Registers this window under its id; onResume registers it again on every later resume.
        WindowManager.getInstance().addWindow(mWinID, this);
        Log.d("", "注册窗口，id:"+intent.getStringExtra(AppDefine.WINID));

        setmLayout(new RelativeLayout(this));
        if(mWinID.equals("root")){
            setSwipeBackEnable(false);
        }else{
            setSwipeBackEnable(true);
        }

        this.mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        //设置手势滑动的边缘宽度
        mSwipeBackLayout.setEdgeSize(200);
        setContentView(getmLayout());

        // The root wrapper is registered in the pull-layout, id and position maps, with position
        // (0, 0), before any request can reach it.
        mRootPullToRefreshWebView = new PullToRefreshWebView(this);
        mWebView = mRootPullToRefreshWebView.getRefreshableView();

        getmMapWebView2PullLayout().put(mWebView,mRootPullToRefreshWebView);
        mMapId2PopWnd.put("root", mWebView);
        mMapWebViewPos.put(mWebView, new UPos(0, 0));

        // The title bar stays GONE until setStateBarVis makes it visible; its back icon calls
        // goBack.
        topRl = new RelativeLayout(this);
        RelativeLayout.LayoutParams topRlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.diptopx(45));
        topRlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        topRl.setBackgroundColor(Color.parseColor("#0088F3"));

        ImageView topLeftImageView = new ImageView(this);
        topLeftImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        topLeftImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(Utils.diptopx(20),Utils.diptopx(20));
        topLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        topLayoutParams.setMargins(Utils.diptopx(15),5,5,5);
        topRl.addView(topLeftImageView,topLayoutParams);
        topRl.setVisibility(View.GONE);
        topLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        getmLayout().addView(topRl,topRlLayoutParams);

        // Full-size params for the root view with a 1px bottom margin; setStateBarVis later adds
        // the title bar offset to this same object.
        lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT);

        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        lp1.addRule(RelativeLayout.BELOW, topRl.getId());
        lp1.setMargins(0,0,0,1);

        getmLayout().addView(mRootPullToRefreshWebView, lp1);


        // Added to mLayout after the root view, so pop windows, which all go into this layout, are
        // drawn on top.
        mRelativeLayout = new RelativeLayout(this);
        getmLayout().addView(mRelativeLayout);


        // The title bar color is applied only when a progress color is also given. With an empty
        // progress color, any titleBarColor is ignored.
        progressColor = intent.getStringExtra(AppDefine.WIN_PRO_COLOR);
        titleBarColor = intent.getStringExtra(AppDefine.WIN_TITLE_BAR_COLOR);
        //初始化webview
        PowerWebViewUtil powerWebViewUtil = new PowerWebViewUtil();
        if(progressColor!=null&&!progressColor.equals("")){
            mRootSid = powerWebViewUtil.initWebView(this,mWebView,progressColor);
            if(titleBarColor!=null&&!titleBarColor.equals("")){
                setTitleBarColor(titleBarColor,true);
            }
        }else{
            mRootSid = powerWebViewUtil.initWebView(this,mWebView);
        }
        String winURL = intent.getStringExtra(AppDefine.WINURL);
        // Exact match on the full window URL, query included; unlike _createPopwnd,
        // "index.html?a=1" does not match the key "index.html" here.
        if (mHardwareViewMap.containsKey(winURL)) {
            powerWebViewUtil.setHardwarePaint(true);
        }
        if(mTransparentMap.containsKey(winURL))
        {
            mWebView.setBackgroundColor(0);
        }
        // Listed URLs, or every URL when the "*" flag is set, leave the soft-input mode
        // unspecified; all others pan the window so the focused field stays visible.
        if(mSoftinput_resizeMap.containsKey(winURL) || mAllUrlIsSoftInputResize)
        {
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        }else
        {
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        String indexUrl = winURL;
        // winURL must be non-null and at least four characters long for substring(0, 4). An http
        // URL containing "deviceId=DEVICEID" has the placeholder replaced with the id from
        // getDeviceIDin, giving "deviceId=" followed by that id.
        if("http".equalsIgnoreCase(indexUrl.substring(0,4)) &&indexUrl.indexOf("deviceId=DEVICEID") != -1){
            PowerWidgetOne w = (PowerWidgetOne)PowerApplication.getInstance().getServiceManagerInstance().getService("pexWidgetOne");
            String deviceid = w.getDeviceIDin(this);
            indexUrl = indexUrl.replace("deviceId=DEVICEID", "deviceId="+deviceid);
        }

        final String indexUrlTemp = indexUrl;


        // The load is posted 200 ms later on the main looper instead of running inline. URLs not
        // starting with "http" are loaded relative to AppDefine.BASE_PATH.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if("http".equalsIgnoreCase(indexUrlTemp.substring(0,4))){
                    mWebView.loadUrl(indexUrlTemp);
                }else {
                    mWebView.loadUrl(AppDefine.BASE_PATH +indexUrlTemp);
                }
            }
        },200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        },2000);
        // Dispatcher that runs every queued request on the main thread; it is created after the
        // views above exist, so the handlers can rely on them.
        mUIHandler = new Handler()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg)
            {
                // A map is polled for every message, including the VPN codes that ignore it. This
                // is why vpnLogin and vpnLogout enqueue an empty map: it keeps maps and messages
                // in step.
                Map paramMap = mTaskQueue.poll();

                switch(msg.what)
                {
                    case MSG_CREATEPOPWND:
                        _createPopwnd(paramMap);
                        break;
                    case MSG_RESIZEPOPWND:
                        _resizePopWnd(paramMap);
                        break;
                    case MSG_CREATEACTIVITY:
                        _createActivity(paramMap);
                        break;
                    case MSG_EXECSCRIPT:
                        _execScript(paramMap);
                        break;
                    case MSG_BRINGWEBVIEW:
                        _bringWebViewToFront(paramMap);
                        break;
                    case MSG_HIDEWEBVIEW:
                        _hideWebView(paramMap);
                        break;
                    case MSG_RESETPULLSTATE:
                        _resetPullLayout(paramMap);
                        break;
                    case MSG_CLOSEVIEW:
                        _closePopWnd(paramMap);
                        break;
                    case MSG_VPNLOGIN:
                        _vpnLogin();
                        break;
                    case MSG_VPNLOGOUT:
                        _vpnLogout();
                        break;
                    case MSG_CHANGEURL:
                        _changeUrl(paramMap);
                        break;
                    case MSG_CHECKWEBVIEWCANGOBACK:
                        _checkWebViewCanGoBack(paramMap);
                        break;
                    case MSG_WEBVIEWCGOBACK:
                        _webViewGoBack(paramMap);
                        break;
                    case MSG_WEBVIEWGETHISURL:
                        _getWebViewHisUrl(paramMap);
                        break;
                    case MSG_SETSTATUSBARDARKTHEME:
                        _setStatusBarDarkTheme(paramMap);
                        break;
                }
                super.handleMessage(msg);
            }

        };


        // Root window only: a white overlay with a top and a bottom splash image is added to
        // mLayout above everything else and removed 2000 ms later.
        if("root".equalsIgnoreCase(mWinID)){
            mImageView = new ImageView(this);
            mImageView.setImageResource(PowerApplication.getInstance().getRserviceInstance().getRID("R.drawable.splash_top"));
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            layoutParams.setMargins(0,Utils.diptopx(130),0,0);
            mImageView.setLayoutParams(layoutParams);


            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(PowerApplication.getInstance().getRserviceInstance().getRID("R.drawable.splash_bottom"));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            layoutParams2.setMargins(0,0,0,Utils.diptopx(160));
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);

            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setBackground(new ColorDrawable(0xffffffff));
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout.addView(mImageView,layoutParams);
            relativeLayout.addView(imageView,layoutParams2);
            mLayout.addView(relativeLayout);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayout.removeView(relativeLayout);
                }
            },2000);
        }

        //添加push消息机制
        PowerStorage storageSvc = (PowerStorage)PowerApplication.getInstance().getServiceManagerInstance().getService("pexStorage");
        // A notification parameter left in storage opens the "jpush" window once; the item is then
        // removed, so later windows do not open it again.
        String param = storageSvc.getItem(this.mRootSid, "POWER_NOTIFY_MESSAGE_PARAM");
        if(param!=null&&!param.equals("")){
            PowerWindow ww = (PowerWindow)PowerApplication.getInstance().getServiceManagerInstance().getService("pexWindow");
            ww.open(this.mRootSid, "jpush", param, 0, 0);
            storageSvc.removeItem(this.mRootSid, "POWER_NOTIFY_MESSAGE_PARAM");
        }

    }
    /**
     * Read from the intent in onCreate; an empty or missing progressColor selects the plain
     * initWebView overload.
     */
    private String progressColor="";
    private String titleBarColor="";

    @Override
    protected void onResume() {
        // Skipped on the first resume, which follows onCreate. Failures while notifying the page
        // are ignored, so the resume itself always completes.
        if(this.mResumeCount > 0) {
            try {
                WindowManager.getInstance().addWindow(mWinID, this);
                this.mWebView.loadUrl("javascript:window._PowerWindow.onResume()");
            }
            catch (Exception e) {
                ;
            }
        }


        this.mResumeCount ++;
        super.onResume();
    }
    @Override
    protected void onPause() {
        try {
            // Tells the root page it is pausing before the activity pauses; any exception is
            // ignored.
            this.mWebView.loadUrl("javascript:window._PowerWindow.onPause()");
        }
        catch (Exception e) {
            ;
        }

        super.onPause();
    }

    /**
     * Path of the camera output file for a web file chooser. An empty string means no capture, and
     * onActivityResult resets it after each chooser result.
     */
    String mCameraPhotoPath = "";
    public void setmCameraPhotoPath(String path){
        this.mCameraPhotoPath = path;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Camera, video, crop, album and QR results are handed to their services. Photo and video
        // results are passed on only when the result is RESULT_OK.
        if (requestCode == WindowActivity.RESULT_PHOTO_GRAPH) {
            if (resultCode == Activity.RESULT_OK)
            {
                PowerCamera camera = (PowerCamera) PowerApplication.getInstance().getServiceManagerInstance().getService("pexCamera");
                try
                {
                    camera.onActivityResult();
                } catch (Exception ex)
                {
                    logger.error("执行powerCamera.onActivityResult异常，powerCamera=" + camera );
                }
            }
        }else if (requestCode == WindowActivity.RESULT_GET_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                PowerVideo video = (PowerVideo) PowerApplication.getInstance().getServiceManagerInstance().getService("pexVideo");
                video.onActivityResult(intent);
            }
        }
        else if (requestCode == WindowActivity.RESULT_IMG_CUT) {
            PowerCamera camera = (PowerCamera) PowerApplication.getInstance().getServiceManagerInstance().getService("pexCamera");
            camera.onActivityCutResult();
        }
        else if (requestCode == WindowActivity.RESULT_OPEN_ALBUM) {
            PowerCamera camera = (PowerCamera) PowerApplication.getInstance().getServiceManagerInstance().getService("pexCamera");
            camera.onActivityOpenAlbum(intent);
        }
        else if (requestCode == WindowActivity.RESULT_QR_SCAN) {
            // 将扫码结果返回给pexCamera
                PowerCamera camera = (PowerCamera) PowerApplication.getInstance().getServiceManagerInstance().getService("pexCamera");
                camera.onActivityQrScan(intent);
        }
        else if (requestCode == PowerWebChromeClient.REQUEST_SELECT_FILE) { // 开启网页拍照
            // A zero-length photo file, which also covers a missing file or an empty path, is
            // deleted, and the result then comes from parseResult. For example, a cancelled
            // capture gives parseResult(RESULT_CANCELED, null), which returns null, so the
            // callback receives null.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if(null == uploadMessage)
                    return;
                Log.e("mCameraPhotoPath",mCameraPhotoPath);
                File photo = new File(mCameraPhotoPath);
                Log.e("mCameraPhotoPath file",photo.length()+"");
                if (0 == photo.length()) {
                    photo.delete();
                    mCameraPhotoPath = "";
                }
                Uri[] uris = !TextUtils.isEmpty(mCameraPhotoPath) ? new Uri[]{Uri.fromFile(photo)}
                        : WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                uploadMessage.onReceiveValue(uris);
                mCameraPhotoPath = "";
                uploadMessage = null;
            }else {
                // Reached only inside the REQUEST_SELECT_FILE branch, so this runs only when
                // FILECHOOSER_RESULTCODE equals that code. It delivers a one-element array whose
                // entry is null on cancel or when no intent is returned.
                if(requestCode == PowerWebChromeClient.FILECHOOSER_RESULTCODE) {
                    if(null == uploadMessage)
                        return;

                    Uri[] uris = new Uri[]{null};
                    Uri uri;
                            if(intent == null || resultCode != Activity.RESULT_OK)
                            {
                                uri = null;
                            }else
                            {
                                uri = intent.getData();
                            }

                    uris[0] = uri;
                    uploadMessage.onReceiveValue(uris);
                    uploadMessage = null;
                }
            }

        } else {
            // Every request code not matched above, whatever its origin, shows this failure toast
            // before the call reaches super.
            Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    public ValueCallback<Uri[]> getUploadMessage() {
        return uploadMessage;
    }
    public void setUploadMessage(ValueCallback<Uri[]> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }
    /**
     * 接受点对点窗口创建
     * @param id
     * @param url
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void createPopwnd(final String id, final String url, int x, int y, int w,
                             int h) {
        // Values are boxed into the map: x and y become the left and top margins, and w and h the
        // width and height, all in pixels, as applied by _createPopwnd.
        Message msg = new Message();
        msg.what = MSG_CREATEPOPWND;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("id", id);
        msgData.put("url", url);
        msgData.put("x", x);
        msgData.put("y", y);
        msgData.put("w", w);
        msgData.put("h", h);
        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }


    }

    /**
     * Creates a wrapper, adds it to mRelativeLayout and registers it in all four maps. A duplicate
     * id replaces only the id entry, so the earlier view stays in the layout and in the
     * WebView-keyed maps but can no longer be reached by id.
     */
    private void _createPopwnd(Map msgData)
    {
        PullToRefreshWebView ptfWebView = new PullToRefreshWebView(this);
        WebView newView = ptfWebView.getRefreshableView();
        getmMapWebView2PullLayout().put(newView, ptfWebView);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParam.leftMargin = (Integer) msgData.get("x");
        layoutParam.topMargin = (Integer) msgData.get("y");
        layoutParam.width = (Integer) msgData.get("w");
        layoutParam.height = (Integer) msgData.get("h");

        mRelativeLayout.addView(ptfWebView, layoutParam);
        mMapId2PopWnd.put((String)msgData.get("id"), newView);
        mWebViewLayoutParam.put(newView, layoutParam);
        mMapWebViewPos.put(newView, new UPos(layoutParam.topMargin,layoutParam.leftMargin));
        //初始化webview
        PowerWebViewUtil powerWebViewUtil = new PowerWebViewUtil();
        powerWebViewUtil.initWebView(this, newView);

        String url = (String) msgData.get("url");
        String pureUrl = url;
        // Drops the query for the resource lookups, so "page.html?x=1" is checked as "page.html".
        // The test uses > 0, so a URL starting with "?" is not stripped.
        if (url.indexOf("?") > 0) {
            pureUrl = url.substring(0, url.indexOf("?"));
        }

        if(mHardwareViewMap.containsKey(pureUrl))
        {
            powerWebViewUtil.setHardwarePaint(true);
        }

        if(mTransparentMap.containsKey(pureUrl))
        {
            newView.setBackgroundColor(0);
        }else
        {
            // Pop windows that are not in the transparent set get a fixed light-blue background.
            newView.setBackgroundColor(Color.parseColor("#7bb0e8"));
        }

        String indexUrl = url;

        // URLs not starting with "http" get the BASE_PATH prefix. The load is handed to
        // PostLoadWebview and posted to run 100 ms later.
        if(!"http".equalsIgnoreCase(indexUrl.substring(0, 4))){
            indexUrl = AppDefine.BASE_PATH + indexUrl;
        }
        PostLoadWebview postLoadWebview = new PostLoadWebview(newView,indexUrl);
        Handler handler2 = new Handler();
        handler2.postDelayed(postLoadWebview, 100);
    }

    public void resizePopWnd(final String id, int x, int y, int w, int h)
    {
        Message msg = new Message();
        msg.what = MSG_RESIZEPOPWND;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("id", id);
        msgData.put("x", x);
        msgData.put("y", y);
        msgData.put("w", w);
        msgData.put("h", h);
        Log.d("debug", "debug break: 1, resizePopWnd");
        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }

        Log.d("debug", "debug break: 2, resizePopWnd");
    }

    /**
     * An unknown id gives a null WebView, null wrapper and null params, so the method logs and
     * returns before touching the layout. A known id updates both the margins and the position
     * map, so getWebViewPos reports the new top and left.
     */
    private void _resizePopWnd(Map msgData)
    {
        WebView resizeWebView = mMapId2PopWnd.get(msgData.get("id"));
        PullToRefreshWebView resizePtfWebView = getmMapWebView2PullLayout().get(resizeWebView);

        RelativeLayout.LayoutParams layoutParam = mWebViewLayoutParam.get(resizeWebView);
        if (layoutParam == null)
        {
            Log.e("error", "无法根据webview找到param, id:" + msgData.get("id"));
            return;
        }
        layoutParam.leftMargin = (Integer) msgData.get("x");
        layoutParam.topMargin = (Integer) msgData.get("y");
        layoutParam.width = (Integer) msgData.get("w");
        layoutParam.height = (Integer) msgData.get("h");
        mMapWebViewPos.put(resizeWebView, new UPos(layoutParam.topMargin,layoutParam.leftMargin));
        mRelativeLayout.updateViewLayout(resizePtfWebView,layoutParam);
    }
    public void createActivity(Intent intent, int aniid) {
        Message msg = new Message();
        msg.what = MSG_CREATEACTIVITY;

        Map<String,Object> dataMap = new HashMap<String,Object>();
        dataMap.put("intent", intent);
        dataMap.put("aniid", aniid);

        synchronized (mTaskQueue) {
            mTaskQueue.add(dataMap);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * overridePendingTransition must follow startActivity to take effect. Codes 0 and 1 slide in
     * from the right, 3 from the top and 5 fades; any other code, such as 2, keeps the default
     * transition.
     */
    private void _createActivity(Map dataMap)
    {
        Intent intent = (Intent)dataMap.get("intent");
        int aniid = (Integer)dataMap.get("aniid");
        startActivity(intent);
        // 页面切换动画：0、1 右侧进入，3 顶部进入，5 淡入淡出
        switch (aniid) {
            case 0:
                overridePendingTransition(PowerApplication.getInstance().getRserviceInstance().getRID("R.anim.in_right"), 0);
                break;
            case 1:
                overridePendingTransition(PowerApplication.getInstance().getRserviceInstance().getRID("R.anim.in_right"), 0);
                break;
            case 3:
                overridePendingTransition(PowerApplication.getInstance().getRserviceInstance().getRID("R.anim.in_top"), 0);
                break;
            case 5:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:

                break;

        }

    }

    public void bringWebViewToFront(WebView bringwebview) {
        Message msg = new Message();
        msg.what = MSG_BRINGWEBVIEW;

        Map<String, Object> msgData = new HashMap<String,Object>();
        msgData.put("bringwebview", bringwebview);

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * Undoes hideWebView and raises the wrapper within mRelativeLayout. For the root wrapper,
     * which sits in mLayout, bringChildToFront finds no such child there, so only its visibility
     * changes.
     */
    private void _bringWebViewToFront(final Map msgData)
    {
        PullToRefreshWebView bringPtfWebView = getmMapWebView2PullLayout().get(msgData.get("bringwebview"));

        bringPtfWebView.setVisibility(View.VISIBLE);

        mRelativeLayout.bringChildToFront(bringPtfWebView);

    }

    public void hideWebView(WebView hidewebview)
    {
        Message msg = new Message();
        msg.what = MSG_HIDEWEBVIEW;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("hidewebview", hidewebview);

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * INVISIBLE keeps the wrapper's layout space and page state; a WebView with no wrapper is
     * ignored.
     */
    private void _hideWebView(Map msgData)
    {
        PullToRefreshWebView hidePtfWebView = getmMapWebView2PullLayout().get(msgData.get("hidewebview"));

        if( hidePtfWebView != null)
        {
            hidePtfWebView.setVisibility(View.INVISIBLE);
        }
    }
    public void closePopWnd(String id) {
        Message msg = new Message();
        msg.what = MSG_CLOSEVIEW;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("viewid", id);
        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    private void _closePopWnd(Map msgData)
    {
        // Removes the pop window's view and its lookup entries, then destroys its WebView. After
        // this, execScript and changeUrl with that id are dropped, and so is a second close.
        String id = (String)msgData.get("viewid");
        WebView closeWebView = mMapId2PopWnd.get(id);
        if (closeWebView == null)
        {
            return;
        }
        // Removes the view first and then all four map entries. destroy comes last because the
        // WebView must not be used after it, and the maps no longer reference it by then.
        PullToRefreshWebView ptfWebView = getmMapWebView2PullLayout().get(closeWebView);

        try{
            mRelativeLayout.removeView(ptfWebView);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        getmMapWebView2PullLayout().remove(closeWebView);
        mMapId2PopWnd.remove(id);
        mMapWebViewPos.remove(closeWebView);
        mWebViewLayoutParam.remove(closeWebView);
        PowerApplication.getInstance().getServiceManagerInstance().removeWebView(closeWebView);
        closeWebView.destroy();


    }
    /**
     * The id is resolved on the caller's thread when the request is made, so an unknown id is
     * logged and dropped before anything is queued. A close queued after this script does not
     * cancel it.
     */
    public void execScript(String webViewId, String script) {
        Log.d("debug", "debugpushmsg: in execScript");
        final Message msg = new Message();
        msg.what = MSG_EXECSCRIPT;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("script", script);

        WebView scriptWebView = mMapId2PopWnd.get(webViewId);
        if (scriptWebView == null)
        {
            Log.e("error", "debug: execScript执行时遇到的webview为null");
            return;
        }
        msgData.put("scriptWebView", scriptWebView);

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * Targets the WebView directly, with no id lookup, so it also works for views not registered
     * in mMapId2PopWnd.
     */
    public void execScript(WebView scriptWebView, String script)
    {
        Message msg = new Message();
        msg.what = MSG_EXECSCRIPT;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("script", script);
        msgData.put("scriptWebView", scriptWebView);

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * Every script is prefixed with "javascript:" and loaded into its WebView; exceptions, for
     * example from a destroyed view, are swallowed.
     */
    private void _execScript(Map msgData)
    {
        String script = (String)msgData.get("script");
        WebView scriptWebView = (WebView)msgData.get("scriptWebView");
        Log.v("debug", "debugnotify: execScript:" + script);
        try {
            scriptWebView.loadUrl("javascript:"+script);
        }catch (Exception e){
        }

    }

    public void execScript(final String script){
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("execScript",script);
                    if(script.startsWith("http://")){
                        mWebView.loadUrl(script);
                    }else{
                        mWebView.loadUrl("javascript:"+script);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * As with execScript, an unknown id is logged and dropped on the caller's thread, and nothing
     * is queued for it.
     */
    public void changeUrl(String webViewId, String url) {
        Message msg = new Message();
        msg.what = MSG_CHANGEURL;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("url", url);

        WebView webView = mMapId2PopWnd.get(webViewId);
        if (webView == null)
        {
            Log.e("error", "debug: changeUrl执行时遇到的webview为null");
            return;
        }
        msgData.put("webView", webView);

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * URLs not starting with "http" get the BASE_PATH prefix. A URL shorter than four characters
     * makes substring throw; that is logged and nothing loads.
     */
    private void _changeUrl(final Map msgData)
    {
        final String url = (String)msgData.get("url");
        final WebView webView = (WebView)msgData.get("webView");
        String cUrl = url;

        try{
            if(!"http".equalsIgnoreCase(cUrl.substring(0, 4))){
                cUrl = AppDefine.BASE_PATH+cUrl;
            }
            webView.loadUrl(cUrl);
        }catch (Exception e){
            Log.e("WebViewLoadUrl Error",e.getMessage());
        }
    }

    /**
     * A negative step count checks backward and a positive count checks forward. The signal object
     * travels through the queue and is returned unchanged, so the caller can match each answer to
     * its request.
     */
    public void checkWebViewCanGoBack(String webViewId, int i, Object signal, WebViewOperCallback callback) {
        Message msg = new Message();
        msg.what = MSG_CHECKWEBVIEWCANGOBACK;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("steps", i);
        msgData.put("signal", signal);
        msgData.put("callback", callback);

        WebView webView = mMapId2PopWnd.get(webViewId);
        if (webView == null)
        {
            Log.e("error", "debug: changeUrl执行时遇到的webview为null");
            return;
        }
        msgData.put("webView", webView);

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * canGoBackOrForward(-2) is true only if at least two entries lie behind the current page. The
     * callback runs on the main thread.
     */
    private void _checkWebViewCanGoBack(final Map msgData)
    {
        int steps = ((Integer)msgData.get("steps")).intValue();
        final WebView webView = (WebView)msgData.get("webView");
        Object signal = msgData.get("signal");
        boolean canGoX = webView.canGoBackOrForward(steps);
        WebViewOperCallback callback = (WebViewOperCallback)msgData.get("callback");
        callback.onGetWebViewCanGoBack(canGoX, signal);
    }

    /**
     * Despite the step count, only one entry is ever moved: 1 goes forward, and any other value,
     * such as -3, goes back once.
     */
    public void webViewGoBack(String webViewId, int i) {
        Message msg = new Message();
        msg.what = MSG_WEBVIEWCGOBACK;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("steps", i);

        WebView webView = mMapId2PopWnd.get(webViewId);
        if (webView == null)
        {
            Log.e("error", "debug: changeUrl执行时遇到的webview为null");
            return;
        }
        msgData.put("webView", webView);

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * The cache mode is switched to LOAD_CACHE_ONLY around the navigation call and then restored
     * to the saved mode.
     */
    private void _webViewGoBack(final Map msgData)
    {
        int steps = ((Integer)msgData.get("steps")).intValue();
        final WebView webView = (WebView)msgData.get("webView");

        int mode = webView.getSettings().getCacheMode();
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY); // 设置前进/后退页的时候用缓存

        if(steps == 1)
        {
            webView.goForward();
        }else
        {
            webView.goBack();
        }
        webView.getSettings().setCacheMode(mode);
    }

    /**
     * The step count is added to the current history index in _getWebViewHisUrl; the signal is
     * returned unchanged with the URL.
     */
    public void getWebViewHisUrl(String webViewId, int step, Object signal, WebViewOperCallback callback) {
        Message msg = new Message();
        msg.what = MSG_WEBVIEWGETHISURL;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("steps", step);
        msgData.put("signal", signal);
        msgData.put("callback", callback);

        WebView webView = mMapId2PopWnd.get(webViewId);
        if (webView == null)
        {
            Log.e("error", "debug: changeUrl执行时遇到的webview为null");
            return;
        }
        msgData.put("webView", webView);

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * If the current index is 2 and steps is -5, index -3 gives a null item, getUrl throws, and
     * the catch swallows it. In that case the callback is never called, so callers get no reply
     * for out-of-range steps.
     */
    private void _getWebViewHisUrl(final Map msgData)
    {
        int steps = ((Integer)msgData.get("steps")).intValue();
        final WebView webView = (WebView)msgData.get("webView");
        try
        {
            WebBackForwardList history = webView.copyBackForwardList();
            int currentIndex = history.getCurrentIndex();
            WebHistoryItem item = history.getItemAtIndex(currentIndex+steps);
            String url = item.getUrl();
            Log.i("", "here item url is : " + url);

            Object signal = msgData.get("signal");
            WebViewOperCallback callback = (WebViewOperCallback)msgData.get("callback");
            callback.onGetHisUrl(url, signal);

        }catch (Exception e){
        }
    }

    /**
     * Enqueues an empty map only to keep mTaskQueue paired with the message stream.
     */
    public void vpnLogin()
    {
        Message msg = new Message();
        msg.what = MSG_VPNLOGIN;

        Map<String,Object> msgData = new HashMap<String,Object>();

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the main thread and passes this activity to the VPN login.
     */
    private void _vpnLogin()
    {
        PowerVpn vpnSvc = (PowerVpn) (PowerApplication.getInstance().getServiceManagerInstance().getService("pexVpn"));
        vpnSvc.loginByActivity(this);
    }

    public void vpnLogout()
    {
        Message msg = new Message();
        msg.what = MSG_VPNLOGOUT;

        Map<String,Object> msgData = new HashMap<String,Object>();

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    private void _vpnLogout()
    {
        PowerVpn vpnSvc = (PowerVpn) (PowerApplication.getInstance().getServiceManagerInstance().getService("pexVpn"));
        vpnSvc.doVpnLogout();
    }

    /**
     * Reads the concurrent position map, so it can be called from any thread. It returns null for
     * an unknown WebView and throws NullPointerException for a null argument, since
     * ConcurrentHashMap rejects null keys.
     */
    public UPos getWebViewPos(WebView wv)
    {
        return mMapWebViewPos.get(wv);
    }

    /**
     * The only concurrent map here, because getWebViewPos reads it outside the main thread while
     * the handlers write it.
     */
    private ConcurrentHashMap<WebView,UPos> mMapWebViewPos = new ConcurrentHashMap<WebView,UPos>();
    private RelativeLayout.LayoutParams lp0;

    public void resetPullLayout(WebView webView,String type)
    {
        Message msg = new Message();
        msg.what = MSG_RESETPULLSTATE;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("webView", webView);
        msgData.put("type", type);

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * Completes both the pull-up and pull-down refresh on the wrapper. A WebView with no wrapper
     * makes the calls throw, and the catch ignores it.
     */
    private void _resetPullLayout(final Map msgData)
    {
        try{
            final WebView webView = (WebView)msgData.get("webView");
            PullToRefreshWebView pullToRefreshWebView = mMapWebView2PullLayout.get(webView);

            pullToRefreshWebView.onPullUpRefreshComplete();
            pullToRefreshWebView.onPullDownRefreshComplete();
        }catch (Exception e){

        }

    }

    /**
     * mLockClose guards the write of mBClosed. When mCanntClose is set, close does not finish the
     * window and only records mCloseAfterToast.
     */
    public Object mLockClose = new Object();
    public boolean mBClosed = false;
    public boolean mCanntClose = false;
    public boolean mCloseAfterToast = false;
    public void close(int force)
    {

        synchronized (mLockClose) {
            mBClosed = true;
        }

        if(mCanntClose == false)
            finish();
        else
            mCloseAfterToast = true;
    }

    /**
     * Declared here but assigned in onCreate; setStateBarVis relayouts this wrapper.
     */
    private PullToRefreshWebView mRootPullToRefreshWebView = null;

    /**
     * Returns null for unknown ids, and the root view for "root".
     */
    public WebView getWebView(String name)
    {
        return mMapId2PopWnd.get(name);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Only logs, then lets the base class handle the change.
        Log.d("调试", "debug: onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    public RelativeLayout getmLayout() {
        return mLayout;
    }

    public void setmLayout(RelativeLayout mLayout) {
        this.mLayout = mLayout;
    }

    @Override
    protected void onDestroy() {
        // Every registered WebView, the root included, is hidden, deregistered and stripped of
        // child views, but not destroyed. A failure on one entry is ignored so the loop reaches
        // the rest. Only the id map is cleared.
        super.onDestroy();
        PowerApplication.getInstance().getServiceManagerInstance().removeActivity(this);
        for(String item: mMapId2PopWnd.keySet())
        {
            try {
                WebView webView = mMapId2PopWnd.get(item);
                webView.setVisibility(View.GONE);
                PowerApplication.getInstance().getServiceManagerInstance().removeWebView(webView);
                webView.removeAllViews();
            }catch (Exception ex)
            {
                ; // DO NOTHING
            }
        }
        mMapId2PopWnd.clear();
    }
    @Override
    public void finish()
    {
        // Every finish, including those from goBack, close and the back key, uses the out_right
        // exit animation and no enter animation.
        super.finish();
        overridePendingTransition(0, PowerApplication.getInstance().getRserviceInstance().getRID("R.anim.out_right"));
    }

    /**
     * Time of the first back press on the root window; 0 means none yet.
     */
    private long m_lastClickTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back maps to report 0 and menu to report 1, and the lookup uses this report value, not
        // the key code. So JavaScript must call setReportKey(0, 1) or setReportKey(1, 1). A
        // registered key goes to onKeyPressed and is consumed.
        if(KeyEvent.KEYCODE_BACK  ==  keyCode|| KeyEvent.KEYCODE_MENU ==  keyCode) {
            int report = -1;
            if(KeyEvent.KEYCODE_BACK  ==  keyCode)
                report = 0;
            if(KeyEvent.KEYCODE_MENU ==  keyCode)
                report = 1;

            if(mMapKeyReport.containsKey(report)) {
                String script = "javascript:window._PowerWindow.onKeyPressed("+report+")";
                this.mWebView.loadUrl(script);

                return false;
            }

        }

        // Root window double-back: a press at 10000 ms shows the toast and records the time; a
        // second press at 11500 ms (1500 ms later, within 2000) exits; a press at 12500 ms instead
        // shows the toast again.
        if(KeyEvent.KEYCODE_BACK  ==  keyCode && "root".equals(mWinID)) {
            if(m_lastClickTime == 0 || (System.currentTimeMillis() - m_lastClickTime) > 2000)
            {
                // 第一次按退的时候
                PowerWindow winsvc = (PowerWindow)PowerApplication.getInstance().getServiceManagerInstance().getService("pexWindow");
                if(winsvc != null)
                {
                    try
                    {
                        winsvc.toast(mRootSid, 0, "再按一次返回退出系统",2000);
                    }catch (Exception ignored) {}
                }
                m_lastClickTime = System.currentTimeMillis();
            }else {
                // 退出系统
                PowerWidgetOne wsc = (PowerWidgetOne)PowerApplication.getInstance().getServiceManagerInstance().getService("pexWidgetOne");
                wsc.exit(0);
                finish();
            }
            return false;
        }
        // On pages from this host, the index page finishes and then still falls through to super.
        // Other pages step back when history exists; with no history, the default back handling
        // runs.
        if(KeyEvent.KEYCODE_BACK  ==  keyCode && mWebView!=null&& mWebView.getUrl()!=null && mWebView.getUrl().contains("ybj.qinghai.gov.cn")) {
            String url = mWebView.getUrl();
            if (url.contains("https://ybj.qinghai.gov.cn/localcfc-web/#/indexCode")) {
                finish();
            } else {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    Log.e("onPageFinished--",mWebView.getUrl());
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public Map<WebView,PullToRefreshWebView> getmMapWebView2PullLayout() {
        return mMapWebView2PullLayout;
    }

    /**
     * 注册键的识别，用于js处理
     * @param keyCode
     * @param report
     */
    public void setReportKey(int keyCode, int report) {

        // Report 1 registers the key code; any other value removes it.
        if(report == 1) {
            mMapKeyReport.put(keyCode, 1);
        }else{
            mMapKeyReport.remove(keyCode);
        }

    }

    /**
     * 设置系统状态栏字体颜色主题
     */
	public void setStatusBarDarkTheme(int status) {
        // Queued so the visibility flag changes on the main thread.
        Message msg = new Message();
        msg.what = MSG_SETSTATUSBARDARKTHEME;

        Map<String,Object> msgData = new HashMap<String,Object>();
        msgData.put("status", status);

        synchronized (mTaskQueue) {
            mTaskQueue.add(msgData);
            mUIHandler.sendMessage(msg);
        }
    }
	
	 /**
     * 设置系统状态栏字体颜色主题
     */
    private void _setStatusBarDarkTheme(final Map msgData) {
        // Status 1 sets the light-status-bar flag, which gives dark icons; any other value clears
        // it. Below API 23 neither call has an effect.
        int iStatus = (Integer)msgData.get("status");
        if(iStatus==1){
        	setTitleFontColor(true);//黑色字体
        }else{
        	setTitleFontColor(false);//白色字体
        }
    }

    @Override
    protected void onStop() {
        // Adds nothing to the base class stop behavior.
        super.onStop();

    }
}
