/*
 * Builds the feedback Intent while holding FeedbackSender's shared mutex, so concurrent callers
 * prepare feedback one at a time.
 */
package pl.bralavia.funnyweather

import android.content.Intent
import app.util4.ElapsedTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

class IntentLoadLambda(
    private val repository: FeedbackSender,
    private val sourceRef: ElapsedTimer,
) {
    /**
     * kotlinx Mutex is not reentrant, so calling this while already holding the mutex would
     * suspend forever.
     */
    suspend operator fun invoke(scope: CoroutineScope): Intent = FeedbackSender.mutex.withLock {
        repository.prepareFeedback(scope, sourceRef)
    }
}
