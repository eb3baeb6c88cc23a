/*
 * Handles billing setup completion by publishing either success or an IabException failure into
 * the application's billingSetupResult. On success it then suspends on lprTask; on failure it
 * reports the response code through ErrorReporter.
 */
package pl.bralavia.funnyweather.support

import app.billing.BillingResult2
import com.android.billingclient.api.BillingResult
import logging.LogLevel
import pl.bralavia.funnyweather.iab.IabException
import reporting.ErrorReporter

class BillingSetupFinishedLambda(
    private val billingResult: BillingResult,
    private val application: LApplication
) {
    suspend operator fun invoke() {
        val it = application
        val o = this.billingResult
        val result = BillingResult2(o)
        if (result.isOk()) {
            // The result is set before lprTask is awaited, so it is published even while this call
            // stays suspended.
            it.billingSetupResult.set(Result.success(null))
            it.lprTask.await()
        } else {
            it.billingSetupResult.set(Result.failure(IabException(result, "onBillingSetupFinished unsuccessful")))
            ErrorReporter.report(LogLevel.LBLLNG_ERR, it.tag, "onBillingSetupFinished: ${o.responseCode}", null, true)
        }
    }
}
