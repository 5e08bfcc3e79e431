package com.dravatro.fakegpsfree;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every method uses the same private "share_pref" file, so keys share one namespace across all
 * value types.
 */
public class SharedPrefs {

    public static void putInt(Context c, String key, int v) {
        SharedPreferences p = c.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putInt(key, v);
        // apply() writes to disk in the background, but the get methods see the new value at once.
        editor.apply();
    }

  public static void putLong(Context c, String key, long v) {
    SharedPreferences p = c.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = p.edit();
    editor.putLong(key, v);
    editor.apply();
  }

  public static void putString(Context c, String key, String v) {
        SharedPreferences p = c.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putString(key, v);
        editor.apply();
    }

    public static void putBoolean(Context c, String key, boolean v) {
        SharedPreferences p = c.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean(key, v);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key is absent. A key stored under another type throws
     * ClassCastException.
     */
    public static int getInt(Context c, String key, int defaultValue) {
        SharedPreferences p = c.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        return p.getInt(key, defaultValue);
    }

  public static long getLong(Context c, String key, long defaultValue) {
    SharedPreferences p = c.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
    return p.getLong(key, defaultValue);
  }

    public static String getString(Context c, String key, String defaultValue) {
        SharedPreferences p = c.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        return p.getString(key, defaultValue);
    }

    public static boolean getBoolean(Context c, String key, boolean defaultValue) {
        SharedPreferences p = c.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        return p.getBoolean(key, defaultValue);
    }
}
