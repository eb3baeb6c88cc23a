package app.dialog

import android.content.Context
import app.weather.phrases.CustomTextPool

/**
 * Urgent work of the phrase editor's submit when the phrase also goes to the custom pool: stores
 * the phrase, then reports it to the editor's callback on the UI thread (true once it is stored).
 */
class CustomPhraseAdder(
    private val editor: PhraseEditorDialog,
    private val context: Context
) : Runnable {

    override fun run() {
        val stored = CustomTextPool.getInstance(context).putCustomText(editor.phrase, false)
        val callback = editor.callback ?: return
        editor.activity.runOnUiThread(PhraseResultRunnable(callback, editor, if (stored) 0 else 1))
    }
}
