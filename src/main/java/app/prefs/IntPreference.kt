/*
 * Works the same way as the boolean settings. Every read ends in get(prefs), which falls back to
 * defaultValue while the key is unset. Writes either apply at once through set or go into the
 * caller's editor through put.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.view.Gravity

/** Int settings: key in the default shared preferences and the value used when unset. */
enum class IntPreference(val key: String, val defaultValue: Int) {
    TEMP_PREF("temperature_preference", 0),
    PRECIP_PROBAB_HOURS("precip_probab_hours", 12),
    NOTIF_MORNING_HOUR("notif_morning_hour", 7),
    NOTIF_MORNING_MINUTE("notif_morning_minute", 0),
    NOTIF_EVENING_HOUR("notif_evening_hour", 20),
    NOTIF_EVENING_MINUTE("notif_evening_minute", 0),
    WIDGET_OPACITY("widget_opacity", 100),
    WIDGET_DAY_COUNT("widget_days_count", 4),
    WIDGET_TEXT_SIZE_ADDEND("widget_text_size_addend", 0),
    /**
     * These two defaults are Android Gravity flag values rather than plain counts like the entries
     * above.
     */
    WIDGET_VERTICAL_GRAVITY("widget_vertical_gravity", Gravity.CENTER_VERTICAL),
    WIDGET_HORIZONTAL_GRAVITY("widget_horizontal_gravity", Gravity.CENTER_HORIZONTAL);

    /**
     * getInt throws ClassCastException when the key holds another type, for example a String.
     */
    fun get(prefs: SharedPreferences): Int = prefs.getInt(key, defaultValue)

    fun get(context: Context): Int = get(prefsOf(context))

    /** Reads from the running app's default preferences. */
    fun get(): Int = get(appPrefs())

    fun read(prefs: SharedPreferences): Int = get(prefs)

    fun getValue(prefs: SharedPreferences): Int = get(prefs)

    operator fun set(prefs: SharedPreferences, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun put(editor: SharedPreferences.Editor, value: Int): SharedPreferences.Editor = editor.putInt(key, value)

    companion object {
        @JvmStatic
        val all: List<IntPreference> get() = entries
    }
}
