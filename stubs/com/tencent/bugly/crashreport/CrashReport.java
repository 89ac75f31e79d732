/*
 * Stand-in for the Bugly crash-report service (served only as an Android library archive): takes
 * the app id and logs it; no reports are sent.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.d("CrashReport", "initCrashReport " + appId + " debug=" + debug);
    }
}
