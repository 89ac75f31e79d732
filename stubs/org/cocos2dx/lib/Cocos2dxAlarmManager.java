/*
 * Stand-in for the cocos2d-x engine's alarm helper: sets the alarm that BLHelper.setNoticfy
 * describes as a broadcast of action "game_receiver" with request code "id", once after
 * "triggerOffset" seconds, or repeating every "intervalAtMillis" milliseconds.
 */
package org.cocos2dx.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxAlarmManager {
    public static void alarmNotify(Context context, String json) throws JSONException {
        JSONObject notice = new JSONObject(json);
        Intent intent = new Intent("game_receiver");
        intent.putExtra("title", notice.optString("title"));
        intent.putExtra("text", notice.optString("text"));
        intent.putExtra("ticker", notice.optString("ticker"));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notice.getInt("id"), intent, 0);
        long triggerAt = System.currentTimeMillis() + notice.optLong("triggerOffset") * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (notice.has("intervalAtMillis")) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, notice.getLong("intervalAtMillis"), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }
}
