// Stand-in for the Firebase Realtime Database (not served here): a local database, an in-memory
// tree saved to a file in the app's files dir, with the listeners fired on change.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    /** Moves matter only to ordered lists; listeners that keep none need not handle them. */
    default void onChildMoved(DataSnapshot snapshot, String previousChildName) {}

    void onCancelled(DatabaseError error);
}
