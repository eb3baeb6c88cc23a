package app.billing

import androidx.annotation.StringRes
import com.android.billingclient.api.BillingClient.BillingResponseCode
import logging.LogLevel
import pl.bralavia.funnyweather.R

/**
 * How bad a billing response is: [level] is the log level it is reported at, null for responses
 * that are no error at all (OK, a cancel by the user).
 */
enum class BillingStatus(val level: LogLevel?) {
    SUCCESS(null),
    /** Expected in the field (no network, store unavailable, item owned...); only logged. */
    SOFT_FAIL(LogLevel.MINOR_FAIL),
    /** Points at a bug or an unknown store state; sent to the crash reporter. */
    ERROR(LogLevel.LBLLNG_ERR),
}

/**
 * Play Billing response codes ([BillingResponseCode]) with what the app does with each.
 *
 * @property retryable the same request may succeed when sent again at once.
 * @property isTemporary the billing connection may recover by itself.
 * @property messageRes text shown to the user, null to show the generic error.
 */
enum class BillingResponse(
    val code: Int,
    val status: BillingStatus,
    val retryable: Boolean,
    val isTemporary: Boolean,
    @StringRes val messageRes: Int?,
) {
    SERVICE_TIMEOUT(BillingResponseCode.SERVICE_TIMEOUT, BillingStatus.SOFT_FAIL, true, true, null),
    FEATURE_NOT_SUPPORTED(BillingResponseCode.FEATURE_NOT_SUPPORTED, BillingStatus.SOFT_FAIL, false, false, R.string.billing_unsupported),
    SERVICE_DISCONNECTED(BillingResponseCode.SERVICE_DISCONNECTED, BillingStatus.SOFT_FAIL, true, true, null),
    OK(BillingResponseCode.OK, BillingStatus.SUCCESS, false, false, null),
    USER_CANCELED(BillingResponseCode.USER_CANCELED, BillingStatus.SUCCESS, false, false, R.string.purchase_canceled),
    SERVICE_UNAVAILABLE(BillingResponseCode.SERVICE_UNAVAILABLE, BillingStatus.SOFT_FAIL, true, true, null),
    BILLING_UNAVAILABLE(BillingResponseCode.BILLING_UNAVAILABLE, BillingStatus.SOFT_FAIL, false, false, R.string.billing_unsupported),
    ITEM_UNAVAILABLE(BillingResponseCode.ITEM_UNAVAILABLE, BillingStatus.SOFT_FAIL, false, false, R.string.unavailable_neuter),
    DEVELOPER_ERROR(BillingResponseCode.DEVELOPER_ERROR, BillingStatus.ERROR, false, false, null),
    ERROR(BillingResponseCode.ERROR, BillingStatus.ERROR, true, false, null),
    ITEM_ALREADY_OWNED(BillingResponseCode.ITEM_ALREADY_OWNED, BillingStatus.SOFT_FAIL, false, false, R.string.item_already_owned),
    ITEM_NOT_OWNED(BillingResponseCode.ITEM_NOT_OWNED, BillingStatus.SOFT_FAIL, false, false, null),
    NETWORK_ERROR(BillingResponseCode.NETWORK_ERROR, BillingStatus.SOFT_FAIL, true, true, null),
    /** A code this app does not know (newer library or store). */
    UNSPECIFIED(Int.MIN_VALUE, BillingStatus.ERROR, false, false, null);

    /** Same as [status]; the name the subscriptions screen uses. */
    val failureLevel: BillingStatus
        get() = status

    fun isOk(): Boolean = this == OK

    companion object {
        /** The constant for a Play Billing response code; [UNSPECIFIED] for a code none carries. */
        @JvmStatic
        fun fromCode(code: Int): BillingResponse = entries.firstOrNull { it.code == code && it != UNSPECIFIED } ?: UNSPECIFIED
    }
}
