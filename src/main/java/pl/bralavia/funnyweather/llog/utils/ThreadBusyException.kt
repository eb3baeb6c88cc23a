/*
 * Runtime exception defaulting to a message that names the current thread as busy.
 */
package pl.bralavia.funnyweather.llog.utils

import pl.bralavia.funnyweather.LRuntimeException

open class ThreadBusyException : LRuntimeException {

    constructor()
            : super("Thread " + Thread.currentThread().getName() + " is busy.", null)

    constructor(s: String?, e: Throwable?)
            : super(s, e)
}
