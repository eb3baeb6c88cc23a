package app.work

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/** The main-thread dispatcher, under the names the callers use. */
object MainDispatcherHolder {
    @JvmStatic
    val dispatcher: MainCoroutineDispatcher get() = Dispatchers.Main

    @JvmStatic
    val main: MainCoroutineDispatcher get() = Dispatchers.Main

    @JvmField
    val MAIN: MainCoroutineDispatcher = Dispatchers.Main
}
