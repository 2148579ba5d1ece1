/*
 * Process-wide application object: onCreate stores itself in the static instance for getInstance,
 * then starts crash reporting only when the app is not debuggable. The public static fields hold
 * shared state (token, channel, login and download flags, server address) that other code reads
 * and writes directly.
 */
package com.zs.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 继承Application,成为Application中心
 */
public class MyApplication extends Application {
    private static MyApplication instance = null;

    public static String appToken = "";
    public static String appChannel = "";
    public static boolean isLoggedIn = false;
    public static boolean isCrashReportEnabled = false;
    public static boolean isDownloading = false;
    // 服务器地址，可由系统属性 aicolor.server 指定
    public static String serverUrl = System.getProperty("aicolor.server", "http://203.0.113.10:8081");

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initComponents();
    }

    private void initComponents() {
        initCrashReport();
    }

    private void initCrashReport() {
        if (!isDebug()) {
            //初始化异常统计
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
    }


    /**
     * 判断当前应用程序处于调试状态
     */
    public boolean isDebug() {
        Log.e("MyApplication", "isDebug running");
        // Reads the FLAG_DEBUGGABLE bit of the app flags; a null ApplicationInfo counts as not
        // debuggable.
        return instance.getApplicationInfo() != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static MyApplication getInstance() {
        return instance;
    }
    
}
