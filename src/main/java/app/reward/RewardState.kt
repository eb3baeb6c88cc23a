package app.reward

/** What asking for a rewarded ad did: still loading, or it was shown (whatever the outcome). */
enum class RewardState {
    LOADING,
    TERMINAL,
}
