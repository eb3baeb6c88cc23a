package pl.bralavia.funnyweather.support

import app.core.IdeaDeleteTransaction
import app.core.IdeaSubmitTransaction
import com.google.android.gms.tasks.OnFailureListener
import logging.LogLevel
import reporting.ErrorReporter

/**
 * Reports a failed write of an idea and shows the error. obj is the transaction that started the
 * write: an IdeaDeleteTransaction for kind 2, an IdeaSubmitTransaction for any other kind.
 */
class IdeaFailureListener(private val obj: Any, private val kind: Int) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        when (kind) {
            // kind 2 is the delete path of an edit. Every other kind is treated as a new
            // submission.
            2 -> {
                (obj as IdeaDeleteTransaction).let {
                    ErrorReporter.logException(LogLevel.IDEAS_DB_ERR, "IdeasActivity", "editIdea: delete", exception)
                    it.activity.showError()
                }
            }
            else -> {
                (obj as IdeaSubmitTransaction).let {
                    ErrorReporter.logException(LogLevel.IDEAS_DB_ERR, "IdeasActivity", "submitNewIdea: ", exception)
                    it.activity.showError()
                }
            }
        }
    }
}
