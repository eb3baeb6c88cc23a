package app.billing

/**
 * The last row of the subscriptions list (SubscriptionsUiState.manageAction): what the user can do
 * about the premium they have or don't have. Its button hands the action back to the screen.
 */
sealed class ListTail

/** A paid subscription: manage it on Google Play. */
data object GooglePlaySubscriptions : ListTail()

/** Nothing owned that the app knows of: offer to restore purchases from the store. */
data object IabRestoreState : ListTail()

/** The last restore found nothing or failed (SubscriptionsUiState.errorMessage tells which). */
data object RestoreFailed : ListTail()

/** The legacy lifetime unlock is owned; there is nothing to manage. */
data object PerpetualOwned : ListTail()

/** Premium from a rewarded ad until [expiryMillis] (wall-clock ms). */
data class RewardedInfo(val expiryMillis: Long) : ListTail()
