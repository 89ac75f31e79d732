/*
 * Keeps device records in app-private SharedPreferences, one file per store name, one entry per
 * pad name holding "time,deviceId".
 */
package com.obvotor.pad.record;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps one SharedPreferences file: saveRecord writes an entry keyed by pad name, so a later save
 * for the same name replaces it, and getRecords rebuilds one record from each entry.
 */
public class RecordStore {
  private final SharedPreferences prefs;

  private RecordStore(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  public static RecordStore getStore(Context context, String name) {
    return new RecordStore(context.getSharedPreferences("pad_records" + name, Context.MODE_PRIVATE));
  }

  public void saveRecord(DeviceRecord record) {
    // A null name becomes the key "null"; commit writes before returning.
    prefs.edit().putString(String.valueOf(record.getDeviceName()),
        record.getTime() + "," + record.getDeviceId()).commit();
  }

  public List<DeviceRecord> getRecords() {
    List<DeviceRecord> records = new ArrayList<DeviceRecord>();
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      // Limit 2 splits only at the first comma, so "1000,a,b" gives time 1000 and id "a,b"; a
      // value with no comma makes parts[1] throw.
      String[] parts = String.valueOf(entry.getValue()).split(",", 2);
      DeviceRecord record = new DeviceRecord();
      record.setDeviceName(entry.getKey());
      record.setTime(Long.parseLong(parts[0]));
      record.setDeviceId(parts[1]);
      records.add(record);
    }
    return records;
  }
}
