/*
 * Downloads a file to a given path for a web page and reports the outcome back to that page.
 * download first gets storage permission on Android 6.0 and later, then calls downloadFile.
 * downloadFile creates the missing directories, shows an optional progress dialog and starts the
 * download through OkhttpDownloader. Its callbacks update the dialog and call
 * PowerNet.onDownloadRet in the page's WebView, with '1' on success and '2' on failure.
 */
package com.dorvotra.powerapp;

import android.app.ProgressDialog;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerDownloader extends BaseService {
    /**
     * Holds the arguments of the latest download call until the permission callback reads them.
     * Each call overwrites all six entries, so a second call made before the grant arrives
     * replaces the first call's values.
     */
    private Map saveParam = new HashMap();

    /**
     * 下载文件
     * @param flowID  交易ID
     * @param operID  下载操作ID
     * @param urlStr  下载地址
     * @param savePath  文件保存路径，需要带文件名
     * @param sTip  下载提示文字
     */
    @JavascriptInterface
    public void download(int flowID, int operID, String urlStr , String savePath, String sTip, boolean bShowProgress){
        // Below Android 6.0, storage permission is granted at install time, so the download starts
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            saveParam.put("sid",flowID);
            saveParam.put("operID",operID);
            saveParam.put("url",urlStr);
            saveParam.put("savePath",savePath);
            saveParam.put("sTip",sTip);
            saveParam.put("bShowProgress",bShowProgress);

            XXPermissions.with(getActivity(flowID))
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            int sid = (int) saveParam.get("sid");
                            int operID = (int) saveParam.get("operID");
                            String url = (String) saveParam.get("url");
                            String savePath = (String) saveParam.get("savePath");
                            String sTip = (String) saveParam.get("sTip");
                            boolean bShowProgress = (boolean) saveParam.get("bShowProgress");

                            downloadFile(sid,operID,url,savePath,sTip,bShowProgress);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {}
                    });
        } else {
            downloadFile(flowID,operID,urlStr,savePath,sTip,bShowProgress);
        }
    }

    private void downloadFile(int flowID, int operID, String urlStr , String savePath, String sTip, boolean bShowProgress){
        // 目录不存在自我创建
        int i = savePath.indexOf(File.separator);
        // Creates each prefix of savePath that ends at a separator, shortest first, so that mkdir,
        // which makes only one level, always finds its parent. For example, "a/b/f.apk" makes "a/"
        // and then "a/b/". The file name after the last separator is never made into a directory.
        while(i >= 0){
            i ++;

            String fp = savePath.substring(0,i);
            File tmpFile = new File(fp);
            if(!tmpFile.isDirectory()){
                tmpFile.mkdir();
            }
            i = savePath.indexOf(File.separator,i);
        }

        final WindowActivity activity = (WindowActivity) getActivity(flowID);
        final WebView webView = PowerApplication.getInstance().getServiceManagerInstance().getWebView(flowID);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setTitle(sTip);
        // The dialog is created either way, so both outcome callbacks can dismiss it without
        // checking.
        if (bShowProgress) {
            progressDialog.show();
        }

        OkhttpDownloader okhttpDownloader = new OkhttpDownloader();
        okhttpDownloader.downLoadFile(urlStr, savePath, "apk",new ReqProgressCallBack<File>() {

            /**
             * 更新下载进度
             */
            @Override
            public void onProgress(long total, long current) {
                // Turns the byte counts into a 0-100 value after rounding the ratio to two
                // decimals: current 512 of total 2048 gives 0.25 and then 25. A total of 0 makes
                // the BigDecimal division throw ArithmeticException.
                progressDialog.setProgress(MathUtils.getPercent(current, total));
            }

            /**
             * 下载成功后的操作
             */
            @Override
            public void onReqSuccess(File result) {
                progressDialog.dismiss();

                activity.execScript(webView,"javascript:PowerNet.onDownloadRet("+operID+",'1');");
            }

            /**
             * 下载失败的操作
             */
            @Override
            public void onReqFailed(Exception e) {
                progressDialog.dismiss();
                activity.execScript(webView,"javascript:PowerNet.onDownloadRet("+operID+",'2');");
            }
        });
    }

    /**
     * 关闭下载
     */
    @JavascriptInterface
    public void closeDownload(int flowID, int operID){

    }
}
