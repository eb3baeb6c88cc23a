package pl.bralavia.funnyweather

/**
 * The user's answer to FeedbackSender's "send a bug report?" dialog, published once through its
 * UiState: the screen consumes it by clearing [pending]; a refusal ([silent] false) is answered
 * with a "won't bother you" toast, an acceptance silently (the feedback e-mail follows).
 */
class DialogChoice(val silent: Boolean) {
    @Volatile
    var pending: Boolean = true

    override fun toString(): String = "DialogChoice(silent=$silent, pending=$pending)"
}
