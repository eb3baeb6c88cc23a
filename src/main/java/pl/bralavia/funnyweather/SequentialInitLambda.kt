/*
 * Waits for the first job, then the second; join neither cancels them nor rethrows their failures.
 */
package pl.bralavia.funnyweather

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class SequentialInitLambda(
    private val first: Job,
    private val second: Job,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        first.join()
        second.join()
    }
}
