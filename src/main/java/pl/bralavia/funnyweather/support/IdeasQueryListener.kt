package pl.bralavia.funnyweather.support

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import logging.LogLevel
import reporting.ErrorReporter

/**
 * Value listener on the active ideas query of [activity]: the first full load (or a failed one)
 * takes down the wait dialog that refreshQuery put up.
 */
class IdeasQueryListener(private val activity: IdeasActivity) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        activity.progressDialog?.dismiss()
    }

    override fun onCancelled(error: DatabaseError) {
        activity.progressDialog?.dismiss()
        ErrorReporter.report(LogLevel.IDEAS_DB_ERR, "IdeasActivity", "onCancelled: ", error.toException())
        activity.showError()
    }
}
