package pl.bralavia.funnyweather

import app.billing.Paid
import app.billing.Product
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.bralavia.funnyweather.support.LApplication

/** Premium upkeep: the billing stages' purchase reads, the refusal of unverified purchases, the cached purchase. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val app get() = RuntimeEnvironment.getApplication() as LApplication

    @Test
    fun unverifiedPurchasesAreRefusedAndTheCachedPurchaseRules() {
        DeviceHost.start()
        // the LBLLNG stage builds the real client; no store here, so its setup fails and the start stays unpaid
        assertTrue(DeviceHost.runUntil(30) { app.billingSetupResult.get() != null })
        assertTrue(app.billingSetupResult.get()!!.isFailure)
        assertFalse(app.isPremium())
        assertTrue(app.areAdsEnabled())

        // a store that reports a purchase: its signature doesn't verify, so it is refused, stored nowhere, never acknowledged
        val fake = FakeBilling().install(app)
        fake.owned += FakeBilling.purchase(Product.ANNUAL.productId)
        app.purchasesUpdatedListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), fake.owned)
        DeviceHost.run(2)
        app.refreshFromVending(null, true)
        DeviceHost.run(2)
        assertTrue(fake.purchaseQueries > 0)
        assertFalse(app.isPremium())
        assertNull(app.prefs.getString("purchase_data", null))
        assertTrue(fake.acknowledged.isEmpty() && fake.consumed.isEmpty())

        // a paid purchase cached by the test is read back as premium: ads stop
        val paid = FakeBilling.payByCache(app)
        assertTrue(DeviceHost.runUntil(5) { app.isPremium() })
        assertEquals(paid, (app.proStatus as Paid).purchase)
        assertFalse(app.areAdsEnabled())
    }
}
