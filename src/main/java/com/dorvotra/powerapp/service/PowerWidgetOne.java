/*
 * Bridges a web page to assorted device actions: notification status, system settings, app exit
 * and restart, storage paths, zip extraction, APK install, a lasting device ID, dialing, SMS,
 * opening URLs and platform info. Most methods look up the caller's activity by sid and start an
 * intent from it. Results go back as plain strings or ints such as "1" or "0". The device ID is
 * kept through the PowerStorage service, so it stays the same across calls.
 */
package com.dorvotra.powerapp.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.core.BaseService;
import com.dorvotra.powerapp.core.PowerAssetManager;
import com.dorvotra.powerapp.utils.ZipUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class PowerWidgetOne extends BaseService {

    //查询 是否允许通知
    @JavascriptInterface
    public String isPushEnabled(int sid) {
        String strJson = "0";
        if (NotificationsUtils.isNotificationEnabled(getActivity(sid))) {
            strJson = "1";
        }
        return strJson;
    }

    //跳转至系统设置页面
    @JavascriptInterface
    public String openSysSetting(int sid) {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        getActivity(sid).startActivity(intent);
        return "1";
    }

    //退出
    @JavascriptInterface
    public void exit(int sid) {
        // Finishes every tracked activity, then System.exit(0) ends the process, so nothing after
        // this call runs.
        List<Activity> list = PowerApplication.getInstance().getServiceManagerInstance().getAllActivity();
        for (Activity e : list) {
            e.finish();
        }
        System.exit(0);

    }

    //获取基础路径
    @JavascriptInterface
    public String getBasePath(int sid, String strhost) {
        // Builds external storage/dorvotra/strhost and returns it with a trailing separator; for
        // example, strhost app1 gives .../dorvotra/app1/. Each mkdir creates one level, so the
        // parent is made first; their results are not checked, and an existing directory is kept.
        File file = Environment.getExternalStorageDirectory();
        file = new File(file, "dorvotra");
        file.mkdir();
        file = new File(file, strhost);
        file.mkdir();
        return file.toString() + File.separator;
    }

    //获取应用基础路径
    @JavascriptInterface
    public String getAppBasePath(int sid) {
        // In run mode 0 the page gets an empty base path; otherwise it gets the run directory from
        // PowerAssetManager.
        if (AppDefine.getmRunMode() == 0)
        {
            return "";
        }

        return PowerAssetManager.getRunDir(getActivity(sid));
    }

    //zip解压缩 返回值 :1 成功 ,0 失败
    @JavascriptInterface
    public int unzip(int sid, String strZipPath) {
        // Any exception from extraction is logged and turned into 0; 1 means decompress returned
        // normally.
        try {
            ZipUtils.decompress(strZipPath);
            return 1;
        } catch (Exception e) {
            Log.e("unzip error", "解压缩：" + strZipPath + " 失败：" + e.getMessage());
            return 0; //出错
        }


    }

    //重新运行应用
    @JavascriptInterface
    public void reboot(int sid) {
        // Relaunches the app's launcher activity; CLEAR_TOP finishes any activities above an
        // existing instance of it.
        Intent intent = getActivity(sid).getPackageManager().getLaunchIntentForPackage(getActivity(sid).getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity(sid).startActivity(intent);
    }

    //安装新版本应用
    @JavascriptInterface
    public void installApp(int sid, String strFilePath) {
        Activity activity = getActivity(sid);

        File file = new File(strFilePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags comes first here, so the flags added below are kept alongside NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7.0 a file URI cannot be handed to another app, so a content URI from the
        // FileProvider with authority packageName.fileprovider is used; the read grant lets the
        // installer open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e("----===========",PowerApplication.getInstance().getPackageName());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            //如果SDK版本 >= 24，使用FileProvider兼容安装apk
            intent.setDataAndType(FileProvider.getUriForFile(PowerApplication.getInstance(),PowerApplication.getInstance().getPackageName()+ ".fileprovider", file), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    //获取设备ID
    @JavascriptInterface
    public String getDeviceID(int sid) {
        return getDeviceIDin(getActivity(sid));
    }

    //获取设备ID
    public String getDeviceIDin(Context context) {
        //设备唯一号是不能变化的。如果这台手机是没有电话卡和电话卡服务，则取不到deviceid，需要我们自己来生成。用uuid。

        PowerStorage storage = (PowerStorage) PowerApplication.getInstance().getServiceManagerInstance().getService("pexStorage");
        // The ID lives under USER_DEVICE_ID in the storage service registered as pexStorage.
        String deviceID = storage.getItemEx(context, "USER_DEVICE_ID");
        // A stored value is reused unless it is null, only spaces (the empty string included) or
        // all zeros; for example, a stored 000 is replaced.
        if (deviceID == null || deviceID.matches(" *") || deviceID.matches("[0]+")) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Any exception from the IMEI lookup, or a null, blank or all-zero result, leads
                // to a random UUID instead.
                deviceID = tm.getDeviceId();//IMEI
                if (deviceID == null) {
                    throw new Exception();
                }
                deviceID = deviceID.trim();
                if ("".equals(deviceID) || deviceID.matches("[0]+")) {
                    throw new Exception();
                }
            } catch (Exception e) {
                deviceID = UUID.randomUUID().toString();
            }
            // Saved so later calls return the same ID until the storage is cleared.
            storage.setItemEx(context, "USER_DEVICE_ID", deviceID);
        }
        return deviceID;
    }

    //打电话
    @JavascriptInterface
    public void dial(int sid, String strTel) {
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        Uri data = Uri.parse("tel:" + strTel);
        Intent it = new Intent(Intent.ACTION_DIAL, data);
        getActivity(sid).startActivity(it);
    }

    //发送短信
    @JavascriptInterface
    public void sendSms(int sid, String strTel, String strContent) {
        // An empty number opens the SMS app by type with only the body filled in; otherwise the
        // smsto: URI addresses the given number.
        if ("".equals(strTel)) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.putExtra("sms_body", strContent);
            it.setType("vnd.android-dir/mms-sms");
            getActivity(sid).startActivity(it);
        } else {
            Uri smsToUri = Uri.parse("smsto:" + strTel);
            Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
            it.putExtra("sms_body", strContent);
            getActivity(sid).startActivity(it);
        }
    }

    //打开url
    @JavascriptInterface
    public void openUrl(int sid, String strUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(strUrl));
        getActivity(sid).startActivity(intent);
    }


    //注册推送用户
    @JavascriptInterface
    public void regPushUser(int sid, String strUser) {
        // Only logs the user; no registration is made.
        Log.e("JPush", strUser);
    }

    //去除注册
    @JavascriptInterface
    public void unRegPushUser(int sid) {
    }

    @JavascriptInterface
    public String getPlatform(int sid) {
        return "1";
    }

}
