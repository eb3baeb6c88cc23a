package app.dialog

/**
 * An input listener that does nothing with the text: for dialogs whose buttons read the input
 * themselves.
 */
class IgnoredInput : OnInputSubmitListener {

    override fun onTextEntered(dialog: DialogBuilder, input: String) {
    }
}
