/*
 * Runs a wrapped Runnable unless its DatabaseRef is already closed, then completes the ref. Mode 0
 * completes with Unit even if the runnable throws; any other mode completes with null only after a
 * normal return.
 */
package pl.bralavia.funnyweather

import app.futures.DatabaseRef

class ControlledRunnable(
    private val ctrl: DatabaseRef<Any?>,
    private val wrapped: Runnable,
    private val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                if (ctrl.isClosed) {
                    return
                }
                try {
                    wrapped.run()
                } finally {
                    ctrl.complete(Unit)
                }
            }
            else -> {
                if (ctrl.isClosed) {
                    return
                }
                wrapped.run()
                ctrl.complete(null)
            }
        }
    }
}
