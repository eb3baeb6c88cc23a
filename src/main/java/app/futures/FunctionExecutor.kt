/*
 * Adapts a Runnable-consuming function to Executor, delegating each call.
 */
package app.futures

import java.util.concurrent.Executor

class FunctionExecutor(val function: (Runnable) -> Unit) : Executor {
    override fun execute(command: Runnable) = function(command)
}
