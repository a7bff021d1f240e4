package com.dorvotra.powerapp.core;

import android.app.Activity;

import com.dorvotra.powerapp.PowerApplication;

/**
 * 所有服务的基类，服务方法的第一个参数都是调用页面的sid
 */
public class BaseService {
    public Activity getActivity(int sid) {
        return PowerApplication.getInstance().getServiceManagerInstance().getActivity(sid);
    }
}
