/*
 * Hosts the widget preference screen loaded from pref_widget and links the additional-element
 * preference to its fallback. On creation, the fragment attaches WidgetPrefListenerInstaller to
 * every preference. It then gives the fallback a summary provider based on the additional
 * preference and sets the text shown while the fallback is disabled. A listener on the additional
 * preference updates the fallback's summary after each change.
 */
package pl.bralavia.funnyweather.support

import android.os.Bundle
import pl.bralavia.funnyweather.shared.R
import app.prefs.BooleanPreference
import app.util2.AppUtils
import app.util2.BasePreferenceActivity
import app.util2.BasePreferenceFragment

class WidgetSettingsActivity : BasePreferenceActivity() {
    override fun getScreenTitle(): String {
        return tag
    }

    override fun createFragment(): BasePreferenceFragment<*> {
        return WidgetPreferencesFragment()
    }

    class WidgetPreferencesFragment : BasePreferenceFragment<WidgetSettingsActivity>() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_widget, rootKey)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val defaultCustomClickListener = WidgetPrefListenerInstaller(this)
            val preferenceScreen = preferenceScreen
            AppUtils.forEachPreference(preferenceScreen, defaultCustomClickListener)
            BooleanPreference.WIDGET_ELEMENT_FIRST_NUMERIC_ROW
            // Both lookups use !!, so pref_widget must define these keys or the fragment crashes
            // on creation.
            val fallbackPref = findPreference<LPreference>("widget_additional_fallback")!!
            val additionalPref = findPreference<LListPreference>("widget_additional")!!
            fallbackPref.setSummaryProvider(FallbackSummaryProvider(this, additionalPref))
            // The disabled summary is chosen once, from whether the additional preference is
            // enabled at this moment, and later changes do not update it.
            fallbackPref.disabledSummary =
                getString(
                    if (additionalPref.isEnabled) R.string.pref_summary_disabled_widget_additional_fallback
                    else R.string.disabled
                )
            additionalPref.addAfterPrefChangedListener(PreferenceLambda.getSummary(fallbackPref, this))
        }
    }

    override val titleRes: Int get() = titleRes3

    private val tag: String = "WidgetSettingsActvity"
    private val titleRes3: Int = R.string.widget_settings
}
