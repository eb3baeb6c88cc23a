package app.dispatch2

import androidx.preference.Preference
import pl.bralavia.funnyweather.support.MockException

/** The "crash" entry of the about screen: throws a [MockException] to test crash reporting. */
class CrashTestClickListener : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        throw MockException()
    }
}
