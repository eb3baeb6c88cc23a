package messages

/** An information message for the user (shown once as a dialog by MainActivity); [id] -1 offers "check out". */
data class UiMessage(val id: Int, val text: String)
