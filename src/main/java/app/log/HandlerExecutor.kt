/*
 * Runs each command by posting it to handler, so commands execute on that handler's looper thread
 * in posting order; every mode value posts the same way.
 */
package app.log

import android.os.Handler
import java.util.concurrent.Executor

internal class HandlerExecutor : Executor {

    val handler: Handler

    val mode: Int

    constructor(handler: Handler, mode: Int) {
        this.mode = mode
        this.handler = handler
    }

    override fun execute(command: Runnable) {
        when (mode) {
            0 -> handler.post(command)
            else -> handler.post(command)
        }
    }

}
