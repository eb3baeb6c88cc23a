/*
 * Routes a checked-state change by kind: kind 0 calls onCheckedChanged on the target Chip's i when
 * it is non-null, and any other kind writes the state to the PROFANITY preference of the target
 * WelcomeIntroFragment.
 */
package app.settings

import android.widget.CompoundButton
import app.intro.WelcomeIntroFragment
import app.prefs.BooleanPreference
import com.google.android.material.chip.Chip
import pl.bralavia.funnyweather.support.IntroActivity

class CheckedChangeListener(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        when (kind) {
            0 -> {
                val chip = target as Chip
                chip.i?.onCheckedChanged(buttonView, isChecked)
            }
            else -> {
                val introFragment = target as WelcomeIntroFragment
                BooleanPreference.PROFANITY[introFragment.prefs] = isChecked
                // The cast is to a nullable type, so a fragment with no activity skips the theme
                // refresh; a host that is not an IntroActivity throws ClassCastException.
                val activity = introFragment.activity as IntroActivity?
                activity?.refreshTheme()
            }
        }
    }
}
