package pl.bralavia.funnyweather.support

import androidx.appcompat.widget.SearchView
import app.dialog.PhraseSelectListener
import pl.bralavia.funnyweather.textmanagers.Phrase

/**
 * Reloads the phrases list of [activity]: kind 1 after the phrase editor saved a phrase (a
 * cancelled editor reports null and changes nothing), kind 2 when the search view closes.
 */
class PhrasesResultListener(
    private val activity: PhrasesActivity,
    private val kind: Int
) : PhraseSelectListener, SearchView.OnCloseListener {

    override fun onPhraseSelected(whichItem: Phrase?, startClipboard: Boolean) {
        if (kind == 1 && whichItem != null && !activity.isDestroyed) {
            activity.refreshPhrases()
        }
    }

    override fun onClose(): Boolean {
        if (kind == 2 && !activity.isDestroyed) {
            activity.refreshPhrases()
        }
        // false lets the search view collapse as usual
        return false
    }
}
