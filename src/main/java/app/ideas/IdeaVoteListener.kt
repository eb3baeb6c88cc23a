package app.ideas

import app.dialog.PhraseSelectListener
import pl.bralavia.funnyweather.databaseobjects.Idea
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.textmanagers.Phrase

/** Votes for [idea] with the phrase picked in the import editor. */
class IdeaVoteListener(val activity: IdeasActivity, val idea: Idea) : PhraseSelectListener {

    override fun onPhraseSelected(phrase: Phrase?, checked: Boolean) {
        if (phrase != null) {
            activity.vote(phrase, idea)
        }
    }
}
