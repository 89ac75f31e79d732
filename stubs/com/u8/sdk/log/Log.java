/*
 * Stand-in for the U8 SDK's log tool (not here): opened and closed around the application's life.
 */
package com.u8.sdk.log;

import android.content.Context;

public class Log {
    private static boolean open;

    public static void init(Context context) {
        open = true;
    }

    public static void d(String tag, String msg) {
        if (open) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void destory() {
        open = false;
    }
}
