/*
 * Reports whether the active network offers internet access, and answers true at once when the
 * bypass preference is set. Each of the three polls sleeps 1024 ms only when the network or its
 * capabilities are missing; a network without internet capability is polled again immediately.
 * After the last poll it logs what it saw and answers false.
 */
package pl.bralavia.funnyweather.update

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.SystemClock
import androidx.core.content.ContextCompat
import logging.LogLevel
import kotlinx.coroutines.CoroutineScope
import app.log.Logger2
import app.prefs.BooleanPreference
import reporting.ErrorReporter
import services.ServiceLookup

private class NetworkCheckLambda(private val service: WeatherUpdaterService): suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val app = service.app
        if (BooleanPreference.BYPASS_CONN_CHECK.get()) {
            return true
        }
        try {
            val manager = ContextCompat.getSystemService(app, ConnectivityManager::class.java)
                ?: ServiceLookup.throwMissing(app, ConnectivityManager::class.java)
            // Declared outside the loop so the warning shows the last poll's values.
            var caps: NetworkCapabilities? = null
            var activeNetwork: Network? = null
            var tries = 0
            // Up to three attempts, waiting a moment when no network or capabilities are known yet
            while (++tries < 4) {
                activeNetwork = manager.activeNetwork
                if (activeNetwork == null) {
                    // SystemClock.sleep blocks the thread, not just the coroutine, so three misses
                    // cost about 3072 ms.
                    SystemClock.sleep(1024L)
                    continue
                }
                caps = manager.getNetworkCapabilities(activeNetwork)
                if (caps == null) {
                    SystemClock.sleep(1024L)
                    continue
                }
                // 12: NET_CAPABILITY_INTERNET
                if (caps.hasCapability(12)) {
                    return true
                }
            }

            Logger2.warn(
                "Utils",
                "isConnectedToNetBlocking: disconnected: net=$activeNetwork, caps=$caps"
            )

            return false
        } catch (e: RuntimeException) {
            ErrorReporter.report(
                LogLevel.FRAMEWORK_ERROR,
                "Utils",
                "isConnectedToNetBlocking",
                e
            )
            // A framework failure counts as connected, so the update goes ahead instead of
            // stopping.
            return true
        }
    }
}
