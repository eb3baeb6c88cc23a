/*
 * When run, passes the editor's phrase to the listener, with true only when kind is 0 and false
 * otherwise.
 */
package app.dialog

class PhraseResultRunnable(
    private val callback: PhraseSelectListener,
    private val owner: PhraseEditorDialog,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> callback.onPhraseSelected(owner.phrase, true)
            else -> callback.onPhraseSelected(owner.phrase, false)
        }
    }

}
