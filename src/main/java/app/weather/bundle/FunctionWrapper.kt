/*
 * Adapts a Kotlin function to java.util.function.Function and casts its result to
 * ImmutableTimeZone? for kind 0 or to SyncState? otherwise, so a result of any other type throws.
 */
package app.weather.bundle

import java.util.function.Function

import app.sync.SyncState
import pl.bralavia.commons.ImmutableTimeZone

class FunctionWrapper(
    val kind: Int,
    val function: Function1<Any?, Any?>
) : Function<Any?, Any?> {
    override fun apply(input: Any?): Any? {
        when (kind) {
            0 -> {
                return function.invoke(input) as ImmutableTimeZone?
            }
            else -> return function.invoke(input) as SyncState?
        }
    }
}
