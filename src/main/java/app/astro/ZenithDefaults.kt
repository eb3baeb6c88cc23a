package app.astro

import android.content.Context
import android.content.SharedPreferences
import app.util4.AppUtils2
import astro.zenith.CustomZenith
import astro.zenith.Zenith
import pl.bralavia.funnyweather.ListPreferenceEntries
import pl.bralavia.funnyweather.getFormattedString
import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.shared.R

/**
 * The zenith choices of the "zenith_ui" (day/night switch of the UI) and "zenith_sun" (shown
 * sunrise and sunset) settings: the twilight types by their code, plus [CUSTOM_CODE] for an angle
 * the user typed in, stored as a float under "zenith_ui_cust" or "zenith_sun_cust".
 */
object ZenithDefaults {
    const val CUSTOM_CODE = "cstmv"

    /** Custom angles above this are not valid; the stored value then counts as unset. */
    const val MAX_CUSTOM_DEGREES = 360f

    @JvmField
    val DEFAULT_UI: TwilightType = TwilightType.CIVIL

    @JvmField
    val DEFAULT_SUN: TwilightType = TwilightType.OFFICIAL

    /** The twilight type stored under [code]; null for [CUSTOM_CODE] or an unknown code. */
    @JvmStatic
    fun fromCode(code: String?): TwilightType? = TwilightType.entries.firstOrNull { it.getDescription() == code }

    /**
     * The zenith stored for the UI ([ui]) or the sun setting: its twilight type, or the custom angle;
     * null while unset or when the custom angle is not valid.
     */
    @JvmStatic
    fun stored(prefs: SharedPreferences, ui: Boolean): Zenith? {
        val code = prefs.getString(if (ui) "zenith_ui" else "zenith_sun", null)
        if (code != CUSTOM_CODE) return fromCode(code)
        val custom = prefs.getFloat(customKey(ui), MAX_CUSTOM_DEGREES + 40f)
        return if (custom <= MAX_CUSTOM_DEGREES) CustomZenith(custom.toDouble()) else null
    }

    /** The key the custom angle of the UI ([ui]) or the sun setting is stored under. */
    @JvmStatic
    fun customKey(ui: Boolean): String = if (ui) "zenith_ui_cust" else "zenith_sun_cust"

    /**
     * The entries of the UI ([ui]) or sun zenith list: every twilight type, then the custom
     * angle, labelled with the stored angle when there is one.
     */
    @JvmStatic
    fun listEntries(context: Context, prefs: SharedPreferences, ui: Boolean): ListPreferenceEntries {
        val types = TwilightType.entries
        val names = ArrayList<CharSequence>(types.size + 1)
        val values = ArrayList<CharSequence>(types.size + 1)
        for (type in types) {
            names.add(getString3(context, labelRes(type)))
            values.add(type.getDescription())
        }
        val custom = prefs.getFloat(customKey(ui), MAX_CUSTOM_DEGREES + 40f)
        val customValue = if (custom <= MAX_CUSTOM_DEGREES) {
            AppUtils2.formatLocalized(0, 2, custom.toDouble()) + "°"
        } else {
            "…"
        }
        names.add(context.getFormattedString(R.string.twilight_morning_custom, customValue))
        values.add(CUSTOM_CODE)
        return ListPreferenceEntries(names.toTypedArray(), values.toTypedArray(), customKey(ui))
    }

    private fun labelRes(type: Zenith): Int = when (type) {
        TwilightType.OFFICIAL -> R.string.sunrise
        TwilightType.CIVIL -> R.string.twilight_morning_civil
        TwilightType.NAUTICAL -> R.string.twilight_morning_nautical
        TwilightType.ASTRONOMICAL -> R.string.twilight_morning_astro
        TwilightType.BLUE_MOMENT -> R.string.twilight_morning_blue
        else -> R.string.twilight_morning_gold
    }
}
