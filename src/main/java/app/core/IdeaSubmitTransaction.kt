/*
 * Adds one to the user's idea count in a Realtime Database transaction and, once the increment
 * commits, pushes the idea under the activity's ratingsRef. A missing user or currentUser, or an
 * uncommitted transaction, is reported and shown through showError; a failed push goes to
 * IdeaFailureListener with 3.
 */
package app.core

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import logging.LogLevel
import pl.bralavia.funnyweather.databaseobjects.Idea
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.support.IdeaFailureListener
import reporting.ErrorReporter

/**
 * Counts the user's ideas up by one; once that commits, [idea] is pushed under the activity's
 * ratingsRef.
 */
class IdeaSubmitTransaction(
    @JvmField val idea: Idea,
    @JvmField val activity: IdeasActivity
) : Transaction.Handler {

    /**
     * Firebase may run this more than once and can start with null; a null count becomes 1,
     * otherwise 4 becomes 5.
     */
    override fun doTransaction(data: MutableData): Transaction.Result {
        val count = data.getValue(Long::class.javaObjectType)
        if (count == null) {
            data.setValue(1)
        } else {
            data.setValue(count + 1L)
        }
        return Transaction.success(data)
    }

    override fun onComplete(error: DatabaseError?, success: Boolean, currentData: DataSnapshot?) {
        if (success) {
            val activity = activity
            // Both user and currentUser must be set; if either is null the diagnostic is reported
            // as a bug and nothing is pushed.
            if (activity.user == null || activity.currentUser == null) {
                ErrorReporter.report(
                    LogLevel.BUG,
                    "IdeasActivity",
                    "submitNewIdea: ",
                    activity.buildNullDiagnostic()
                )
                activity.showError()
                return
            }
            // push() names the new child with a time-ordered unique key.
            activity.ratingsRef!!.push()
                .setValue(idea).addOnFailureListener(
                    activity,
                    IdeaFailureListener(this, 3)
                )
        } else {
            activity.showError()
            // Error may be null here, and then the report carries no exception.
            val bug = error?.toException()
            ErrorReporter.report(
                LogLevel.IDEAS_DB_ERR,
                "IdeasActivity",
                "submitNewIdea: ",
                bug
            )
        }
    }
}
