package app.dialog

/** Keeps the latest text typed into a dialog's input field, for the dialog's buttons to read. */
class InputRef : OnInputSubmitListener {
    var text: String? = null

    override fun onTextEntered(dialog: DialogBuilder, input: String) {
        text = input
    }
}
