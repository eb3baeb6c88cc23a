/*
 * Runs commands by posting them to an Android Handler, which is either passed in or belongs to a
 * HandlerThread the executor creates and starts. In execute only mode 0 behaves differently,
 * turning a failed post into RejectedExecutionException. submitTask wraps the command with a
 * completer in a ControlledRunnable, posts it and returns that completer's future.
 */
package threading.handler

import android.os.Handler
import android.os.HandlerThread
import app.futures.CallbackFuture
import app.futures.CompletionListener
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import pl.bralavia.funnyweather.ControlledRunnable

class HandlerExecutor : Executor {
    val handler: Handler
    // 0 rejects commands the handler no longer accepts; any other mode only posts
    private val mode: Int

    constructor() {
        // Mode 2 means a failed post is dropped without an exception.
        mode = 2
        // The thread is started before its looper is read, because a thread that has not started
        // yet has no looper.
        this.handler = Handler(
            HandlerThread(
                "LFW_" + "AnalHits",
                Thread.MAX_PRIORITY
            ).apply { start() }.looper
        )
    }

    constructor(handler: Handler, mode: Int) {
        this.mode = mode
        this.handler = handler
    }

    override fun execute(command: Runnable) {
        when (mode) {
            0 -> {
                // Handler.post returns false once the handler's looper is quitting.
                if (!handler.post(command)) {
                    throw RejectedExecutionException("$handler is shutting down")
                }
            }
            1 -> handler.post(command)
            else -> handler.post(command)
        }
    }

    fun submitTask(command: Runnable): CallbackFuture<Any?> {
        val holder = CallbackFuture.newCompleter<Any?>(true)
        handler.post(ControlledRunnable(holder, command, 0))
        // The returned future is the holder's future, which the posted runnable completes.
        return holder.future
    }
}
