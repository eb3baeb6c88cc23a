package pl.bralavia.funnyweather

import android.os.Handler
import android.os.Looper
import pl.bralavia.funnyweather.support.LApplication

/** The running application and the main-thread handler, for code that has no context at hand. */
object App {

    /** Throws IllegalStateException before the application is attached. */
    @JvmStatic
    val instance: LApplication
        get() = BaseApplication.appHolder.value as LApplication?
            ?: throw IllegalStateException("Application not attached yet")

    @JvmStatic
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
