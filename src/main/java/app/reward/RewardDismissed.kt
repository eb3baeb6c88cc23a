package app.reward

/** The ad was closed before the reward was earned. */
data object RewardDismissed : RewardResult {
    override fun toString(): String = "Dismissed"
}
