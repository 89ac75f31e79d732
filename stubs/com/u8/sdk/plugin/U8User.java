/*
 * Stand-in for the U8 SDK's user plugin (a sign-in service, not here): there is no sign-in
 * service to reach, so login answers the listener with a failed result; logout answers onLogout;
 * role data is taken and logged.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.log.Log;

public class U8User {
    public static final int CODE_LOGIN_FAIL = 5;
    private static final U8User instance = new U8User();

    public static U8User getInstance() {
        return instance;
    }

    public void login() {
        U8SDK.getInstance().getListener().onResult(CODE_LOGIN_FAIL, "login failed: no sign-in service");
    }

    public void logout() {
        U8SDK.getInstance().getListener().onLogout();
    }

    public void submitExtraData(UserExtraData data) {
        Log.d("U8User", "submitExtraData " + data);
    }
}
