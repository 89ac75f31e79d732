/*
 * Keeps one app-private SharedPreferences file behind a lazily created process-wide instance, so
 * every caller reads and writes the same store. Every put goes through the one shared editor and
 * commits at once, so the value is persisted before the call returns.
 */
package com.obvotor.pad.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore
{
  private static String PREFS_NAME = "Event_Preferences";

  public static String SEARCH_HISTORY_KEY = "search.history";
  
  protected SharedPreferences prefs;

  protected SharedPreferences.Editor editor;

  private static PreferenceStore instance;

  private PreferenceStore(Context ctx)
  {
    // The editor is opened once here and reused by every put method.
    prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    editor = prefs.edit();
  }

  public static PreferenceStore getInstance(Context ctx)
  {
    // The instance is built from the first caller's context, and any context passed in later is
    // ignored.
    if (instance == null)
    {
      instance = new PreferenceStore(ctx);
    }
    return instance;
  }

  public long getLong(String key, long defVal)
  {
    return prefs.getLong(key, defVal);
  }
  
  public String getString(String key)
  {
    // A missing key comes back as an empty string, never null.
    return prefs.getString(key, "");
  }

  public void putString(String key, String value)
  {
    editor.putString(key, value);
    // commit writes synchronously and blocks the caller until the file is stored.
    editor.commit();
  }

  public boolean getBoolean(String name, boolean defaultValue)
  {
    return prefs.getBoolean(name, defaultValue);
  }

  public void putLong(String name, long value)
  {
    editor.putLong(name, value);
    editor.commit();
  }

  public void putBoolean(String name, boolean value)
  {
    editor.putBoolean(name, value);
    editor.commit();
  }
}
