package pl.bralavia.funnyweather.support

import lifecycle.LifecycleScopes
import app.util4.StateHolder
import work.TaskScope

/**
 * Each run builds a new ReviewRequestCoroutine and hands it to runWhenActive for scope.
 */
class FeedbackSendCoroutine(private val scope: TaskScope, feed: StateHolder, view: RatingView) {
    private val feed: StateHolder
    private val view: RatingView

    suspend fun run() {
        // The second argument is always null here.
        val request = ReviewRequestCoroutine(feed, null, view)
        LifecycleScopes.runWhenActive(scope, request)
    }

    init {
        this.feed = feed
        this.view = view
    }
}
