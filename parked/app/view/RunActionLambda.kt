/*
 * Adapts a DeferredValue into a scope-taking suspend call that ignores the scope.
 */
package app.view

import kotlinx.coroutines.CoroutineScope
import app.work.DeferredValue
import app.work.SuspendAction

class RunActionLambda(block: DeferredValue) {
    val block: SuspendAction = block

    suspend operator fun invoke(scope: CoroutineScope): Any? = block()
}
