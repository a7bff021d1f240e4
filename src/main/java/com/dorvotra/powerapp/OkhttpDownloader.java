/*
 * Downloads a URL to a file with an asynchronous OkHttp call and reports the result through a
 * ReqProgressCallBack on the main thread. The network work runs on OkHttp's thread. Each callback
 * is wrapped in a Runnable and posted to one main-looper Handler, so progress updates arrive in
 * order before the final success. A non-2xx status or an I/O error while writing ends in
 * onReqFailed.
 */
package com.dorvotra.powerapp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用OkHttp下载文件，进度、成功和失败都在主线程回调
 */
public class OkhttpDownloader {
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns at once, and the outcome comes later through callBack. An existing file at savePath
     * is overwritten, because FileOutputStream truncates it.
     */
    public void downLoadFile(String url, final String savePath, String type, final ReqProgressCallBack<File> callBack) {
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(callBack, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final File file = new File(savePath);
                try (Response res = response) {
                    if (!res.isSuccessful()) {
                        // Sends a non-2xx status to the same failure path as network errors; for
                        // example, 404 becomes "HTTP 404".
                        throw new IOException("HTTP " + res.code());
                    }
                    // OkHttp gives -1 when the length is unknown, so onProgress can receive total
                    // -1 while done keeps growing.
                    final long total = res.body().contentLength();
                    try (InputStream in = res.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        long current = 0;
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            current += len;
                            // Copied into a final local because the Runnable runs later, after
                            // current has moved on.
                            final long done = current;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onProgress(total, done);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    failed(callBack, e);
                    // Returning here keeps a failure from also being reported as a success.
                    return;
                }
                // Posted after every progress Runnable, so the last onProgress runs before
                // onReqSuccess.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onReqSuccess(file);
                    }
                });
            }
        });
    }

    private void failed(final ReqProgressCallBack<File> callBack, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqFailed(e);
            }
        });
    }
}
