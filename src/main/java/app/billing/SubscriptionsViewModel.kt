/*
 * Runs the subscription screen's billing work: it starts purchase flows, handles purchase and
 * setup callbacks, restores owned purchases and writes the results as snackbars, errors and
 * progress into the UI state. Purchases go out through createPurchaseFlow and then launchFlow.
 * Their results come back through onPurchasesUpdated, which hands them to the application and
 * re-queries owned purchases into purchaseChannel. Restores run through restorePurchasesImpl
 * inside a timeout and the withRetries loop. Setup failures are published on errorChannel, where a
 * failed restore reads them back, and non-temporary ones cancel the running restore and purchase
 * jobs. The listener is added in init and must be removed in onCleared.
 */
package app.billing

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Base64
import androidx.lifecycle.viewModelScope
import app.concurrent.FlowHolder
import logging.LogLevel
import app.log.Logger2 as Logger
import reporting.ErrorReporter
import app.snackbar.SnackbarAction
import app.text.StringTruncator
import app.viewmodel.PurchaseStateHolder
import app.viewmodel.SingleRunner
import app.viewmodel.StateTransaction
import app.viewmodel.Stopwatch
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.iab.IabException
import pl.bralavia.funnyweather.shared.R as SharedR
import pl.bralavia.funnyweather.support.LApplication
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

class SubscriptionsViewModel : PurchaseStateHolder(SubscriptionsUiState()) {
    val app: LApplication = LApplication.instance
    val prefs: SharedPreferences = app.prefs

    /**
     * Holds the client once it has been awaited, so later calls skip app.awaitBillingClient.
     */
    val billingClientCache = FlowHolder<BillingClient>()

    /**
     * Latest list of owned purchases, written by every successful query in this class.
     */
    val purchaseChannel = FlowHolder<List<PurchaseResult>>()
    /**
     * Last setup error; restorePurchasesImpl falls back to it when a failure carries no
     * IabException of its own.
     */
    val errorChannel = FlowHolder<IabException>()

    /**
     * Number of non-silent restores whose spinner is still owed a hideProgress;
     * onBillingSetupFailed resets it to zero.
     */
    val pendingRestoreCount = AtomicInteger(0)

    val restoreDeferred = SingleRunner(::restorePurchasesImpl)
    /**
     * Re-queries owned purchases and publishes them; the Boolean argument is ignored.
     */
    val purchaseDeferred = SingleRunner { _: Boolean ->
        purchaseChannel.set(queryPurchases(getBillingClient()))
    }

    val billingListener = PurchaseListener(this)
    val disconnectListener = StateUpdateListener(this)

    init {
        viewModelScope.launch {
            app.listeners.add(billingListener)
        }
        applyEvents()
    }

    /**
     * Builds the flow parameters from a Success result and launches Play's purchase sheet. A null
     * or non-Success result, or any exception while building or launching, is caught by the
     * generic catch and leaves messageRes null. showError then shows the generic message. Every
     * outcome except OK and USER_CANCELED ends in an error snackbar whose retry action carries the
     * same result.
     */
    suspend fun launchFlow(result: PurchaseFlowResult?, client: BillingClient) {
        var messageRes: Int? = null
        try {
            val success = result as PurchaseFlowResult.Success
            val oldToken = success.oldPurchaseToken
            val product = success.product
            val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product.productDetails)
            val offerToken = product.offerId
            if (offerToken != null) {
                productDetailsParamsBuilder.setOfferToken(offerToken)
            }
            val flowParamsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productDetailsParamsBuilder.build()))
            val accountId = success.obfuscatedAccountId
            if (accountId != null) {
                flowParamsBuilder.setObfuscatedAccountId(accountId)
            }
            if (oldToken != null) {
                // Switching plans replaces the current subscription without proration
                flowParamsBuilder.setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldToken)
                        .setSubscriptionReplacementMode(
                            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION
                        )
                        .build()
                )
            }
            val flowParams = flowParamsBuilder.build()
            val launcher = BillingFlowLauncher(18)
            // The launcher is stored in UI state before launchBillingFlow2 is called on it.
            mutableState.update { it.copy(purchaseFlowHandler = launcher) }
            val billingResult = launcher.launchBillingFlow2(client, flowParams)
            val code = billingResult.code
            if (code == BillingResponse.USER_CANCELED) {
                Logger.info("SubscriptionsViewModel", "launchFlow: user canceled")
                showMessage(R.string.purchase_canceled, SnackbarDuration.SHORT, null)
                return
            }
            if (billingResult.isOk()) {
                return
            }
            ErrorReporter.report(
                LogLevel.LBLLNG_ERR, "SubscriptionsViewModel",
                "Prchsr: launchFlow: failed with code " + code + " and dbgMsg: " + billingResult.dbgMsg
            )
            // messageRes is set only on this path, so an exception always gets the generic text.
            messageRes = code.messageRes
        } catch (e: Exception) {
            ErrorReporter.report(
                LogLevel.LBLLNG_ERR, "SubscriptionsViewModel", "Prchsr: launchFlow: failed with exception", e
            )
        }
        showError(messageRes, action = RetryAction(RetryPurchase(0, this, result)))
    }

    /**
     * Every failure is published to errorChannel. Temporary codes stop there, leaving running jobs
     * to finish or fail on their own.
     */
    suspend fun onBillingSetupFailed(result: BillingResult2) {
        ErrorReporter.report(LogLevel.LBLLNG_ERR, "SubscriptionsViewModel", "onBillingSetupFailed: $result")
        errorChannel.set(IabException(result))
        if (!result.code.isTemporary) {
            pendingRestoreCount.set(0)
            val cause = CancellationException("Billing client disconnected")
            restoreDeferred.job?.cancel(cause)
            purchaseDeferred.job?.cancel(cause)
            // The code 0 marks this error event as a setup failure; restorePurchasesImpl emits 1
            // for restore failures.
            emitEvent(ErrorEvent(this, result, 0))
        }
    }

    suspend fun onPurchasesUpdated(result: BillingResult2, purchases: List<Purchase>?) {
        val logMessage = StringBuilder()
        logMessage.append("onPurchasesUpdated: ")
        logMessage.append("purchases: " + purchases?.size)
        logMessage.append("; code: ")
        logMessage.append(result.code)
        logMessage.append(", msg: ")
        logMessage.append(result.dbgMsg)
        // With Kotlin precedence this is purchases == null || (!isOk && code != USER_CANCELED). So
        // USER_CANCELED with a null list is still handled as a failure, while USER_CANCELED with a
        // list reaches the canceled return below.
        if (purchases == null || !result.isOk() && result.code != BillingResponse.USER_CANCELED) {
            val level = result.code.failureLevel
            if (level == BillingStatus.ERROR) {
                Logger.reportException(false, IabException(result, logMessage.toString()))
            } else if (level == BillingStatus.SOFT_FAIL) {
                ErrorReporter.report(LogLevel.LBLLNG_ERR, "SubscriptionsViewModel", logMessage.toString())
            }
            // Only ERROR-level failures get a ReportAction. SOFT_FAIL and other levels show the
            // message with no action, or nothing at all if the code has no message.
            val messageRes = result.code.messageRes
            if (messageRes != null) {
                showError(
                    messageRes.toInt(),
                    action = if (result.code.failureLevel == BillingStatus.ERROR) ReportAction() else null
                )
            }
            // A silent restore resyncs purchaseChannel after the failure without showing progress
            // or events.
            restorePurchasesImpl(true)
            return
        }
        if (result.code == BillingResponse.USER_CANCELED) {
            Logger.debug("SubscriptionsViewModel", "onPurchasesUpdated: canceled; $logMessage")
            return
        }
        Logger.debug("SubscriptionsViewModel", "onPurchasesUpdated: OK; $logMessage")
        try {
            val converted = ArrayList<PurchaseResult>(purchases.size)
            PurchaseUtils.addPurchases(purchases, converted)
            val application = app
            val client = getBillingClient()
            // An IabException while processing is only logged, so the thank-you check, analytics
            // and refresh below still run.
            application.processPurchases(converted, false, client)
        } catch (e: IabException) {
            e.log("SubscriptionsViewModel", "onPurchasesUpdated; $logMessage")
        }
        if (app.proStatus is Paid) {
            showMessage(SharedR.string.purchase_thanks, SnackbarDuration.MEDIUM, null)
        }
        // Analytics records only the first product of the first purchase.
        if (purchases.isNotEmpty()) {
            val logger = AnalyticsHelper.logger
            val purchase = purchases.first()
            val productId = purchase.products.firstOrNull()
            if (productId != null) {
                val bundle = Bundle(1)
                bundle.putString("item_id", productId)
                logger.logEvent(bundle, "purchase")
            }
        }
        // coroutineScope keeps this function from returning until any child coroutines started by
        // the refresh have finished.
        coroutineScope {
            purchaseDeferred.execute(false)
        }
    }

    /**
     * Queries owned purchases to decide whether this is a plan switch. A failed query counts as
     * owning nothing and is logged only in debug builds. If purchases are owned, oldToken ends as
     * the token of the last one in the list, and launchFlow then requests a replacement. With
     * none, oldToken stays null.
     */
    suspend fun createPurchaseFlow(product: PurchasableProduct, client: BillingClient): PurchaseFlowResult {
        val owned: List<PurchaseResult> = try {
            queryPurchases(client)
        } catch (e: IabException) {
            if (Logger.isDebugBuild) {
                e.log("SubscriptionsViewModel")
            }
            ArrayList(0)
        }
        val ownedCopy = ArrayList<PurchaseResult>(owned.size)
        var oldToken: String? = null
        for (subscription in owned) {
            ownedCopy.add(subscription)
            oldToken = subscription.purchaseData.purchaseToken
        }
        purchaseChannel.set(Collections.unmodifiableList(ownedCopy))
        // The account id is computed once and cached under puuid. If cruuid is also missing, null
        // is stored, and the next call will try the hash again.
        var accountId = prefs.getString("puuid", null)
        if (accountId == null) {
            // The account id handed to Play is a salted hash of the install id
            val installId = prefs.getString("cruuid", null)
            accountId = if (installId == null) {
                null
            } else {
                try {
                    val digest = MessageDigest.getInstance("SHA-384")
                    val charset = StandardCharsets.UTF_8
                    digest.update("com.example.funnyweather.release".toByteArray(charset))
                    // SHA-384 yields 48 bytes, which Base64 with NO_WRAP turns into exactly 64
                    // characters, the limit passed to truncate below.
                    Base64.encodeToString(digest.digest(installId.toByteArray(charset)), Base64.NO_WRAP)
                } catch (e: NoSuchAlgorithmException) {
                    throw UnreachableStatementError(e)
                }
            }
            val editor = prefs.edit()
            editor.putString("puuid", accountId)
            editor.apply()
        }
        val truncated = if (accountId != null) StringTruncator.truncate(64, accountId) else null
        return PurchaseFlowResult.Success(product, truncated, oldToken)
    }

    /**
     * Runs block on the given context again and again with no delay until it returns or throws a
     * non-retryable IabException. Only cancellation, such as an enclosing withTimeout, ends a run
     * of retryable failures. In that case the last IabException is rethrown with the cancellation
     * attached as suppressed. A cancellation before any IabException is rethrown as it is.
     */
    suspend fun <T> withRetries(context: CoroutineContext, block: suspend () -> T): T {
        var lastError: IabException? = null
        try {
            while (true) {
                coroutineContext.ensureActive()
                try {
                    return withContext(context) { block() }
                } catch (e: IabException) {
                    lastError = e
                    if (!e.retryable) {
                        throw e
                    }
                }
            }
        } catch (e: CancellationException) {
            val error = lastError
            if (error != null) {
                error.addSuppressed(e)
                throw error
            }
            throw e
        }
    }

    /**
     * Two callers that both find the cache empty will each await the client; the later set wins.
     */
    suspend fun getBillingClient(): BillingClient {
        val cached = billingClientCache.get()
        if (cached != null) {
            return cached
        }
        val client = app.awaitBillingClient()
        billingClientCache.set(client)
        return client
    }

    fun getSubscriptionStatus(): SubscriptionStatus =
        when (val state = app.proStatus) {
            is Paid ->
                if (state.purchase.isAutoRenewing) SubscriptionRenewing else SubscriptionEnding
            // No premium, or premium from a rewarded ad only (pending purchases are not kept).
            else -> SubscriptionNone
        }

    /**
     * The begin_checkout event is logged before the status check, so it is also sent for owned or
     * unavailable products.
     */
    fun onPurchaseButtClick(product: PurchasableProduct) {
        val logger = AnalyticsHelper.logger
        val productId = product.productInfo.productId
        val bundle = Bundle(1)
        bundle.putString("item_id", productId.id)
        logger.logEvent(bundle, "begin_checkout")
        val availability = product.status
        if (availability == ProductStatus.OWNED) {
            ErrorReporter.report(
                LogLevel.BUG, "SubscriptionsViewModel",
                "onPurchaseButtClick: already owned:$product. Aborting!"
            )
            showError(SharedR.string.item_already_owned, SnackbarDuration.SHORT)
        } else if (availability != ProductStatus.UNAVAILABLE) {
            // NonCancellable keeps the launched job out of viewModelScope's job tree, so clearing
            // the view model does not stop a purchase that has already begun.
            viewModelScope.launch(NonCancellable) {
                val client = getBillingClient()
                launchFlow(createPurchaseFlow(product, client), client)
            }
        } else {
            ErrorReporter.report(
                LogLevel.BUG, "SubscriptionsViewModel",
                "onPurchaseButtClick: premium plan $product unavailable. Aborting!"
            )
            showError(SharedR.string.unavailable_neuter, SnackbarDuration.SHORT)
        }
    }

    /**
     * When silent is true, there is no progress, no analytics and no events, and the timeout is
     * 20000 ms instead of 10000 ms. A silent run only logs when something was restored. A
     * non-silent run logs either way, sends subs_restore with success 1 or 0, and emits
     * RestoreFinishedEvent.
     */
    suspend fun restorePurchasesImpl(silent: Boolean) {
        val stopwatch = Stopwatch()
        if (!silent) {
            pendingRestoreCount.incrementAndGet()
            setProgress(true, null)
        }
        // The timeout covers every retry in withRetries, not each single attempt.
        val timeout = if (silent) 20000L else 10000L
        val failure: Exception = try {
            val restored = withTimeout(timeout) {
                withRetries(Dispatchers.IO) {
                    val owned = queryPurchases(getBillingClient())
                    purchaseChannel.set(owned)
                    owned.isNotEmpty()
                }
            }
            if (!silent || restored) {
                Logger.info(
                    "SubscriptionsViewModel",
                    "restorePurchases: " + (if (restored) "restored" else "nothing to restore") + "!"
                )
            }
            if (!silent) {
                val logger = AnalyticsHelper.logger
                val bundle = Bundle(1)
                bundle.putLong("success", if (restored) 1L else 0L)
                logger.logEvent(bundle, "subs_restore")
                stopwatch.awaitAtLeast(2000L)
                emitEvent(RestoreFinishedEvent(this, restored))
            }
            return
        } catch (e: Exception) {
            e
        }
        var timedOut = false
        var error: IabException?
        if (failure is IabException) {
            error = failure
        } else {
            if (failure is TimeoutCancellationException) {
                timedOut = true
            } else {
                if (failure is CancellationException) {
                    throw failure
                }
                Logger.reportException(true, failure)
            }
            error = null
        }
        if (error == null) {
            error = errorChannel.get()
        }
        error?.log("SubscriptionsViewModel", "restorePurchases")
        if (!silent) {
            // Keep the progress visible for a moment so the result doesn't flash by
            stopwatch.awaitAtLeast(2000L)
            // If the coroutine was cancelled during the wait, no error event is emitted.
            coroutineContext.ensureActive()
            emitEvent(ErrorEvent(this, error, 1))
        }
        // A timeout is rethrown only after logging and the error event, so callers still see it
        // fail.
        if (timedOut) {
            throw failure
        }
    }

    /**
     * With a null messageRes, the passed duration is replaced: MEDIUM when there is no action,
     * LONG when there is one. For example, showError(null) shows something_went_wrong for MEDIUM
     * time. The state of the transaction is updated if one is given, otherwise mutableState, and
     * the spinner is cleared in both cases.
     */
    fun showError(
        messageRes: Int?,
        duration: SnackbarDuration = SnackbarDuration.LONG,
        transaction: StateTransaction? = null,
        action: SnackbarAction? = null
    ) {
        var snackbarDuration = duration
        val resId: Int
        if (messageRes != null) {
            resId = messageRes
        } else {
            snackbarDuration = if (action == null) SnackbarDuration.MEDIUM else SnackbarDuration.LONG
            resId = SharedR.string.something_went_wrong
        }
        val state = transaction?.state ?: mutableState
        state.update {
            it.copy(
                isRefreshing = false,
                transientMessage = TransientMessage(resId, snackbarDuration, action),
                errorMessage = MessageWrapper(resId)
            )
        }
    }

    /**
     * With a transaction, failed is set to false only after the update succeeds, but commit runs
     * in any case.
     */
    fun showMessage(resId: Int, duration: SnackbarDuration, transaction: StateTransaction?) {
        if (transaction == null) {
            mutableState.update { it.copy(transientMessage = TransientMessage(resId, duration, null)) }
            return
        }
        try {
            transaction.state.update { it.copy(transientMessage = TransientMessage(resId, duration, null)) }
            transaction.failed = false
        } finally {
            transaction.commit()
        }
    }

    /**
     * Returns the state as it is right after the change.
     */
    fun setProgress(loading: Boolean, transaction: StateTransaction?): SubscriptionsUiState {
        val state = transaction?.state ?: mutableState
        return state.updateAndGet { it.copy(isRefreshing = loading) }
    }

    /**
     * The spinner hides only when the count falls to zero or below. With two overlapping
     * non-silent restores the count is 2, so the first call leaves it at 1 and the spinner stays
     * up.
     */
    fun hideProgress(transaction: StateTransaction?) {
        if (pendingRestoreCount.decrementAndGet() <= 0) {
            setProgress(false, transaction)
        }
    }

    /**
     * Undoes the listener registration from init.
     */
    public override fun onCleared() {
        app.listeners.remove(billingListener)
    }
}
