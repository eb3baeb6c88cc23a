// Stand-in for the Firebase Realtime Database (not served here): a local database, an in-memory
// tree saved to a file in the app's files dir, with the listeners fired on change.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(Repo repo, List<String> path) {
        super(repo, path);
    }

    public String getKey() { return path.isEmpty() ? null : path.get(path.size() - 1); }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(repo, path.subList(0, path.size() - 1));
    }

    public DatabaseReference getRoot() { return new DatabaseReference(repo, Collections.emptyList()); }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(repo, Tree.concat(path, Tree.split(pathString)));
    }

    public DatabaseReference push() { return child(repo.pushKey()); }

    public Task<Void> setValue(Object value) {
        try {
            repo.write(Collections.singletonMap(path, value));
        } catch (DatabaseException e) {
            // Bad values give a failed task here; the Firebase SDK throws the DatabaseException
            // from setValue itself.
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public void runTransaction(Transaction.Handler handler) { repo.transaction(this, handler); }

    @Override public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).repo == repo && ((DatabaseReference) o).path.equals(path);
    }

    @Override public int hashCode() { return path.hashCode(); }

    /**
     * The Firebase SDK gives the location's full URL instead.
     */
    @Override public String toString() { return "local:" + Tree.join(path); }
}
