package app.listeners

import android.text.InputType
import androidx.preference.Preference
import app.dialog.DialogBuilder
import app.dialog.InputRef
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.AboutActivity
import pl.bralavia.funnyweather.support.JokeInputAction

/**
 * Click on the about screen's jokes entry: asks the joke teller for a word; the typed text goes
 * to [JokeInputAction] when confirmed.
 */
class JokesPreferenceListener(
    private val activity: AboutActivity,
    private val fragment: AboutActivity.AboutPreferenceFragment,
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        val input = InputRef()
        DialogBuilder(activity).apply {
            title(R.string.joketeller)
            message(R.string.joketeller_content)
            inputType(InputType.TYPE_CLASS_TEXT)
            // Empty input is accepted; it matches no rule and gets the "not funny" answer.
            input(null, null, true, input)
            negativeTextRes(R.string.abort)
            positiveTextRes(R.string.ok)
            positiveCallback = JokeInputAction(input, activity, fragment)
            build()
            show()
        }
        return false
    }
}
