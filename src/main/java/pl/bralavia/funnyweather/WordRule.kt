package pl.bralavia.funnyweather

import pl.bralavia.funnyweather.support.AboutActivity

/**
 * The joke teller's rules on the about screen: a rule whose phrase matches the typed text (the
 * whole text, or a part of it when [matchContains]) runs its action.
 *
 * The rules themselves (their phrases and actions) are not in this tree, so the table is empty:
 * every input gets the joke teller's "not funny" answer.
 */
enum class WordRule(val phrases: List<String>, val matchContains: Boolean) {
    ;

    abstract fun execute(text: String, activity: AboutActivity)
}
