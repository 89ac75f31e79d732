/*
 * Stand-in for the U8 channel SDK (a sign-in and billing service, not here): keeps the activity
 * and the listener, runs tasks on the main thread, and hands results to the listener.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

public class U8SDK {
    private static final U8SDK instance = new U8SDK();
    private Activity context;
    private IU8SDKListener listener;

    public static U8SDK getInstance() {
        return instance;
    }

    public void init(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public void setSDKListener(IU8SDKListener listener) {
        this.listener = listener;
    }

    public IU8SDKListener getListener() {
        return listener;
    }

    /** The channel named by the manifest's "U8_CHANNEL" meta-data, or "" when none is set. */
    public String getLJChannel() {
        try {
            android.os.Bundle meta = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : String.valueOf(meta.get("U8_CHANNEL"));
        } catch (Exception e) {
            return "";
        }
    }

    public void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void onAppAttachBaseContext(Application application, Context base) {
    }

    public void onAppConfigurationChanged(Application application, Configuration config) {
    }

    public void onAppCreate(Application application) {
    }

    public void onTerminate() {
    }
}
