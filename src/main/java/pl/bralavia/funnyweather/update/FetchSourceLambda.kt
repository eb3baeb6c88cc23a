/*
 * Suspends until the given fetch deferred completes and returns its result; if it failed, its
 * exception is rethrown here.
 */
package pl.bralavia.funnyweather.update

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

private class FetchSourceLambda(private val fetcher: Deferred<Any?>) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return fetcher.await()
    }
}
