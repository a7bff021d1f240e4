/*
 * Lets a web page share content to social apps and open a WeChat mini program. share initialises
 * ShareSDK against the calling page's activity and asks for external-storage read permission if
 * needed. It then fills a OnekeyShare panel with the page's title, text, image and link, and shows
 * it. launchMiniProgram sends a launch request through the WeChat open SDK.
 */
package com.dorvotra.powerapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorvotra.powerapp.core.BaseService;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PowerShare extends BaseService {
    /**
     * 分享消息
     * 参数：
     * 1.标题
     * <p>
     * 2.URL
     * <p>
     * 3.描述
     * <p>
     * 4.点击消息后跳转的URL
     */
    @JavascriptInterface
    public void share(int flowID, String titleUrl, String title, String content, String url, String imageUrl) {
        Activity webViewActivity = getActivity(flowID);
        Log.e("share---img", imageUrl);
        ShareSDK.initSDK(webViewActivity);

        //权限申请
        requestPermission(webViewActivity.getApplicationContext(), webViewActivity);

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        oks.setText(content);
        oks.setImageUrl(imageUrl);
        oks.setUrl(url);
        // The site name is the app_name string resource, looked up by name through the
        // application's RService.
        oks.setSite(webViewActivity.getString(PowerApplication.getInstance().getRserviceInstance().getRID("R.string.app_name")));
        oks.setSiteUrl(titleUrl);
        oks.show(webViewActivity);
    }

    private void requestPermission(Context context, Activity activity) {
        //Android 6.0需要动态获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // A request is made only when no rationale is due, which is the case on the first
                // ask and after the user chose not to be asked again. After a plain denial, no
                // request is made.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                }
            }
        }
    }

    @JavascriptInterface
    public void launchMiniProgram(int flowID)
    {
        Activity activity = getActivity(flowID);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req  req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";  // 填小程序原始id
        // Opens the released version of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
