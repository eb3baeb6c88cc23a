/*
 * Adapts worker.doWorkImpl to a scope-taking call; the scope argument is unused.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope

class DoWorkImplLambda(private val worker: WeatherUpdaterWorker) {
	suspend operator fun invoke(scope: CoroutineScope) = worker.doWorkImpl()
}
