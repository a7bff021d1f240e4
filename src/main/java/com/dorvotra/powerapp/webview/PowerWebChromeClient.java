/*
 * Provides the browser UI around a WebView hosted by a WindowActivity. JavaScript alert and
 * confirm become native dialogs. Page progress drives a thin colored bar and a "loading" toast
 * from the pexWindow service. When that toast closes, a reload bar with three buttons appears over
 * the page. A page file input opens an image chooser after camera and storage permissions are
 * granted. The pending upload callback and the camera photo path are handed to the activity before
 * the chooser starts, because the activity's result handler for REQUEST_SELECT_FILE must deliver
 * the chosen file.
 */
package com.dorvotra.powerapp.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dorvotra.powerapp.PowerApplication;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;
import com.dorvotra.powerapp.service.toast.ToastCancelCallback;
import com.dorvotra.powerapp.service.toast.WebReloadView;

import java.io.File;
import java.util.List;

public class PowerWebChromeClient extends WebChromeClient implements ToastCancelCallback, View.OnClickListener {
    private Activity mActivity = null;
    private WebView mWebView = null;
    private ProgressBar progressbar = null;
    private WebReloadView webReloadView = null;
    /**
     * Parsed with Color.parseColor when the progress bar is first created, so a bad string passed
     * to the three-argument constructor throws at that point.
     */
    private String ColorString = "#cc33b5e5";
    /**
     * Request code for the chooser activity; the activity's result handling must look for this
     * same value.
     */
    public final static int REQUEST_SELECT_FILE = 100;
    public final static int FILECHOOSER_RESULTCODE = 2;
    /**
     * Callback that must receive the chosen URIs, or null, so the page's file request completes.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private String[] permissions = {Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};


    public PowerWebChromeClient(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    public PowerWebChromeClient(Activity activity, WebView webView, String color) {
        this.mActivity = activity;
        this.mWebView = webView;
        this.ColorString = color;
        Log.e("Color", "PowerWebChromeClient:" + this.ColorString);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

        // Returning true tells the WebView this client handles the alert; the dialog cannot be
        // cancelled, so the only way to close it is the button that calls confirm().
        AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
        builder.setTitle("信息提示")
                .setMessage(message )
                .setCancelable(false)
                .setIcon(PowerApplication.getInstance().getRserviceInstance().getRID("R.drawable.ic_launcher"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
        builder.create().show();

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {


        AlertDialog.Builder localBuilder = new AlertDialog.Builder(mActivity);
        // The page's message is used as the dialog title, and no body text is set.
        localBuilder.setIcon(PowerApplication.getInstance().getRserviceInstance().getRID("R.drawable.ic_launcher")).setTitle(message);

        localBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
         {
             public void onClick(DialogInterface dialog, int which)
             {
                 result.confirm();
             }
         }
        ).setNegativeButton("取消", new DialogInterface.OnClickListener()
         {
             public void onClick(DialogInterface dialog, int which)
             {
                 result.cancel();
             }
         }
        ).setOnCancelListener(new DialogInterface.OnCancelListener()
         {
             // Back or a tap outside resolves confirm() as false, like Cancel.
             public void onCancel(DialogInterface dialog)
             {
                 result.cancel();
             }
         }
        );


          localBuilder.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Prompts keep the WebView's default handling.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        //show progress bar
        //loading progress bar
        String url = view.getUrl();
        Log.d("DEBUG PROGRESS", "progress:" + newProgress + ",url:" + url);

        if ((url != null) && !"".equals(url) && "http".equalsIgnoreCase(url.substring(0, 4))) {
            if (0 == newProgress) {
                PowerWindow toast = (PowerWindow) PowerApplication.getInstance().getServiceManagerInstance().getService("pexWindow");
                // Passing this as the callback is what makes the toast service call onCloseToast
                // later.
                toast.toast(0, this.mActivity, false, true, 1, "正在加载...", 0, this);
            } else if (100 == newProgress) {
                PowerWindow toast = (PowerWindow) PowerApplication.getInstance().getServiceManagerInstance().getService("pexWindow");
                if(toast != null) {
                    try{
                        toast.closeToast(0);
                    } catch (Exception e) {
                        //ignore exception
                    }
                }
            }



            // Created lazily on the first http progress event and then reused; it sits at the top
            // of the WebView with a height of 6 pixels.
            if (this.progressbar == null) {
                this.progressbar = new ProgressBar(this.mActivity, null, android.R.attr.progressBarStyleHorizontal);
                Log.e("Color", "progressbar:" + this.ColorString);
                // A horizontal ClipDrawable shows the color up to the progress fraction, for
                // example 40 out of 100 reveals the left 40 percent.
                ClipDrawable d = new ClipDrawable(new ColorDrawable(Color.parseColor(this.ColorString)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
                progressbar.setProgressDrawable(d);
                RelativeLayout.LayoutParams layoutpara = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 6);
                layoutpara.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutpara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                progressbar.setLayoutParams(layoutpara);
                view.addView(this.progressbar);
            }

            if (100 == newProgress) {
                this.progressbar.setVisibility(View.GONE);
            } else {
                // The bar becomes visible again after a finished load, once the next page reports
                // progress below 100.
                if (this.progressbar.getVisibility() == View.GONE) {
                    this.progressbar.setVisibility(View.VISIBLE);
                }

                this.progressbar.setProgress(newProgress);
            }
        }

        super.onProgressChanged(view, newProgress);
    }

    /**
     * Builds the reload bar only once; webReloadView stays non-null until onClick removes it. It
     * is 120 pixels high at the top, and each of its three buttons whose id resolves is routed to
     * onClick.
     */
    @Override
    public void onCloseToast() {
        //show reload page
        if (this.webReloadView == null) {
            this.webReloadView = new WebReloadView(this.mActivity);
            RelativeLayout.LayoutParams layoutpara = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 120);
            layoutpara.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutpara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            webReloadView.setLayoutParams(layoutpara);
            this.mWebView.addView(webReloadView);
            Integer iid = PowerApplication.getInstance().getRserviceInstance().getRID("R.id.imageButton1");
            if (iid != null) {
                this.webReloadView.findViewById(iid).setOnClickListener(this);
            }

            iid = PowerApplication.getInstance().getRserviceInstance().getRID("R.id.txt_reload");
            if (iid != null) {
                this.webReloadView.findViewById(iid).setOnClickListener(this);
            }

            iid = PowerApplication.getInstance().getRserviceInstance().getRID("R.id.imageButton2");
            if (iid != null) {
                this.webReloadView.findViewById(iid).setOnClickListener(this);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The first button only dismisses the bar; clearing the field lets onCloseToast build a
        // new bar next time.
        if(v.getId() == PowerApplication.getInstance().getRserviceInstance().getRID("R.id.imageButton1")) {
            this.mWebView.removeView(this.webReloadView);
            this.webReloadView = null;
        } else if(v.getId() == PowerApplication.getInstance().getRserviceInstance().getRID("R.id.txt_reload")) {
            //reload webview
            this.mWebView.loadUrl(this.mWebView.getUrl());
            // The bar is removed right after the reload starts, so a later toast close can show it
            // again.
            this.mWebView.removeView(this.webReloadView);
            this.webReloadView = null;
        } else if(v.getId() == PowerApplication.getInstance().getRserviceInstance().getRID("R.id.imageButton2")) {
            //close activity
            ((WindowActivity)mActivity).close(Activity.RESULT_OK);
        }

    }


    // For Android >= 5.0
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView mWebview, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Any callback the activity still holds is answered with null first, because the WebView
        // expects each file request to be answered once.
        WindowActivity activity = (WindowActivity) mActivity;
        uploadMessage = activity.getUploadMessage();

        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        uploadMessage = filePathCallback;

        // Permissions are requested asynchronously and true is returned at once, which tells the
        // WebView this client owns the request.
        XXPermissions.with(activity)
                .permission(permissions)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        Intent intent = createDefaultOpenableIntent();
                        try {
                            // The callback is handed to the activity before the chooser starts, so
                            // the activity's result handler can answer it.
                            activity.setUploadMessage(uploadMessage);
                            mActivity.startActivityForResult(intent, REQUEST_SELECT_FILE);
                        } catch (ActivityNotFoundException e) {
                            uploadMessage = null;
                            Toast.makeText(mActivity, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // With nothing granted no chooser opened, so the page is answered with no file.
                        if (uploadMessage != null && activity.getUploadMessage() != uploadMessage) {
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        }
                    }
                });
        return true;
    }

    protected Intent createDefaultOpenableIntent() {
        // Create and return a chooser with an OPENABLE image picker
        // and the camera.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // Building the camera intent also creates the photo directory and sets the activity's
        // photo path, so each call picks a fresh file name.
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择图片来源");
        return chooser;
    }
    private Intent createCameraIntent() {

        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        final File dcimDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        // The target folder is "browser-photo" under the public DCIM directory.
        final File browserDir = new File(dcimDir.getAbsolutePath() +
                File.separator
                + "browser-photo");
        browserDir.mkdirs();
        // The file is named from the current milliseconds, in the form "<millis>.jpg", so repeated
        // captures do not overwrite each other.
        String mCameraPhotoPath = browserDir.getAbsolutePath() + File.separator
                        + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mCameraPhotoPath)));
        WindowActivity activity = (WindowActivity) mActivity;
        // The activity keeps this path so that after capture it can find the photo the camera
        // wrote to EXTRA_OUTPUT.
        activity.setmCameraPhotoPath(mCameraPhotoPath);
        return cameraIntent;
    }


}
