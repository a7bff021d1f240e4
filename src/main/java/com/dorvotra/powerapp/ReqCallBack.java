package com.dorvotra.powerapp;

/**
 * 请求回调
 */
public interface ReqCallBack<T> {
    /**响应成功*/
    void onReqSuccess(T result);

    /**响应失败*/
    void onReqFailed(Exception e);
}
