package app.widget

import app.dialog.DialogSpec
import app.dialog.OnInputSubmitListener

/**
 * Input spec of a DialogBuilder built from plain texts (DialogBuilder.input): hint title, prefilled text and the
 * submit listener. [cancelable] decides whether empty input is accepted.
 */
class IconClickHandler(
    private val cancelable: Boolean,
    private val title: String?,
    private val message: String?,
    private val inputListener: OnInputSubmitListener?,
) : DialogSpec {
    override fun getTitle(): String = title ?: ""

    override fun getInputListener(): OnInputSubmitListener? = inputListener

    override fun getMessage(): String = message ?: ""

    override fun isCancelable(): Boolean = cancelable
}
