package app.weather.forecast

import app.work.SuspendAction
import app.work.WorkScope

/** Coroutine body that runs [block] and returns its result. */
internal fun suspendInvokeLambda(block: SuspendAction): suspend WorkScope.() -> Any? = {
    block.perform()
}
