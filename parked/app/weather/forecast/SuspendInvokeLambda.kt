package app.weather.forecast

import app.work.SuspendAction
import kotlinx.coroutines.CoroutineScope as WorkScope

/** Coroutine body that runs [block] and returns its result. */
internal fun suspendInvokeLambda(block: SuspendAction): suspend WorkScope.() -> Any? = {
    block.perform()
}
