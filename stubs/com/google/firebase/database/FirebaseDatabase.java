// Stand-in for the Firebase Realtime Database (not served here): a local database, an in-memory
// tree saved to a file in the app's files dir, with the listeners fired on change.
package com.google.firebase.database;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.Collections;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Repo repo = new Repo();

    private FirebaseDatabase() {}

    /** One local database per process; the url only names the remote one and is not used. */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.attachFile();
        }
        return instance;
    }

    public static FirebaseDatabase getInstance(String url) { return getInstance(); }

    public static FirebaseDatabase getInstance(FirebaseApp app) { return getInstance(); }

    /** Saved in the default app's files dir; with no app the data lives in memory only. */
    private void attachFile() {
        try {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            repo.setFile(new File(context.getFilesDir(), "local_rtdb.json"));
        } catch (IllegalStateException e) {
            repo.setFile(null);
        }
    }

    public DatabaseReference getReference() { return new DatabaseReference(repo, Collections.emptyList()); }

    public DatabaseReference getReference(String path) { return getReference().child(path); }
}
