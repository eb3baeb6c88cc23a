package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope
import pl.bralavia.funnyweather.BaseApplication

/**
 * A suspend lambda with a CoroutineScope receiver, so it can be passed directly to a coroutine
 * builder.
 */
internal val runCleanup: suspend CoroutineScope.() -> Any? = {
	CleanupWorker.cleanup(BaseApplication.getInstance())
}
