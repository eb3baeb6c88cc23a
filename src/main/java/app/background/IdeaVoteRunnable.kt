package app.background

import pl.bralavia.funnyweather.databaseobjects.Idea
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.textmanagers.Phrase

/** Hands a vote for [idea] (with its [phrase]) to the ideas screen; posted to its UI thread. */
class IdeaVoteRunnable(
    private val activity: IdeasActivity,
    private val phrase: Phrase,
    private val idea: Idea
) : Runnable {

    override fun run() {
        activity.vote(phrase, idea)
    }
}
