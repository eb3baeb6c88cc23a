package pl.bralavia.funnyweather.support

import androidx.lifecycle.LifecycleOwner
import lifecycle.LifecycleScopes
import app.util4.StateHolder

/**
 * Each run hands reviewRequestCoroutine to runInLifecycle for scope, so the states reach the
 * view while the scope is started.
 */
class FeedbackSendCoroutine(private val scope: LifecycleOwner, feed: StateHolder, view: RatingView) {
    private val feed: StateHolder
    private val view: RatingView

    suspend fun run() {
        LifecycleScopes.runInLifecycle(scope) { reviewRequestCoroutine(feed, view) }
    }

    init {
        this.feed = feed
        this.view = view
    }
}
