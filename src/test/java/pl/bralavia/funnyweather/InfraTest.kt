package pl.bralavia.funnyweather

import android.os.Looper
import app.log.LogListener
import app.log.Logger2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import logging.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.bralavia.funnyweather.anr.AnrException
import pl.bralavia.funnyweather.support.LApplication

/**
 * The start's infrastructure: the LORI stage's verdict, the REMOTE_CONFIG stage's Firebase Remote Config with its
 * defaults kept when its fetch fails, analytics and crash collection switched on for an unpaid user, the ANR
 * watchdog reporting a blocked main thread.
 */
@RunWith(RobolectricTestRunner::class)
class InfraTest {
    private val app get() = RuntimeEnvironment.getApplication() as LApplication

    private fun remoteConfigSet() = try { RemoteConfigHandler.remoteConfig; true } catch (e: UninitializedPropertyAccessException) { false }

    @Test
    fun startsTheInfrastructure() {
        DeviceHost.start()
        assertTrue(app.isLoriMode)

        // remote config: the stage sets up Firebase Remote Config and asks for a fetch, which fails here
        assertTrue(DeviceHost.runUntil(20) { remoteConfigSet() })
        assertSame(FirebaseRemoteConfig.getInstance(), RemoteConfigHandler.remoteConfig)
        assertNotNull(RemoteConfigHandler.lastFetchTime)
        // with no fetched value the readers get the defaults
        assertEquals(24, FeatureFlags.HOURLIES_COUNT.intValue())
        assertEquals(0, FeatureFlags.APP_UPDATE_CRITICAL_VERSION.intValue())

        // unpaid: analytics and Crashlytics collect
        assertFalse(app.isPremium())
        assertTrue((AnalyticsLogger.instance.state as AtomicBoolean).get())
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)

        // the main thread blocked past the watchdog's 8192 ms: its report reaches the app's log with the blocked frames
        val reports = Collections.synchronizedList(ArrayList<Pair<String?, Throwable?>>())
        Logger2.handler.post {
            Logger2.listeners.add(object : LogListener {
                override fun log(level: LogLevel, timestamp: Long, tag: String?, message: String?, throwable: Throwable?) {
                    if (level == LogLevel.ANR) reports.add("$tag: $message" to throwable)
                }
            })
        }
        shadowOf(Looper.getMainLooper()).idle()
        // the test runs on the main thread: it sleeps, leaving the watchdog's ping unanswered
        val until = System.currentTimeMillis() + 20_000
        while (reports.isEmpty() && System.currentTimeMillis() < until) Thread.sleep(100)
        assertTrue(reports.isNotEmpty())
        val (message, anr) = reports[0]
        assertEquals("LApplication: Application not responding", message)
        // the log keeps it censored: its text and the main thread's frames
        assertTrue(anr.toString().contains(AnrException::class.java.name))
        assertTrue(anr!!.stackTrace.any { it.methodName == "startsTheInfrastructure" })
    }
}
