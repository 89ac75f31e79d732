/*
 * Stand-in for the U8 SDK's result listener (not here).
 */
package com.u8.sdk;

import com.u8.sdk.verify.UToken;

public interface IU8SDKListener {
    void onInitResult(InitResult result);

    void onSwitchAccount(String data);

    void onSwitchAccount();

    void onAuthResult(UToken token);

    void onLoginResult(String data);

    void onPayResult(PayResult result);

    void onLogout();

    void onResult(int code, String msg);
}
