package pl.bralavia.funnyweather.support

import androidx.preference.Preference
import pl.bralavia.funnyweather.shared.R

/**
 * Summary of the widget's "fallback" switch: what the widget shows when the value chosen in
 * [additionalPref] is missing, naming that value.
 */
class FallbackSummaryProvider(
    private val fragment: WidgetSettingsActivity.WidgetPreferencesFragment,
    private val additionalPref: LListPreference
) : Preference.SummaryProvider<Preference> {

    // Moved from the widget branch of the merged preference listener bucket.
    override fun provideSummary(preference: Preference): CharSequence? {
        val twoState = preference as LTwoStatePreference

        if (!twoState.isEnabled) {
            // No summary when disabled
            return null
        }

        val resId = if (twoState.isChecked())
            R.string.pref_summary_on_widget_additional_fallback_formatted
        else
            R.string.pref_summary_off_widget_additional_fallback_formatted

        var why: String?

        // Lowercase the first letter unless the second one is uppercase
        val cs = additionalPref.getEntry()
        why = cs?.toString()
        if (why != null) {
            // "Weather" becomes "weather" and "A" becomes "a". "UV index" is kept, because
            // its second letter is uppercase.
            if (why.length < 2 || !Character.isUpperCase(why[1])) {
                if (why.length > 0) {
                    why = Character.toLowerCase(why[0]).toString() + why.substring(1)
                }
            }
        } else {
            // A null entry label becomes an empty string in the formatted summary.
            why = ""
        }

        return fragment.getString(resId, why)
    }
}
