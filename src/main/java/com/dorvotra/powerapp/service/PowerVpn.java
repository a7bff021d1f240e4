/*
 * Page-facing VPN service that works in two steps. login and logout only store the request and
 * hand control to the caller's WindowActivity. loginByActivity and doVpnLogout then do the work
 * through the VpnClient singleton and answer the stored sid.
 */
package com.dorvotra.powerapp.service;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;

import vpnclient.VpnClient;

/**
 * VPN服务 pexVpn：登录结果回调 PowerVpn.onLoginRet('1'|'0')，登出回调 PowerVpn.onLogoutRet('1')
 */
public class PowerVpn extends BaseService {
    private int mSid = -1;
    private String mGateway;
    private String mUser;
    private String mPassword;

    @JavascriptInterface
    public void login(int sid, String gateway, String user, String password) {
        // The credentials wait in fields until loginByActivity reads them.
        mSid = sid;
        mGateway = gateway;
        mUser = user;
        mPassword = password;
        ((WindowActivity) getActivity(sid)).vpnLogin();
    }

    @JavascriptInterface
    public void logout(int sid) {
        mSid = sid;
        ((WindowActivity) getActivity(sid)).vpnLogout();
    }

    public void loginByActivity(Activity activity) {
        boolean ok = VpnClient.getInstance().login(mGateway, mUser, mPassword);
        // Answers '1' when VpnClient.login returns true, otherwise '0'.
        answer(mSid, "PowerVpn.onLoginRet", ok ? "1" : "0");
    }

    public void doVpnLogout() {
        VpnClient.getInstance().logout();
        // Answers '1' once logout returns.
        answer(mSid, "PowerVpn.onLogoutRet", "1");
    }
}
