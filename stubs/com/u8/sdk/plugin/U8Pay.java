/*
 * Stand-in for the U8 SDK's pay plugin (a billing service, not here): every payment answers
 * unpaid through the listener's onPayResult.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.log.Log;

public class U8Pay {
    private static final U8Pay instance = new U8Pay();

    public static U8Pay getInstance() {
        return instance;
    }

    public void pay(PayParams params) {
        Log.d("U8Pay", "pay " + params + ": unpaid");
        U8SDK.getInstance().getListener().onPayResult(new PayResult(params.getProductId(), false));
    }
}
