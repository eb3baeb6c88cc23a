/*
 * Function that posts each runnable to the handler's queue.
 */
package app.futures

import android.os.Handler

class HandlerPoster(private val h: Handler) : (Runnable) -> Unit {
    override fun invoke(r: Runnable) {
        h.post(r)
    }
}
