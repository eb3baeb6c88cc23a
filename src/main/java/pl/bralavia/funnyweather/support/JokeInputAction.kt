/*
 * Logs the typed joke text, sends it to analytics, then tries the WordRule entries in declaration
 * order. The first matching rule runs its action; when none matches, screen action 0 is posted on
 * the about activity's main handler.
 */
package pl.bralavia.funnyweather.support

import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import app.log.Logger2
import app.dialog.InputRef
import pl.bralavia.funnyweather.Analytics
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.WordRule

/** The About screen's joke input: the first word rule matching the typed text runs its action. */
class JokeInputAction(
    private val inputRef: InputRef,
    private val activity: AboutActivity,
    private val fragment: AboutActivity.AboutPreferenceFragment,
) : OnDialogButtonListener {
    override fun onButtonClick(holder: DialogBuilder, which: Int) {
        val text = inputRef.text as String?
        Logger2.info("AboutActivity", "onCreate: JOKE: $text")
        Analytics.instance.logEvent(AnalyticsHelper.valueBundle(text.orEmpty()), "joke_input")

        // the first rule with a phrase matching the input runs its action
        val hit = WordRule.entries.firstOrNull { rule ->
            if (text.isNullOrEmpty()) return@firstOrNull false
            // With matchContains, a phrase only has to occur in the text, in any case; otherwise
            // the whole text must equal it, ignoring case. Null or empty text matches no rule.
            val matched = rule.phrases.any { phrase ->
                if (rule.matchContains) text.contains(phrase, ignoreCase = true)
                else text.equals(phrase, ignoreCase = true)
            }
            // execute runs inside the predicate, and firstOrNull stops at the first true result,
            // so at most one rule acts.
            if (matched) rule.execute(text, activity)
            matched
        }
        if (hit == null) {
            (fragment.activity as AboutActivity?)?.let {
                it.mainHandler.post(ScreenActionRunnable(it, 0))
            }
        } else {
            Logger2.warn(
                "AboutActivity",
                "onCreate: SCode: " + hit
            )
        }
    }
}
