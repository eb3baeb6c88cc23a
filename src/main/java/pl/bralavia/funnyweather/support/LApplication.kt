package pl.bralavia.funnyweather.support

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import androidx.core.content.ContextCompat
import app.ads.AdLoader
import app.billing.BillingResponse
import app.billing.Paid
import app.billing.PurchaseListener
import app.billing.ProStatus
import app.billing.ProStatusRewarded
import app.billing.PurchaseData
import app.billing.PurchaseResult
import app.billing.queryPurchases
import app.billing.savePurchases
import app.concurrent.FlowHolder
import app.lson.LsonUtils
import app.log.Logger2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.Marker2
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.iab.IabException
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArraySet
import config.ConfigSource

/**
 * The application class (the manifest names it). Start-up runs in [BaseApplication]; this class holds the
 * premium state (purchases from Play Billing, cached in the pref `purchase_data`, and the rewarded-ad premium
 * until `rew_dead`) and the release state that the LORI stage computes.
 */
class LApplication : BaseApplication(), Marker2 {

    val tag: String = "LApplication"

    val appScope: CoroutineScope
        get() = scope

    /** "debug" for a debuggable build, else "release" (Logger2 posts debug lines on beta/internal builds). */
    val buildType: String?
        get() = if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) "debug" else "release"

    /** The Play Billing client, set by the LBLLNG stage under [billingClientMutex]. */
    @Volatile
    var billingClient: BillingClient? = null

    /** Paid(purchase), ProStatusRewarded, or null while the user is not premium. */
    @Volatile
    var proStatus: ProStatus? = null
        private set

    /** The purchase that the last store query confirmed; null until a query succeeded with a valid purchase. */
    @Volatile
    var lprState: PurchaseData? = null
        private set

    val purchasesUpdatedListener: PurchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        appScope.launch {
            if (result.responseCode == BillingClient.BillingResponseCode.OK) processPurchases(purchases.orEmpty(), true, null)
            // Tells the open subscriptions screens and consumes/acknowledges what arrived.
            with(PurchasesUpdatedCoroutine(result, this@LApplication, purchases)) { invoke() }
        }
    }

    val billingStateListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            Logger2.info(tag, "onBillingSetupFinished: ${result.responseCode}")
            // Publishes the outcome to billingSetupResult (awaitBillingClient waits for it).
            appScope.launch { BillingSetupFinishedLambda(result, this@LApplication)() }
        }

        override fun onBillingServiceDisconnected() {
            Logger2.info(tag, "onBillingServiceDisconnected")
        }
    }

    /** Purchases read from the store, refreshed by RemoteConfigRefresher. */
    val lprTask: PurchasesTask = PurchasesTask()

    /** How the billing client's setup ended: success, or failure with the setup's IabException. */
    val billingSetupResult = FlowHolder<Result<Any?>>()

    /** Open subscriptions screens, told of each purchases update. */
    val listeners: MutableSet<PurchaseListener> = CopyOnWriteArraySet()

    /** Screens and fragments told of each premium status change (held weakly, so they need no unregistering). */
    private val statusListeners: MutableSet<BaseListener> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    init {
        instance = this
        LocationHelper.instance = this
    }

    override fun isPremium(): Boolean = proStatus != null

    /** Ads are shown to users without premium. */
    fun areAdsEnabled(): Boolean = !isPremium()

    /** Premium confirmed by the store (not only the cached purchase or a rewarded ad). */
    fun hasLpr(): Boolean = lprState != null

    /** The rewarded-ad premium runs until the pref `rew_dead` (ms since epoch). */
    fun isRewardedActive(): Boolean = prefs.getLong("rew_dead", 0L) > System.currentTimeMillis()

    /** A paid purchase (subscription or unlock) makes the user premium; a rewarded ad does not count. */
    fun hasSubscription(): Boolean = proStatus is Paid

    /**
     * Re-reads the premium state in the background (a screen starts): from the cached `purchase_data`,
     * or from the store when [fromStore].
     */
    fun refreshFromVending(source: ConfigSource?, fromStore: Boolean) {
        appScope.launch { readAndUpdatePremiumState(source, fromStore, PurchaseParam("refreshFromVending", fromStore)) }
    }

    /** Auto-locating needs a location permission (coarse or fine). */
    fun canAutoLocate(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** The state the LORI stage computed: 2 once the application class checks passed, else their error code. */
    fun releaseType(): Int {
        AsyncInitManager.awaitBlocking(ConfigSource.LORI)
        return lori
    }

    /** A failed LORI check (a negative error code) blocks every sync. */
    fun isBlocked(): Boolean = releaseType() < 0

    /**
     * Blocks until the core start-up (the LCORE stage: location migration, boot receiver, cleaners
     * and the app init it joins) has finished; weather parsing needs it. Returns at once when it
     * has, or when called from an init coroutine.
     */
    fun ensureInitialized() {
        AsyncInitManager.awaitIfPending(ConfigSource.LCORE)
    }

    /**
     * Suspends while an ad load is in flight (an [AdLoader] is loading), so a foreground sync does
     * not download alongside it; checked every 256 ms on the main thread, where the loaders change
     * state.
     */
    suspend fun awaitAdsLoaded() {
        while (withContext(Dispatchers.Main) { AdLoader.instances.keys.any { it.loading } }) {
            delay(256L)
        }
    }

    @Volatile
    private var busy: Boolean = false

    /** Records that the app has work under way (a weather sync marks it when it starts); [reason] is only logged. */
    fun markBusy(reason: String?, busy: Boolean) {
        this.busy = busy
        Logger2.debug(tag, "markBusy: $busy ($reason)")
    }

    fun isBusy(): Boolean = busy

    /**
     * The log file is written on beta and internal builds and once the developer switch is on
     * ([Logger2.isDebugBuild], the condition for debug lines too).
     */
    fun isFileLoggingEnabled(): Boolean = Logger2.isDebugBuild

    /**
     * Switches the periodic alarms to exact ones and reschedules them (the exact-alarm permission was
     * granted); once per process unless [force].
     */
    suspend fun restoreAlarms(force: Boolean) {
        if (force || !ExactAlarmPermissionReceiver.isRegistered) restoreExactAlarms(this)
    }

    fun checkIfOurDev(ourCruuid: String?) {
        // A developer's device (the remote OUR_CRUUID names this install's `cruuid`) gets the secret settings and the log file.
        prefsReady = ourCruuid != null && ourCruuid == prefs.getString("cruuid", null)
    }

    fun createPurchasesQuery(name: String): PurchaseParam = PurchaseParam(name, true)

    /** Reads the purchases from the store; [param] names the reason (function reference of the purchases read). */
    suspend fun loadPurchases(param: PurchaseParam): List<PurchaseResult> {
        val client = billingClientMutex.withLock { billingClient }
            ?: throw IllegalStateException("no billing client (${param.name})")
        return queryPurchases(client)
    }

    /** Waits for the billing setup; throws its IabException when it failed or no client was published. */
    @Throws(IabException::class)
    suspend fun awaitBillingClient(): BillingClient {
        billingSetupResult.await().getOrThrow()
        return billingClientMutex.withLock { billingClient }
            ?: throw IabException(BillingResponse.SERVICE_DISCONNECTED, "no billing client")
    }

    /**
     * Reads the premium state: from the cached `purchase_data` (fromStore = false) or from the store through
     * the billing client (fromStore = true), then applies the rewarded-ad premium on top.
     */
    suspend fun readAndUpdatePremiumState(source: ConfigSource?, fromStore: Boolean, param: PurchaseParam) {
        if (fromStore) {
            val client = billingClientMutex.withLock { billingClient } ?: return
            val purchases = try {
                queryPurchases(client)
            } catch (e: Exception) {
                Logger2.info(tag, "readAndUpdatePremiumState(${param.name}): query failed: $e")
                return
            }
            updatePurchases(this, purchases)
        } else {
            val cached = prefs.getString("purchase_data", null)
            val purchase = cached?.let {
                try {
                    LsonUtils.deserialize(it, PurchaseData::class.java)
                } catch (e: Exception) {
                    Logger2.info(tag, "readAndUpdatePremiumState(${param.name}): bad cache: $e")
                    null
                }
            }
            applyStatus(purchase)
        }
    }

    /** Applies a store answer that RemoteConfigRefresher got through [lprTask]. */
    fun readAndUpdateLprState(source: ConfigSource?, result: Result<List<PurchaseResult>>, param: PurchaseParam) {
        result.getOrNull()?.let { updatePurchases(this, it) }
    }

    /** Handles purchases the store reported (Play's purchases-updated callback or the subscriptions screen). */
    suspend fun processPurchases(purchases: List<Purchase>, fromListener: Boolean, client: BillingClient?) {
        // A purchase that fails verification (or its parsing) is dropped, never kept as paid.
        val results = purchases.mapNotNull {
            try {
                with(app.billing.PurchaseUtils) { it.toPurchaseResult() }
            } catch (e: Exception) {
                Logger2.info(tag, "processPurchases: unverified purchase dropped: $e")
                null
            }
        }
        if (results.isEmpty() && !fromListener) return
        updatePurchases(this, results)
    }

    /**
     * Saves purchases that are already verified (the subscriptions screen's list), consuming the legacy
     * unlock when [consumeFirstPerpetualOnly], and applies the last one kept; none kept clears the paid state.
     */
    @JvmName("processPurchaseResults")
    suspend fun processPurchases(purchases: List<PurchaseResult>, consumeFirstPerpetualOnly: Boolean, client: BillingClient) {
        val kept = coroutineScope { consumePurchasesLambda(purchases, consumeFirstPerpetualOnly, this@LApplication, client) }
        lprState = kept?.purchase
        applyStatus(kept?.purchase)
    }

    private fun applyStatus(purchase: PurchaseData?) {
        val rewarded = prefs.getLong("rew_dead", 0L) > System.currentTimeMillis()
        val old = proStatus
        proStatus = when {
            purchase != null -> Paid(purchase)
            rewarded -> ProStatusRewarded
            else -> null
        }
        if (proStatus != old) {
            val status = proStatus
            synchronized(statusListeners) { statusListeners.toList() }.forEach { mainHandler.post(ActionRunnable(5, it, status)) }
        }
    }

    /**
     * Registers [listener] for premium status changes and, once the cached premium state is read (LBLLNG_CACHED),
     * tells it the current status on the main thread (a BooleanListener gets whether the user is premium).
     */
    suspend fun notifyListener(listener: BaseListener?) {
        if (listener == null) return
        statusListeners.add(listener)
        AsyncInitManager.await(ConfigSource.LBLLNG_CACHED)
        mainHandler.post(ActionRunnable(5, listener, proStatus))
    }

    /** Store query for purchases, started on first use and again after each completed read. */
    inner class PurchasesTask {
        @Volatile
        private var current: Deferred<Result<List<PurchaseResult>>>? = null

        suspend fun await(): Result<List<PurchaseResult>> {
            val task = synchronized(this) {
                current?.takeUnless { it.isCompleted } ?: appScope.async {
                    runCatching { loadPurchases(PurchaseParam("lprTask", true)) }
                }.also { current = it }
            }
            return task.await()
        }

        /** Runs [block] after the store query in flight (if any), so purchase handling never overlaps it. */
        suspend fun <T> execute(block: suspend () -> T): T {
            current?.join()
            return block()
        }
    }

    /** Why a purchase read runs (for the log) and whether it goes to the store. */
    class PurchaseParam(val name: String, val fromStore: Boolean)

    companion object {
        @JvmStatic
        lateinit var instance: LApplication
            private set

        @JvmField
        val mainHandler: Handler = BaseApplication.mainHandler

        /** Guards [billingClient] while the LBLLNG stage publishes it. */
        val billingClientMutex = Mutex()

        fun createPurchaseParam(app: LApplication, name: String): PurchaseParam = PurchaseParam(name, false)

        fun checkIfOurDev(app: LApplication, ourCruuid: String?) = app.checkIfOurDev(ourCruuid)

        /**
         * Keeps the valid purchases: the first is cached in `purchase_data` and makes the user premium; none
         * clears the cache. A null list (no answer) changes nothing.
         */
        fun updatePurchases(app: LApplication, purchases: List<PurchaseResult>?) {
            if (purchases == null) return
            app.prefs.edit().also { savePurchases(it, purchases) }.apply()
            val first = purchases.firstOrNull()?.purchaseData
            app.lprState = first
            app.applyStatus(first)
        }

        /** Re-reads the purchases from the store for [param] (e.g. the delayed check 20 s after start). */
        suspend fun processPurchase(app: LApplication, param: PurchaseParam, attempts: Int) {
            repeat(attempts) {
                val result = app.lprTask.await()
                if (result.isSuccess) {
                    updatePurchases(app, result.getOrNull())
                    return
                }
            }
        }
    }
}
