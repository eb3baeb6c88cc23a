package app.ideas

import app.background.IdeaVoteRunnable
import app.util2.ToastLength
import app.weather.phrases.CustomTextPool
import app.weather.phrases.PhraseKey
import pl.bralavia.funnyweather.databaseobjects.Idea
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.textmanagers.Phrase

/** Imports the text of an idea that already has a phrase key into the custom text pool. */
class PhraseIdeaAdder(
    val text: String?,
    val phraseKey: PhraseKey,
    val activity: IdeasActivity,
    val idea: Idea?
) : Runnable {

    override fun run() {
        // Both text and idea must be set by the time the import runs.
        val idea = idea!!
        val phrase = Phrase(text!!, phraseKey, -1)
        val pool = CustomTextPool.getInstance(activity)
        // This is the same duplicate check as IdeaImportTask. A new phrase goes to
        // the activity's vote on the UI thread.
        if (pool.texts?.containsValue(phrase.content) == true) {
            ToastLength.showToastFromResource(
                activity, R.string.phrase_already_added,
                ToastLength.LENGTH_LONG
            )
        } else {
            activity.runOnUiThread(IdeaVoteRunnable(activity, phrase, idea))
        }
    }
}
