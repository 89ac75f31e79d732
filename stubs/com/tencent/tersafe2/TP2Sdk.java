/*
 * Stand-in for the TP2 anti-cheat SDK (not here): takes the user's login and logs it.
 */
package com.tencent.tersafe2;

import android.util.Log;

public class TP2Sdk {
    public static void onUserLogin(int accountType, int worldId, String openId, String roleId) {
        Log.d("TP2Sdk", "onUserLogin " + accountType + "," + worldId + "," + openId + "," + roleId);
    }
}
