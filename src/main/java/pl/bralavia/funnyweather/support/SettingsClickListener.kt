/*
 * Acts as both click and change listener for settings preferences, with the kind number choosing
 * what a click does. Kind 0 opens the system text-to-speech settings. If that screen is missing,
 * it falls back to the TTS data install screen, and then to an error report plus a long toast.
 * Kinds 1, 2 and 3 open the colors, widget and notification settings. Any other kind opens
 * subscriptions. Activities are started through the fragment owner, while intent resolution uses
 * the activity's package manager.
 */
package pl.bralavia.funnyweather.support

import android.content.Intent
import androidx.preference.Preference
import logging.LogLevel
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter
import app.util2.ToastLength

internal class SettingsClickListener constructor(private val owner: SettingsActivity.SettingsFragment, private val activity: SettingsActivity, private val kind: Int) : Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * This secondary constructor takes its arguments in the opposite order and fixes kind to 0,
     * the text-to-speech behaviour.
     */
    constructor(activity: SettingsActivity, owner: SettingsActivity.SettingsFragment) : this(owner, activity, 0)

    override fun onPreferenceClick(preference: Preference): Boolean {
        when(kind) {

            0 -> {
                with(activity) {
                    val intent = Intent("com.android.settings.TTS_SETTINGS")
                    // resolveActivity returns null when no installed app handles the action, so
                    // each intent is checked before starting to avoid an
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(packageManager) != null) {
                        owner.startActivity(intent)
                    } else {
                        val intent1 = Intent("android.speech.tts.engine.INSTALL_TTS_DATA")
                        if (intent1.resolveActivity(packageManager) != null) {
                            owner.startActivity(intent1)
                        } else {
                            ErrorReporter.report2(
                                LogLevel.FRAMEWORK_ERROR,
                                "SettingsActivity",
                                "onCreate: no TTS activity",
                            )
                            ToastLength.showToastFromResource(
                                activity,
                                R.string.something_went_wrong,
                                ToastLength.LENGTH_LONG
                            )
                        }
                    }
                }

                // Every branch returns true, marking the click as handled.
                return true
            }


            1 -> {
                owner.startActivity(
                    Intent(activity, ColorsSettingsActivity::class.java)
                )

                return true
            }


            2 -> {
                owner.startActivity(
                    Intent(activity, WidgetSettingsActivity::class.java)
                )

                return true
            }


            3 -> {
                owner.startActivity(
                    Intent(
                        activity,
                        NotifPrefsActivity::class.java
                    )
                )

                return true
            }

            else -> {
                // Any kind outside 0 to 3, including negative values, lands here.
                owner.startActivity(
                    Intent(activity, SubscriptionsActivity::class.java)
                )

                return true
            }

        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // newValue is cast to Int, so this listener only suits preferences whose value is an Int;
        // any other type throws ClassCastException.
        val t = newValue as Int
        // Values outside -7..7 only show a 4000 ms warning. For example, 8 warns and 7 does not.
        // Whether the change is accepted depends solely on the app's prefs being ready.
        if ( t < -7 || t > 7 ) {
            activity.showMessageIfChanged(
                R.string.cust_temp_pref_warning, 4000
            )
        }

        return owner.app.prefsReady
    } }
