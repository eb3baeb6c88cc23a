/*
 * Handles an activity result by the kind k given at construction. Kind 2 treats target as
 * SettingsActivity.SettingsFragment and, on result code -1, reads the stored custom location from
 * the activity's prefs, decoding it as LSON or, failing that, from the older serial format. It
 * then shows the location's name in the custLoc preference and in a toast. Every other kind treats
 * target as WidgetActivity and either saves the custom location or shows a toast.
 */
package pl.bralavia.funnyweather.support

import common.Utils
import logging.LogLevel
import app.launcher.ResultCallback
import app.location.LLocationSerial
import app.log.Logger2
import org.json.JSONException
import parsing.LsonParser
import pl.bralavia.funnyweather.b.LException
import pl.bralavia.commons.lson.LSerialDetectedException
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter
import app.util2.ToastLength

/**
 * k decides how target is cast, so the pair must match: kind 2 needs a SettingsFragment and any
 * other kind a WidgetActivity, or the cast throws ClassCastException.
 */
class ActivityResultCallback(private val target: Any,
                             private val k: Int,
) : ResultCallback {
    override fun onResult(result: Any?) {
        when(k) {
            // Kind 0 (the login result of IdeasActivity) is IdeasLoginResultCallback.
            // Kind 1 (the Google sign-in result of RegistrationActivity) is GoogleSignInResultCallback.
            2 -> {
                val activityResult = result as ActivityResult2
                val fragment = target as SettingsActivity.SettingsFragment
                val resultCode = activityResult.resultCode
                // Result code 0 ends here silently, with no toast and no update to the preference.
                if (resultCode != 0) {
                    val app = fragment.app
                    // Any code other than 0 and -1, for example 1, only shows the cannot-fetch
                    // toast.
                    if (resultCode != -1) {
                        ToastLength.showToastFromResource(
                            app,
                            R.string.cannot_fetch_location,
                            ToastLength.LENGTH_LONG
                        )
                    } else if (fragment.activity == null) {
                        // When the fragment is detached the failure is reported instead of calling
                        // requireActivity, which would throw.
                        ErrorReporter.report(LogLevel.ACTIVITY_GONE, "SettingsActivity", "onActivityResult:")
                    } else {
                        // A missing "custom_llocation" key gives null, which leads to the soft
                        // assertion below rather than a crash.
                        val serialized = (fragment.requireActivity() as SettingsActivity).prefs
                            .getString("custom_llocation", null)
                        val location: LLocation? = if (serialized == null) {
                            null
                        } else {
                            try {
                                LLocation(LsonParser.parse(serialized))
                            } catch (e: Exception) {
                                if (e is LSerialDetectedException) {
                                    // Data stored in the older serial format
                                    val reader = LLocationSerial()
                                    Utils.readSerial(e.serial, reader, false)
                                    reader.build()
                                } else {
                                    // Only JSONException and LException count as broken stored
                                    // data and give null; any other exception propagates out of
                                    // onResult.
                                    if (e !is JSONException && e !is LException) {
                                        throw e
                                    }
                                    ErrorReporter.report(LogLevel.BROKEN_DATA, "LLocation", "deserialize: ", e)
                                    null
                                }
                            }
                        }
                        if (location == null) {
                            // Reached when the key is absent or the stored data could not be
                            // decoded, so custLoc is left unchanged.
                            Logger2.softAssert(false, IllegalStateException())
                        } else {
                            // The title is the custom_loc_set text, a space, then the name, and
                            // the same string is used for the toast.
                            val title = fragment.resources.getString(R.string.custom_loc_set) +
                                    " " + location.name
                            fragment.custLoc.title = title
                            fragment.custLoc.isVisible = true
                            ToastLength.showToast(app, title, ToastLength.LENGTH_LONG)
                        }
                    }
                }
            }
            else -> {
                // Every k other than 2 lands here, including 0 and 1, so those kinds must not be
                // constructed with a non-WidgetActivity target.
                val activityResult = result as ActivityResult2
                val activity = target as WidgetActivity
                // Unlike kind 2, a result code of 0 here also shows the cannot-fetch toast,
                // because only -1 counts as success.
                if (activityResult.resultCode == -1) {
                    activity.saveCustomLocation()
                } else {
                    ToastLength.showToastFromResource(
                        activity,
                        R.string.cannot_fetch_location,
                        ToastLength.LENGTH_LONG
                    )
                }
            }
        }
    }
}
