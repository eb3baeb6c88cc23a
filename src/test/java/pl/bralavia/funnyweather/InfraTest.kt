package pl.bralavia.funnyweather

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.bralavia.funnyweather.support.LApplication
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The start's infrastructure: the LORI stage's verdict, the remote config's defaults kept when its fetch fails,
 * analytics and crash collection switched on for an unpaid user.
 */
@RunWith(RobolectricTestRunner::class)
class InfraTest {
    private val app get() = RuntimeEnvironment.getApplication() as LApplication

    @Test
    fun startsTheInfrastructure() {
        DeviceHost.start()
        assertTrue(app.isLoriMode)

        // remote config: with no fetched value the readers get the defaults
        assertEquals(24, FeatureFlags.HOURLIES_COUNT.intValue())
        assertEquals(0, FeatureFlags.APP_UPDATE_CRITICAL_VERSION.intValue())

        // unpaid: analytics and Crashlytics collect
        assertFalse(app.isPremium())
        assertTrue((AnalyticsLogger.instance.state as AtomicBoolean).get())
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
    }
}
