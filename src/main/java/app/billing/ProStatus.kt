package app.billing

/** Why the user has premium now: [Paid] (a verified purchase) or [ProStatusRewarded] (a rewarded ad). */
interface ProStatus

/** Premium granted for a while by watching a rewarded ad (until the pref `rew_dead`). */
data object ProStatusRewarded : ProStatus
