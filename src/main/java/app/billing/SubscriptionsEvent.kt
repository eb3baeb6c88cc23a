package app.billing

import pl.bralavia.funnyweather.iab.IabException

/** One-off events of the subscriptions screen (SubscriptionsViewModel.events). */
sealed interface SubscriptionsEvent

/**
 * A billing failure to show: kind 0 the billing setup failed ([error] a [BillingResult2]), kind 1
 * a restore failed ([error] its IabException, null when none is known).
 */
class ErrorEvent(val viewModel: SubscriptionsViewModel, val error: Any?, val kind: Int) : SubscriptionsEvent {
    /** The text for the user, null for the generic error. */
    val messageRes: Int?
        get() = when (error) {
            is BillingResult2 -> error.code.messageRes
            is IabException -> error.result.code.messageRes
            else -> null
        }

    override fun toString(): String = "ErrorEvent(kind=$kind, error=$error)"
}

/** A user-started restore ended; [restored] tells whether any subscription was found. */
class RestoreFinishedEvent(val viewModel: SubscriptionsViewModel, val restored: Boolean) : SubscriptionsEvent {
    override fun toString(): String = "RestoreFinishedEvent(restored=$restored)"
}
