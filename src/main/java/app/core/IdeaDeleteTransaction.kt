package app.core

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import logging.ErrorKind
import pl.bralavia.funnyweather.databaseobjects.Idea
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.support.IdeaFailureListener
import reporting.ErrorReporter

/**
 * Counts the user's ideas down by one; once that commits, [idea] is deleted from the activity's
 * ideasRef.
 */
class IdeaDeleteTransaction(
    @JvmField val activity: IdeasActivity,
    @JvmField val idea: Idea
) : Transaction.Handler {

    override fun doTransaction(data: MutableData): Transaction.Result {
        // A missing child is treated as null and becomes 1. Otherwise the count is decremented, so
        // 3 becomes 2, with no lower bound. The returned node is read after the write.
        val count: Long? = data.getValue(Long::class.javaObjectType)
        if (count == null) {
            data.setValue(1)
        } else {
            data.setValue(count - 1L)
        }
        return Transaction.success(data)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
        // A committed transaction deletes the idea by writing null to its uid child. This needs
        // both the user and the database. Without either, or on an uncommitted transaction, the
        // error is reported and showError runs.
        val activity = this.activity
        if (committed) {
            if (activity.currentUser == null || IdeasActivity.database == null) {
                val exception: NullPointerException = activity.buildNullDiagnostic()
                ErrorReporter.report(
                    ErrorKind.IDEAS_DB_ERR,
                    "IdeasActivity",
                    "editIdea: delete: ",
                    exception
                )
                activity.showError()
                return
            }
            activity.ideasRef!!.child(idea.uid)
                .setValue(null)
                .addOnFailureListener(
                    activity,
                    IdeaFailureListener(
                        this,
                        2
                    )
                )
        } else {
            val exception: DatabaseException? = error?.toException()
            ErrorReporter.report(
                ErrorKind.IDEAS_DB_ERR,
                "IdeasActivity",
                "editIdea: delete:",
                exception
            )
            activity.showError()
        }
    }
}
