/*
 * Suspend call taking a scope it ignores, just running block.
 */
package app.view

import kotlinx.coroutines.CoroutineScope
import app.work.SuspendAction

class RunBlockLambda(val block: SuspendAction) {
    suspend operator fun invoke(scope: CoroutineScope): Any? = block()
}
