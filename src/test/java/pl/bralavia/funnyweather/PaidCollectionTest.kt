/*
 * Records a purchase before the application object exists, so the app's own start sees a paid
 * user. It then checks that analytics, Crashlytics collection and the crash logger all stay off.
 * The lazy application setting is what lets the purchase come first.
 */
package pl.bralavia.funnyweather

import app.billing.Paid
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import pl.bralavia.funnyweather.support.LApplication
import java.util.concurrent.atomic.AtomicBoolean

/** InfraTest's collection case for a paid user: the purchase is cached before the start, which the app is left to. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PaidCollectionTest {
    @Test
    fun paidUserStartsWithCollectionOff() {
        // This must come before getApplication, because with lazy loading on, the application is
        // only created at that call.
        FakeBilling.payBeforeStart()
        val app = RuntimeEnvironment.getApplication() as LApplication
        DeviceHost.start()
        assertTrue(app.proStatus is Paid)
        assertFalse((AnalyticsLogger.instance.state as AtomicBoolean).get())
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        assertNull(app.crashLogger)
    }
}
