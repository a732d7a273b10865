/*
 * Wraps one private SharedPreferences file in typed save and get pairs. Writers and readers share
 * values only through the file name and the key strings, so both sides must use the same name (the
 * code uses "Data") and the same keys.
 */
package com.dorrirex.pro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and account state, kept in one named SharedPreferences file. Unset values
 * read as "", false and 0.
 */
public class SharedPrefs {
  private final SharedPreferences preferences;

  public SharedPrefs(Context context, String name) {
    preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public void save(String key, String value) {
    // apply() updates the in-memory copy at once and writes to disk in the background, so a get
    // right after a save already sees the new value.
    preferences.edit().putString(key, value).apply();
  }

  public String getString(String key) {
    return preferences.getString(key, "");
  }

  public void saveBoolean(String key, boolean value) {
    preferences.edit().putBoolean(key, value).apply();
  }

  public boolean getBoolean(String key) {
    return preferences.getBoolean(key, false);
  }

  public void saveInt(String key, int value) {
    preferences.edit().putInt(key, value).apply();
  }

  public int getInt(String key, int defaultValue) {
    return preferences.getInt(key, defaultValue);
  }

  public void saveLong(String key, long value) {
    preferences.edit().putLong(key, value).apply();
  }

  public long getLong(String key) {
    return preferences.getLong(key, 0);
  }

  public boolean contains(String key) {
    return preferences.contains(key);
  }

  public String getLanguage() {
    return getString("language");
  }

  public void setLanguage(String language) {
    save("language", language);
  }
}
