/*
 * Reacts to changes of two settings on the settings screen, choosing its branch by a mode fixed by
 * the constructor that built it. For the language, it stores the new code in the application
 * prefs, applies the locale through AppCompatDelegate and, below Android 13, starts a restart
 * task. It always rejects the change itself. For the location switch, it shows or hides the custom
 * location entry. Then it either refreshes time zones, loads the stored custom location, or opens
 * the place picker.
 */
package pl.bralavia.funnyweather.support

import android.content.SharedPreferences
import android.text.TextUtils
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import java.util.Locale
import logging.LogLevel
import org.json.JSONException
import pl.bralavia.funnyweather.b.LException
import pl.bralavia.funnyweather.lson.LSerialDetectedException
import pl.bralavia.funnyweather.AppLanguage
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.shared.R
import app.jobs.TimeZones
import app.platform.isAndroid13OrLater
import app.prefs.StringPreference
import app.log.Logger2
import app.location.LLocationSerial
import app.serial.LSerialDecoder
import app.serial.LsonParser
import app.util2.AppUtils2
import reporting.ErrorReporter
import app.ideas.LanguageRestartTask
import app.util2.ToastLength

/**
 * Mode 0 handles the app language preference, mode 1 the "use current location" switch.
 */
class PrefChangeListener private constructor(
    private val mode: Int,
    private val activity: SettingsActivity,
    private val fragment: SettingsActivity.SettingsFragment,
    private val prefs: SharedPreferences,
) : Preference.OnPreferenceChangeListener {

    /**
     * The two secondary constructors differ only in parameter order: (activity, fragment, prefs)
     * gives mode 0 and (fragment, activity, prefs) gives mode 1, so swapping the arguments
     * silently changes the mode.
     */
    constructor(
        activity: SettingsActivity,
        fragment: SettingsActivity.SettingsFragment,
        prefs: SharedPreferences,
    ) : this(0, activity, fragment, prefs)

    constructor(
        fragment: SettingsActivity.SettingsFragment,
        activity: SettingsActivity,
        prefs: SharedPreferences,
    ) : this(1, activity, fragment, prefs)

	override fun onPreferenceChange(
        preference: Preference,
        newValue: Any
	): Boolean {
        when (mode) {
            0 -> {
                val lang = newValue.toString()
                val newLang = AppLanguage.fromCode(lang)
                // An unknown code is reported without crashing and the change is rejected.
                if (newLang == null) {
                    Logger2.reportException(false, IllegalStateException("Unsupported lang: $lang"))
                    return false
                }
                var recreate = false
                val appPrefs = LApplication.instance.prefs
                // If no language is stored yet, the current app language from LocaleHelper is the
                // value compared against.
                val prevLangCode: String? = appPrefs.getString("lang_pref", LocaleHelper.getAppLanguage(activity).code)
                // TextUtils.equals handles a null previous code.
                val unchanged = TextUtils.equals(newLang.code, prevLangCode)
                if (!unchanged) {
                    val editLang = appPrefs.edit()
                    editLang.putString("lang_pref", newLang.code)
                    editLang.apply()
                    // The locale applied is read back from the default shared preferences through
                    // StringPreference.LANGUAGE rather than taken from newLang.
                    val appLanguage = StringPreference.LANGUAGE.getValue(
                        PreferenceManager.getDefaultSharedPreferences(activity)
                    ) { AppLanguage.fromCode(it) } as AppLanguage
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(Locale(appLanguage.code)))
                    // From Android 13 the platform applies per-app locales itself, so only older
                    // versions mark a restart.
                    if (!isAndroid13OrLater()) {
                        recreate = true
                    }
                }
                if (recreate) {
                    ToastLength.showToastFromResource(fragment.app, R.string.app_will_restart, ToastLength.LENGTH_LONG)
                    LocaleHelper.runUrgent("PREF_COMMIT", LanguageRestartTask(prefs, preference, lang, activity))
                }
                // Returns false on every path, so the framework never writes newValue into the
                // preference; the language is stored only in appPrefs above.
                return false
            }
            else -> {
                val useCurrent = newValue as Boolean
                // The custom location entry shows only while the current location is not in use.
                fragment.custLoc.isVisible = !useCurrent
                if (useCurrent) {
                    // With permission, time zones are refreshed for the automatic setting; without
                    // it, a location request goes through the activity's launcher and no refresh
                    // happens here.
                    if (AppUtils2.hasLocationPermission(activity)) {
                        TimeZones.requestUpdate(activity, LocationInfo.AUTO_LOCATION_SETTING, Location2.CURRENT_LOCATION)
                    } else {
                        AppUtils2.requestLocation(activity.activityLauncher)
                    }
                } else {
                    // With no stored JSON, the location is null and the place picker path below
                    // runs.
                    val json = prefs.getString("custom_llocation", null)
                    val location: LLocation? = if (json == null) {
                        null
                    } else {
                        try {
                            // Parsing can fail in three ways. LSerialDetectedException means the
                            // data is in the other format, so it is decoded from e.serialIn.
                            // JSONException or LException is reported as broken data and treated
                            // as no location. Any other exception is rethrown out of the listener.
                            LLocation(LsonParser.parse(json))
                        } catch (e: Exception) {
                            when (e) {
                                // Stored data is in the LSerial format, read it with the dedicated reader
                                is LSerialDetectedException -> {
                                    val serial = LLocationSerial()
                                    LSerialDecoder.decode(e.serialIn, serial, false)
                                    serial.toLLocation()
                                }
                                is JSONException, is LException -> {
                                    ErrorReporter.report(LogLevel.BROKEN_DATA, "LLocation", "deserialize: ", e)
                                    null
                                }
                                else -> throw e
                            }
                        }
                    }
                    if (location != null) {
                        // For example, a location named Paris gives the custom_loc_set text
                        // followed by " Paris".
                        fragment.custLoc.title =
                            "${fragment.resources.getString(R.string.custom_loc_set)} ${location.name}"
                        // Unlike the branch at the top, this refresh passes LocationInfo.DEFAULT
                        // instead of AUTO_LOCATION_SETTING.
                        TimeZones.requestUpdate(
                            activity,
                            LocationInfo.DEFAULT,
                            Location2.CURRENT_LOCATION
                        )
                    } else {
                        // The title falls back to the change-location prompt when nothing usable
                        // is stored.
                        fragment.custLoc.title = fragment.getString(R.string.change_location)
                        // The host is null once the fragment is detached, so the place picker is
                        // not opened then.
                        if (fragment.host != null) {
                            fragment.placePickerLauncher.launch(Location2.CURRENT_LOCATION)
                        }
                    }
                }
                // The switch value is stored only when the app's prefs are ready.
                return fragment.app.prefsReady
            }
        }
	}
}
