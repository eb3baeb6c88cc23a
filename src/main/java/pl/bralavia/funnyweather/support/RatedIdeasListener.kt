/*
 * Keeps IdeasActivity.ratedIdeaUids in step with child events. On add or change, a child whose
 * value is the Long 1 adds its key, and any other Long removes it. Values that are not Long leave
 * the set unchanged. A removed child removes its key.
 */
package pl.bralavia.funnyweather.support

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

/**
 * Mirrors the signed-in user's votes (children of the user's votes node) into
 * [IdeasActivity.ratedIdeaUids].
 */
class RatedIdeasListener(@JvmField val b: IdeasActivity) : ChildEventListener {

    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
        val c = snapshot.key

        val t = snapshot.value
        if (t is Long) {
            val ideasActivity = b

            // Example: a child added with value 0L removes its key, or does nothing if the key is
            // absent.
            if (t == 1L) {
                ideasActivity.ratedIdeaUids.add(c!!)
            } else {
                ideasActivity.ratedIdeaUids.remove(c)
            }
        }
    }

    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
        val c = snapshot.key

        val t = snapshot.value

        if (t is Long) {
            b.ratedIdeaUids.apply {
                if (t == 1L) add(c!!)
                else remove(c)
            }
        }
    }

    override fun onChildRemoved(snapshot: DataSnapshot) {
        val c = snapshot.key

        b.ratedIdeaUids.remove(c)
    }

    /**
     * A cancelled listener leaves the set as it is.
     */
    override fun onCancelled(error: DatabaseError) {
    }
}
