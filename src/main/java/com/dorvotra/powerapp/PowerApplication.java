/*
 * Sets up the app's shared services when the process starts and exposes them through a static
 * singleton. onCreate works in a fixed order: the resource-by-name lookup service first, then the
 * utility package, then the service registry, whose configuration resource ID comes from that
 * lookup. Crash reporting and an optional HTTP/HTTPS proxy follow. Other classes reach the lookup
 * service and the registry through getInstance().
 */
package com.dorvotra.powerapp;

import android.app.Application;
import android.os.StrictMode;

import com.dorvotra.powerapp.core.ServiceManager;
import com.dorvotra.powerapp.sysservice.RService;
import com.dorvotra.powerapp.utils.Utils;
import com.tencent.bugly.crashreport.CrashReport;

public class PowerApplication extends Application {
    private static final String TAG = "JPush";

    private static PowerApplication instance;

    private RService rserviceInstance = null;

    private ServiceManager serviceManagerInstance = null;

    public static PowerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first so that code run during the rest of setup can already call
        // getInstance(). It stays null until onCreate runs.
        instance = this;

        //初始化R服务
        rserviceInstance = new RService();
        rserviceInstance.init(getPackageName());

        //初始化Utils工具包
        Utils.init(this);

        //初始化服务注册管理器
        serviceManagerInstance = new ServiceManager();
        // This must follow rserviceInstance.init, because the registry's XML resource ID is
        // resolved by name through that service.
        serviceManagerInstance.init(rserviceInstance.getRID("R.xml.service"), this);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        //配置了代理地址时设置http/https代理
        Integer xmlProxy = rserviceInstance.getRID("R.string.httpproxy");
        // The proxy step is skipped when the lookup gives no ID for the resource name.
        if (xmlProxy != null) {
            String proxyAddress = getString(xmlProxy);
            if (proxyAddress != null && !"".equals(proxyAddress)) {
                String[] addr = proxyAddress.split(":");
                // Only a value with exactly one colon is used: "proxy:8080" gives host "proxy" and
                // port "8080". A value with no colon or with several colons leaves the JVM proxy
                // properties untouched.
                if (addr.length == 2) {
                    System.setProperty("http.proxyHost", addr[0]);
                    System.setProperty("http.proxyPort", addr[1]);

                    System.setProperty("https.proxyHost", addr[0]);
                    System.setProperty("https.proxyPort", addr[1]);
                }
            }
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    public RService getRserviceInstance() {
        return rserviceInstance;
    }

    public void setRserviceInstance(RService rserviceInstance) {
        this.rserviceInstance = rserviceInstance;
    }

    public ServiceManager getServiceManagerInstance() {
        return serviceManagerInstance;
    }

    public void setServiceManagerInstance(ServiceManager serviceManagerInstance) {
        this.serviceManagerInstance = serviceManagerInstance;
    }
}
