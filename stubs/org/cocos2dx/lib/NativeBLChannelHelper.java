/*
 * Stand-in for the game's native library (a whole engine, not here): a Robolectric shadow that
 * receives BLChannelHelper's native calls and prints each one with its arguments.
 */
package org.cocos2dx.lib;

import com.JalroNex.DiabloLOL.BLChannelHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BLChannelHelper.class)
public class NativeBLChannelHelper {
    @Implementation
    protected static void onU8PayResult(String payResult) {
        NativeBLHelper.call("onU8PayResult", payResult);
    }

    @Implementation
    protected static void onU8Result(int code, String msg) {
        NativeBLHelper.call("onU8Result", code, msg);
    }

    @Implementation
    protected static void onU8LoginOut() {
        NativeBLHelper.call("onU8LoginOut");
    }

    @Implementation
    protected static void onU8AuthResult(String result) {
        NativeBLHelper.call("onU8AuthResult", result);
    }
}
