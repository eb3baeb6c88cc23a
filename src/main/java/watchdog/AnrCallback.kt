package watchdog

import android.os.Looper
import app.init.AnrExceptionFactory
import com.github.anrwatchdog.ANRError
import com.github.anrwatchdog.ANRWatchDog
import pl.bralavia.funnyweather.anr.AnrException

/**
 * Told when the main thread did not answer ANR-WatchDog's ping in time: the watchdog's report is handed on as the
 * app's own [AnrException] (the main thread's stack with those of the app's threads).
 */
interface AnrCallback : ANRWatchDog.ANRListener {
    fun onAnr(exception: AnrException)

    override fun onAppNotResponding(error: ANRError) =
        onAnr(AnrExceptionFactory.createAnrException(Looper.getMainLooper().thread, error.duration, false))
}
