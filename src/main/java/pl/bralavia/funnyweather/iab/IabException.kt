/*
 * Turns a failed billing outcome into an IOException. Every constructor ends in the primary one,
 * which keeps a BillingResult2; the init block then takes retryable from the result code and
 * builds a message from the code, its debug message and the text passed to IOException. log
 * chooses a route by the status level: no level means the code is not an error, and an
 * IllegalStateException is reported instead. ERROR statuses, or a missing crash logger, go to
 * Logger2 asynchronously, and all other levels go to ErrorReporter.
 */
package pl.bralavia.funnyweather.iab

import app.billing.BillingResponse
import app.billing.BillingResult2
import app.billing.BillingStatus

import app.log.Logger2

import reporting.ErrorReporter

import com.android.billingclient.api.BillingResult

import java.io.IOException

import pl.bralavia.funnyweather.support.LApplication

class IabException(
    @JvmField val result: BillingResult2,
    message: String? = null, cause: Throwable? = null
) : IOException(message ?: cause?.message, cause) {
    constructor(
        code: BillingResponse = BillingResponse.DEVELOPER_ERROR,
        message: String? = null, cause: Throwable? = null
    ) : this(BillingResult2(code, message ?: cause?.message ?: "<no message>"), message, cause)

    constructor(e: BillingResult, message: String? = null) : this(BillingResult2(e), message, null)

    @JvmField
    val retryable: Boolean
    override val message: String

    fun log(tag: String?, message: String? = null, force: Boolean = false) {
        val level = result.code.status.level
        if (level == null) {
            Logger2.reportException(false, IllegalStateException("Expected an error", this))
            return
        }

        val e = RuntimeException(this)
        // ERROR status codes, or disabled error reporting, go to the async logger instead of
        // ErrorReporter.
        // The crash logger is set exactly while crash/analytics collection is on (BaseApplication).
        if (result.code.status == BillingStatus.ERROR || LApplication.instance.crashLogger == null) {
            Logger2.reportAsync(true, e)
        } else {
            ErrorReporter.report(level, tag ?: "IabException", message, e, force)
        }
    }

    init {
        val status = this.result.code
        retryable = status.retryable
        // super.message is message, or the cause's message when message is null, and may itself be
        // null, which the template prints as "null".
        val msg = super.message
        this.message = "Request failed with code: $status (${this.result.dbgMsg}); $msg"
    }
}
