/*
 * Each constant pairs a stored key with its fallback value. Every read overload, whatever its
 * name, ends in get(prefs), which returns defaultValue while the key is unset. The Context and
 * no-argument forms only choose which preferences to pass, through prefsOf or appPrefs. Writes
 * either go straight to the preferences through set, or into an editor the caller owns through put
 * and its alias write.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

/** Boolean settings: key in the default shared preferences and the value used when unset. */
enum class BooleanPreference(val key: String, val defaultValue: Boolean) {
    /**
     * These keys are what is stored on the device. Renaming one leaves old values under the former
     * key, so reads fall back to defaultValue.
     */
    AUTO_LOCATE_SWITCH("auto_locate_switch", true),
    ACCURATE_LOCATION("accurate_loc", false),
    NOTIF_SWITCH_PERSISTENT("notif_persistent", false),
    NOTIF_SWITCH_MORNING("notif_switch_morning", false),
    NOTIF_SWITCH_EVENING("notif_switch_evening", false),
    PERIODIC_ALARMS_EXACT("periodic_alarms_exact", false),
    BYPASS_CONN_CHECK("bypass_conn_check", false),
    ALTERNATIVE_SYNCING_METHOD("alternative_syncing_method", false),
    PROFANITY("profanity", true),
    VARIABLE_TEMP_THRESHOLDS("variable_temp_thresholds", true),
    APPARENT_TEMP_AS_MAIN("apparent_temp_as_main", false),
    FRACTIONAL_TEMP("fractional_temp", false),
    DYNAMIC_WIND_COMPASS("dynamic_wind_compass", true),
    RESPECT_SYSTEM_DARK_THEME("respect_sys_dark_theme", true),
    IGNORE_ILLEGIBILITY("ignore_illegibility", false),
    WIDGET_ELEMENT_FIRST_NUMERIC_ROW("widget_element_first_numeric_row", true),
    WIDGET_ELEMENT_TEMP_MINMAX_COLUMN("widget_element_temp_minmax_column", true),
    WIDGET_ELEMENT_MINMAX_ICON("widget_element_minmax_icon", true),
    WIDGET_ELEMENT_ADDITIONAL_COLUMN("widget_element_additional_column", true),
    WIDGET_ELEMENT_ADDITIONAL_ICON("widget_element_additional_icon", true),
    WIDGET_ELEMENT_SOLAR("widget_element_solar", true),
    WIDGET_ELEMENT_SECOND_CONDFUNNY_ROW("widget_element_second_condfunny_row", true),
    WIDGET_ELEMENT_THIRD_TEMPFUNNY_ROW("widget_element_third_tempfunny_row", true),
    WIDGET_ELEMENT_WINDFUNNY_ROW("widget_element_windfunny_row", true),
    WIDGET_ELEMENT_FOURTH_DAILY_ROW("widget_element_fourth_daily_row", true),
    WIDGET_ADDITIONAL_PARAM_ALLOW_FALLBACK("widget_additional_fallback", true),
    WSTATION_ENABLE("wstation_enable", false),
    DONT_ASK_FOR_BKG_LOC_PERMS("dont_ask_for_bkg_loc_perms", false),
    BKG_LOC_PERM_DIALOG_DISMISSED("bkg_loc_perm_dialog_dismissed", false),
    /**
     * Unlike its neighbours, this key is written in capitals, and it must stay exactly so to find
     * the values already stored under it.
     */
    NATIVE_LOCATION("NATIVE_LOCATION", false),
    DISABLE_LOCATION_THROTTLE("disable_loc_throttle", false);

    /**
     * SharedPreferences.getBoolean throws ClassCastException when the key holds a value of another
     * type.
     */
    fun get(prefs: SharedPreferences): Boolean = prefs.getBoolean(key, defaultValue)

    fun get(context: Context): Boolean = get(prefsOf(context))

    /** Reads from the running app's default preferences. */
    fun get(): Boolean = get(appPrefs())

    fun read(prefs: SharedPreferences): Boolean = get(prefs)

    fun read(context: Context): Boolean = get(context)

    fun isEnabled(prefs: SharedPreferences): Boolean = get(prefs)

    fun getValue(prefs: SharedPreferences): Boolean = get(prefs)

    fun getValue(): Boolean = get()

    fun current(): Boolean = get()

    /** Stores the value at once (apply). */
    operator fun set(prefs: SharedPreferences, value: Boolean) {
        // The in-memory value changes before apply returns, so a following get on the same
        // preferences already sees it, while the disk write finishes later.
        prefs.edit().putBoolean(key, value).apply()
    }

    /** Adds the value to an open editor; the caller commits or applies it. */
    fun put(editor: SharedPreferences.Editor, value: Boolean): SharedPreferences.Editor =
        editor.putBoolean(key, value)

    /**
     * Returns the editor it was given, so calls can be chained.
     */
    fun write(editor: SharedPreferences.Editor, value: Boolean): SharedPreferences.Editor = put(editor, value)

    companion object {
        // JvmStatic lets Java code reach the list as a static getter, and entries keeps the
        // declaration order.
        @JvmStatic
        val all: List<BooleanPreference> get() = entries
    }
}
