/*
 * Each callback returns early once the activity is destroyed; changes and removals reach the
 * adapter through posts to b.handler, and added snapshots go to the adapter's backgroundHandler.
 */
package pl.bralavia.funnyweather.support

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import logging.LogLevel
import pl.bralavia.funnyweather.databaseobjects.Idea
import reporting.ErrorReporter

/**
 * Feeds the ideas list of [b] from the active ideas query. Added children are mapped off the main
 * thread by [IdeaChildTask]; changed and removed children update the row with the same uid.
 */
class IdeasChildListener(@JvmField val b: IdeasActivity) : ChildEventListener {

    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
        if (b.isDestroyed) return
        b.adapter.backgroundHandler.post(IdeaChildTask(this, snapshot, 0))
    }

    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
        if (b.isDestroyed) return
        // A snapshot that throws while deserializing is logged and skipped; a null value is
        // skipped without a log.
        val idea = try {
            snapshot.getValue(Idea::class.java)
        } catch (e: DatabaseException) {
            ErrorReporter.w(LogLevel.IDEAS_DB_ERR, "IdeasActivity", "onChildChanged: ", e)
            return
        } ?: return
        // The uid comes from the snapshot key, and indexOfUid later finds the row by it.
        idea.uid = snapshot.key
        val user = b.user
        // isMine is false when no user is signed in.
        idea.isMine = user != null && user.uid == idea.ownerUid
        b.handler.post {
            val pos = b.adapter.indexOfUid(idea.uid)
            // An idea whose uid is not listed (pos -1) is dropped, not inserted.
            if (pos >= 0) b.adapter.replaceIdea(idea, pos)
        }
    }

    override fun onChildRemoved(snapshot: DataSnapshot) {
        val uid = snapshot.key ?: return
        b.handler.post {
            // Here the destroyed check runs when the post executes, not when the callback arrives.
            if (!b.isDestroyed) b.adapter.removeUid(uid)
        }
    }

    override fun onCancelled(error: DatabaseError) {
        ErrorReporter.w(LogLevel.IDEAS_DB_ERR, "IdeasActivity", "onCancelled: ", error.toException())
    }
}
