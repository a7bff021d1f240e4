package com.dorvotra.powerapp;

/**
 * 下载进度回调
 */
public interface ReqProgressCallBack<T> extends ReqCallBack<T> {

    /** 下载进度回调 */
    void onProgress(long total, long current);
}
