package app.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * String settings. A null default means "not chosen"; the parsers passed to [get] map that to the
 * app's default choice.
 */
enum class StringPreference(val key: String, val defaultValue: String?) {
    AUTO_SYNC_FREQ("auto_sync_freq", null),
    LANGUAGE("lang_pref", null),
    WEATHER_PROVIDER("wprovider", null),
    /** The persistent notification's icon set: a settings.WeatherIconSet key. */
    PERSISTENT_NOTIF_TYPE("persistent_notif_type", "icon");

    fun get(prefs: SharedPreferences): String? = prefs.getString(key, defaultValue)

    fun get(context: Context): String? = get(prefsOf(context))

    fun <T> get(prefs: SharedPreferences, parse: (String?) -> T): T = parse(get(prefs))

    fun getValue(prefs: SharedPreferences): String? = get(prefs)

    fun <T> getValue(prefs: SharedPreferences, parse: (String?) -> T): T = parse(get(prefs))

    operator fun set(prefs: SharedPreferences, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun put(editor: SharedPreferences.Editor, value: String?): SharedPreferences.Editor =
        editor.putString(key, value)

    companion object {
        @JvmStatic
        val all: List<StringPreference> get() = entries
    }
}
