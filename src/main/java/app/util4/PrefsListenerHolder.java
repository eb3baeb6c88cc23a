/*
 * Pairs a fixed preference change listener with a SharedPreferences reference that callers may set
 * or replace later.
 */
package app.util4;

import android.content.SharedPreferences;

public final class PrefsListenerHolder {
  public final SharedPreferences.OnSharedPreferenceChangeListener listener;
  public SharedPreferences prefs;

  public PrefsListenerHolder(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    this.listener = listener;
  }
}
