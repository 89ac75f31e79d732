/*
 * Stand-in for the U8 SDK's channel features (not here): features are taken and logged; the game
 * was started from a game center when the launch intent says so in extra "from_game_center".
 */
package com.u8.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.u8.sdk.log.Log;

public class U8Special {
    private static final U8Special instance = new U8Special();

    public static U8Special getInstance() {
        return instance;
    }

    public void performFeature(Activity context, String type) {
        Log.d("U8Special", "performFeature " + type);
    }

    public boolean isFromGameCenter(Activity context, Intent intent) {
        return intent != null && intent.getBooleanExtra("from_game_center", false);
    }

    public void showGameCenter(Activity context) {
        Log.d("U8Special", "showGameCenter");
    }
}
