package app.reward

/** How showing a rewarded ad ended: [RewardEarned], [RewardDismissed] or [RewardFailed]. */
sealed interface RewardResult
