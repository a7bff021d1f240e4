/*
 * Page-facing video service: recordVideo starts system video capture for a result and remembers
 * the sid. onActivityResult answers that page with the returned URI, or an empty string when no
 * intent or data came back.
 */
package com.dorvotra.powerapp.service;

import android.content.Intent;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;

/**
 * 视频服务 pexVideo：录像，结果回调 PowerVideo.onVideoRet('uri')
 */
public class PowerVideo extends BaseService {
    private int mSid = -1;

    @JavascriptInterface
    public void recordVideo(int sid) {
        mSid = sid;
        getActivity(sid).startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), WindowActivity.RESULT_GET_VIDEO);
    }

    public void onActivityResult(Intent intent) {
        String uri = intent != null && intent.getData() != null ? intent.getData().toString() : "";
        answer(mSid, "PowerVideo.onVideoRet", uri);
    }
}
