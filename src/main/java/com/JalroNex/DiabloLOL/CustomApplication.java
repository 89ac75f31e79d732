/*
 * Application subclass that wires third-party SDKs into the app lifecycle. Before anything else it
 * installs MultiDex, starts SDK logging and hands the base context to U8SDK; onCreate then starts
 * Bugly crash reporting and registers social-share keys. Each lifecycle callback calls super first
 * and then forwards to U8SDK, and onTerminate shuts the log tool down.
 */
package com.JalroNex.DiabloLOL;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.tencent.bugly.crashreport.CrashReport;
import com.u8.sdk.U8SDK;
import com.u8.sdk.log.Log;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

public class CustomApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex.install must run here, before any class from a secondary dex is loaded, so it
        // precedes the SDK calls.
        MultiDex.install(this);
        //初始化SDK日志输出工具
        Log.init(base);
        U8SDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        U8SDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Debuggable builds report under a separate Bugly app id with its debug flag on.
        if (isApkDebugable(this)) {
            CrashReport.initCrashReport(this, "YOUR_BUGLY_DEBUG_APP_ID", true);
        } else {
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        }

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET","http://sns.whalecloud.com");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        Config.DEBUG = true;
        U8SDK.getInstance().onAppCreate(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        U8SDK.getInstance().onTerminate();
        Log.destory();
    }

    /*
     * 判断当前应用程序处于调试状态
     */
    public static boolean isApkDebugable(Context context) {
        // Reads FLAG_DEBUGGABLE from the manifest-derived application info; returns false if that
        // read throws.
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }
}
