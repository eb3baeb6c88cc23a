/*
 * Handles application-not-responding events and billing results for the application. On an ANR it
 * reports the exception and finishes the ANR report lambda. It then sends an "anr" analytics event
 * with the thread name and up to three file:line frames. Billing results are wrapped in a
 * coroutine task launched on the application scope.
 */
package pl.bralavia.funnyweather.support

import android.os.Bundle
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import reporting.ErrorReporter
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.anr.AnrException
import logging.LogLevel
import watchdog.AnrCallback

public class AnrListener(private val app: LApplication) : AnrCallback {
    override fun onAnr(exception: AnrException) {
        ErrorReporter.report(LogLevel.ANR, "LApplication", "Application not responding", exception)
        // runBlocking holds this callback until the report lambda returns, so the analytics event
        // is always sent after it.
        runBlocking { AnrReportLambda(app)() }
        val analyticsHelper: AnalyticsHelper = AnalyticsLogger.instance
        // Capacity 4 fits the most keys used: the thread plus three optional frames. A null frame
        // just leaves its key out.
        val bundle: Bundle = Bundle(4)
        bundle.putString("thread", exception.threadName)
        val firstOurFrame = exception.firstAppElement
        if (firstOurFrame != null) {
            bundle.putString("first_our_frame", firstOurFrame.getFileName() + ":" + firstOurFrame.getLineNumber())
        }
        val lastOurFrame = exception.lastAppElement
        if (lastOurFrame != null) {
            bundle.putString("last_our_frame", lastOurFrame.getFileName() + ":" + lastOurFrame.getLineNumber())
        }
        val firstTheirFrame = exception.callerElement
        if (firstTheirFrame != null) {
            bundle.putString("first_their_frame", firstTheirFrame.getFileName() + ":" + firstTheirFrame.getLineNumber())
        }
        analyticsHelper.sendEvent(bundle, "anr")
    }

    fun onBillingResult(billingResult: BillingResult, list: List<*>?) {
        // This unchecked cast assumes the list holds only Purchase items; a null list is passed on
        // as null.
        @Suppress("UNCHECKED_CAST") val task = PurchasesUpdatedCoroutine(billingResult, app, list as List<Purchase>?)
        app.scope.launch { with(task) { invoke() } }
    }
}
