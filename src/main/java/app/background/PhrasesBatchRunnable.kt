package app.background

import android.view.View
import pl.bralavia.funnyweather.support.PhrasesActivity
import pl.bralavia.funnyweather.support.PhrasesLoaderThread
import pl.bralavia.funnyweather.textmanagers.Phrase

/** Shows one batch of loaded [phrases] in the phrases list, filtered by the loader's flags. */
class PhrasesBatchRunnable(
    private val activity: PhrasesActivity,
    private val phrases: List<Phrase>,
    private val thread: PhrasesLoaderThread
) : Runnable {

    override fun run() {
        // The empty view shows only when phraseList is empty and this batch is empty too.
        // Any non-empty batch shows the list.
        if (activity.adapter.phraseList.size() == 0 && phrases.isEmpty()) {
            activity.recyclerView.visibility = View.GONE
            activity.emptyStateView.visibility = View.VISIBLE
            activity.emptyStateView.setMode(false)
        } else {
            activity.recyclerView.visibility = View.VISIBLE
            activity.emptyStateView.visibility = View.GONE
        }

        for (phrase in phrases) {
            val flags = thread.flags
            // Flag 1 keeps only hidden phrases and flag 0 keeps only visible ones. Any
            // other flag value keeps all of them.
            if (flags == 1 && !phrase.hidden || flags == 0 && phrase.hidden) {
                continue
            }
            activity.adapter.phraseList.add(phrase, true)
        }
    }
}
