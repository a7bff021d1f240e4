/*
 * Page-facing camera service. Each request builds a system Intent, records the caller's sid, and
 * starts the Intent for a result from the caller's Activity, using a request code from
 * WindowActivity. The matching onActivity method then answers that page with a path, a URI or
 * text, or an empty string. The sid and the output paths are single fields, so an answer goes to
 * the page of the latest request.
 */
package com.dorvotra.powerapp.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;

import java.io.File;

/**
 * 相机服务 pexCamera：拍照、裁剪、相册、扫码，结果回调给发起的页面
 */
public class PowerCamera extends BaseService {
    /**
     * -1 until start records a caller.
     */
    private int mSid = -1;
    private String mPhotoPath = "";
    private String mCutPath = "";

    //拍照，结果回调 PowerCamera.onPhotoRet('路径')
    @JavascriptInterface
    public void takePhoto(int sid) {
        File dir = getActivity(sid).getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file name is a millisecond timestamp inside the app's external Pictures directory.
        // The camera writes there through EXTRA_OUTPUT, and the same path is answered later.
        mPhotoPath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
        start(sid, intent, WindowActivity.RESULT_PHOTO_GRAPH);
    }

    //裁剪图片，结果回调 PowerCamera.onImgCutRet('路径')，取消时为空
    @JavascriptInterface
    public void cutImage(int sid, String imgPath, int width, int height) {
        File dir = getActivity(sid).getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The cut_ prefix keeps crop output apart from photos in the same directory.
        mCutPath = new File(dir, "cut_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(imgPath)), "image/*");
        intent.putExtra("crop", "true");
        // Asks the cropper for width by height pixels, for example 80 by 60.
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCutPath)));
        start(sid, intent, WindowActivity.RESULT_IMG_CUT);
    }

    //打开相册，结果回调 PowerCamera.onAlbumRet('uri')
    @JavascriptInterface
    public void openAlbum(int sid) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        start(sid, intent, WindowActivity.RESULT_OPEN_ALBUM);
    }

    //调用扫码应用扫描二维码，结果回调 PowerCamera.onQrScanRet('内容')，取消时为空
    @JavascriptInterface
    public void qrScan(int sid) {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        start(sid, intent, WindowActivity.RESULT_QR_SCAN);
    }

    /**
     * Records the sid before launching, because the result methods receive no sid of their own.
     */
    private void start(int sid, Intent intent, int requestCode) {
        mSid = sid;
        getActivity(sid).startActivityForResult(intent, requestCode);
    }

    public void onActivityResult() {
        // Answers with the path chosen by the last takePhoto.
        answer(mSid, "PowerCamera.onPhotoRet", mPhotoPath);
    }

    public void onActivityCutResult() {
        File cut = new File(mCutPath);
        // A cancelled crop leaves no file, and File.length is 0 for a missing file, so the page
        // then gets an empty string. Any non-empty output gives its path.
        answer(mSid, "PowerCamera.onImgCutRet", cut.length() > 0 ? mCutPath : "");
    }

    public void onActivityOpenAlbum(Intent intent) {
        // No returned intent, or no data URI, as on cancel, gives an empty string.
        answer(mSid, "PowerCamera.onAlbumRet", intent != null && intent.getData() != null ? intent.getData().toString() : "");
    }

    public void onActivityQrScan(Intent intent) {
        // SCAN_RESULT carries the scanned text; a missing intent or extra becomes an empty string.
        String text = intent != null ? intent.getStringExtra("SCAN_RESULT") : null;
        answer(mSid, "PowerCamera.onQrScanRet", text != null ? text : "");
    }
}
