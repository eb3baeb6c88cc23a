package pl.bralavia.funnyweather.support

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import logging.LogLevel
import pl.bralavia.funnyweather.databaseobjects.Idea
import reporting.ErrorReporter

/**
 * One vote for [idea]: counts its rating up by one and, once that commits, records the vote under
 * usersVotes/<user uid>/<idea uid> = 1, which the votes listener of [activity] turns into a marked
 * idea.
 */
class VoteHandler(
    private val activity: IdeasActivity,
    private val idea: Idea
) : Transaction.Handler {

    override fun doTransaction(currentData: MutableData): Transaction.Result {
        // A missing rating counts as 0, so the first vote gives 1.
        val rating = currentData.getValue(Long::class.javaObjectType)
        currentData.setValue(if (rating == null) 1L else rating + 1L)
        return Transaction.success(currentData)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
        if (!committed) {
            ErrorReporter.report(LogLevel.IDEAS_DB_ERR, "IdeasActivity", "vote: ", error?.toException())
            activity.showError()
            return
        }
        val user = activity.user
        val votesRef = activity.ideasRef
        if (user == null || votesRef == null) {
            ErrorReporter.report(LogLevel.BUG, "IdeasActivity", "vote: ", activity.buildNullDiagnostic())
            return
        }
        activity.ratedIdeaUids.add(idea.uid)
        votesRef.child(user.uid).child(idea.uid).setValue(1L)
    }
}
