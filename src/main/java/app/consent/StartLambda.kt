/*
 * A suspending lambda that ignores its coroutine scope and returns the tracker
 * PromptTracker.cache.initProcrastinator gives, passing null second.
 */
package app.consent

import reporting.ErrorReporter
import kotlinx.coroutines.CoroutineScope

/** Initializes the [PromptTracker] with the application context. */
        class StartLambda :
                suspend (CoroutineScope) -> PromptTracker {

            override suspend fun invoke(p1: CoroutineScope) =
                PromptTracker.cache.initProcrastinator(ErrorReporter.application(), null)
        }
