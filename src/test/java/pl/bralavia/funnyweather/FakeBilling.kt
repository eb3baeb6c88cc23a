package pl.bralavia.funnyweather

import android.app.Activity
import app.billing.Paid
import app.billing.Product
import app.billing.PurchaseData
import app.lson.LsonUtils
import com.android.billingclient.api.*
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import org.robolectric.RuntimeEnvironment
import pl.bralavia.funnyweather.support.LApplication
import java.io.File

/**
 * A test's answer of the store (tests only): the two premium plans with their prices, and the purchases the
 * test hands it in [owned]. It records what the app asks of it.
 */
class FakeBilling : BillingClient() {
    /**
     * One OK result, shared by every call that succeeds.
     */
    private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
    /**
     * Read at each query, so purchases a test adds after install are seen by the next query; every
     * entry needs at least one product, since the query reads products[0].
     */
    val owned = mutableListOf<Purchase>()
    val flows = mutableListOf<BillingFlowParams>()
    /**
     * Counts both queryPurchasesAsync overloads, because the String one forwards to the params
     * one.
     */
    var purchaseQueries = 0
    val acknowledged = mutableListOf<String>()
    val consumed = mutableListOf<String>()

    /** Publishes this client as the app's billing client, as its LBLLNG stage would after a successful setup. */
    fun install(app: LApplication) = apply {
        // The client is assigned while holding the application's billing mutex, and runBlocking
        // waits for the lock; the setup result is set only afterwards, so anything reacting to it
        // finds this client already in place.
        runBlocking { LApplication.billingClientMutex.withLock { app.billingClient = this@FakeBilling } }
        app.billingSetupResult.set(Result.success(null))
    }

    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        purchaseQueries++
        val subs = params.zza() == ProductType.SUBS
        // Splits owned by product: with owned holding an annual purchase and an
        // lfw_premium_perpetual one, a SUBS query returns only the annual one and any other type
        // returns only the perpetual one.
        listener.onQueryPurchasesResponse(ok, owned.filter { (it.products[0] != "lfw_premium_perpetual") == subs })
    }

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        // Only a SUBS query gets products, the half-year and annual plans in that order; any other
        // type gets an empty list, so no one-time product is ever offered.
        val subs = if (params.zzb() == ProductType.SUBS) listOf(plan("lfw_premium_half_year_2", "P6M", "29,99 zł"), plan("lfw_premium_annual_2", "P1Y", "49,99 zł")) else emptyList()
        listener.onProductDetailsResponse(ok, subs)
    }

    /**
     * Builds ProductDetails through its non-public String constructor, made accessible by
     * reflection, from JSON with one base plan, one offer whose token is token- plus the product
     * id, and one pricing phase that carries the given period and formatted price.
     */
    private fun plan(id: String, period: String, price: String): ProductDetails =
        ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(
            """{"productId":"$id","type":"subs","title":"Premium $period","name":"Premium $period","description":"Premium",
            "subscriptionOfferDetails":[{"basePlanId":"base","offerIdToken":"token-$id","offerTags":[],"pricingPhases":[
            {"priceAmountMicros":1000000,"priceCurrencyCode":"PLN","formattedPrice":"$price","billingPeriod":"$period","recurrenceMode":1,"billingCycleCount":0}]}]}"""
        )

    /**
     * Only records the flow and returns OK; no purchase is delivered, so a test that wants one
     * adds it to owned itself.
     */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult = ok.also { flows += params }
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // The token is recorded before the listener runs, so code inside the listener already sees
        // it in acknowledged.
        acknowledged += params.purchaseToken; listener.onAcknowledgePurchaseResponse(ok)
    }
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        // The consume listener gets back the same token that was recorded.
        consumed += params.purchaseToken; listener.onConsumeResponse(ok, params.purchaseToken)
    }
    /**
     * Always ready and connected; startConnection calls its listener at once, on the caller's
     * thread.
     */
    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
    override fun endConnection() {}
    override fun isFeatureSupported(feature: String) = ok
    /**
     * These dialogs return OK and never call their listeners.
     */
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = ok
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = ok
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = ok
    /**
     * These calls do nothing and never call their listeners, so code waiting on any of them waits
     * forever.
     */
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) {}
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) {}
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) {}
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) {}
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) {}
    override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) {}
    override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) {}
    /**
     * Routes the String overload through the params one, so it gets the same filtering and is
     * counted as well.
     */
    override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) =
        queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(t).build(), l)
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) {}

    companion object {
        /** A paid annual subscription, cached in `purchase_data` by the test, and read back as a screen's start reads it. */
        fun payByCache(app: LApplication): PurchaseData =
            paid().also {
                // commit writes synchronously, so the cached JSON is in place before the refresh
                // below reads it.
                app.prefs.edit().putString("purchase_data", LsonUtils.serialize(it)).commit()
                app.refreshFromVending(null, false)
                // Waits up to 10 of DeviceHost.runUntil's units for the status to turn Paid; check
                // throws IllegalStateException if it does not.
                check(DeviceHost.runUntil(10) { app.proStatus is Paid })
            }

        /**
         * The purchase time is the current clock, so each call gives a fresh purchase.
         */
        private fun paid() = PurchaseData(true, "GPA.1", "pl.bralavia.funnyweather", Product.ANNUAL, System.currentTimeMillis(), 0, "", "tok")

        /**
         * The same purchase cached before the app starts, as a paid user's earlier run left it: written into the
         * default preferences' file in the app's data folder, for a test whose application starts lazily.
         */
        fun payBeforeStart() {
            // The shared_prefs folder inside the data folder the test environment creates for this
            // package.
            val prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("pl.bralavia.funnyweather-dataDir").resolve("shared_prefs").toFile()
            // The JSON becomes the text of an XML element, so its special characters are escaped;
            // & goes first so the entities added after it are not escaped again, e.g. "a" becomes
            // &quot;a&quot;.
            val json = LsonUtils.serialize(paid()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
            // writeText fails if the folder is missing.
            prefs.mkdirs()
            // The package name plus _preferences.xml is the file the default SharedPreferences are
            // read from, so the app finds the purchase there when it starts.
            File(prefs, "pl.bralavia.funnyweather_preferences.xml").writeText("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map><string name=\"purchase_data\">$json</string></map>\n")
        }

        /** A paid purchase as the store reports it (signed with no key: the app's verifier refuses it). */
        fun purchase(product: String, token: String = "tok-$product", acknowledged: Boolean = false) = Purchase(
            """{"orderId":"GPA.1","packageName":"pl.bralavia.funnyweather","productId":"$product","purchaseTime":${System.currentTimeMillis()},
            "purchaseState":0,"purchaseToken":"$token","acknowledged":$acknowledged,"autoRenewing":true}""", "sig"
        )
    }
}
