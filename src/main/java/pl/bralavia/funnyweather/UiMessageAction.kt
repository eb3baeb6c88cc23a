package pl.bralavia.funnyweather

/** What happened to an information message, for analytics (`info_msg_<key>`). */
enum class UiMessageAction(val key: String) {
    SHOW("show"),
    /** The "check out" button of the message was tapped. */
    CHECK_OUT("check_out"),
}
