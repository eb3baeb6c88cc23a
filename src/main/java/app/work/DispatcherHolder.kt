package app.work

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Dispatchers for work off the main thread. */
object DispatcherHolder {
    /** CPU-bound background work. */
    @JvmStatic
    val background: CoroutineDispatcher get() = Dispatchers.Default

    /** Blocking I/O. */
    @JvmStatic
    val io: CoroutineDispatcher get() = Dispatchers.IO
}
