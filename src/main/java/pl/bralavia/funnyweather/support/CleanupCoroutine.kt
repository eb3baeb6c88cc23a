/*
 * A suspend lambda that calls CleanupWorker.cleanup on the application instance when it is
 * launched.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope

internal val runCleanup: suspend CoroutineScope.() -> Any? = {
	CleanupWorker.cleanup(LApplication.instance)
}
