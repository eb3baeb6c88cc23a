package app.billing

/** The user's subscription as the subscriptions screen describes it. */
sealed interface SubscriptionStatus

/** No paid subscription (a rewarded-ad premium counts as none). */
data object SubscriptionNone : SubscriptionStatus

/** A paid subscription that renews. */
data object SubscriptionRenewing : SubscriptionStatus

/** A paid subscription that ends at the end of its period. */
data object SubscriptionEnding : SubscriptionStatus
