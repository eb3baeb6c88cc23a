/*
 * Processes one idea added to the Firebase list for the ideas screen, in two stages. Kind 0 waits
 * briefly and, if the activity is still alive, posts a kind 1 copy of itself with the same holder
 * and snapshot. Kind 1 turns the snapshot into an Idea, marks whether the signed-in user owns it,
 * adds it to the adapter and schedules follow-up runnables. Both stages stop once the activity is
 * destroyed.
 */
package pl.bralavia.funnyweather.support;

import android.os.SystemClock;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseException;

import pl.bralavia.funnyweather.databaseobjects.Idea;
import pl.bralavia.funnyweather.databaseobjects.User;

import logging.LogLevel;
import reporting.ErrorReporter;

public final class IdeaChildTask implements Runnable {

    public final int kind;
    public final IdeasChildListener holder;
    public final DataSnapshot snapshot;

    public IdeaChildTask(final IdeasChildListener holder, final DataSnapshot snapshot, final int kind) {
        this.kind = kind;
        this.holder = holder;
        this.snapshot = snapshot;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final IdeasChildListener holder = this.holder;
                final IdeasActivity activity = (IdeasActivity) holder.b;
                if (!activity.isDestroyed()) {
                    // SystemClock.sleep blocks the thread running this task for 32 ms, and the
                    // destroyed check is repeated after it because the activity may have ended in
                    // the meantime.
                    SystemClock.sleep(32);
                    if (!activity.isDestroyed()) {
                        activity.handler.postDelayed(new IdeaChildTask(holder, snapshot, 1), 16);
                    }
                }
                return;
            }
            default: {
                final DataSnapshot snapshot = this.snapshot;
                final IdeasChildListener holder = this.holder;
                final IdeasActivity activity = (IdeasActivity) holder.b;
                if (!activity.isDestroyed()) {
                    try {
                        final Idea idea = snapshot.getValue(Idea.class);
                        if (idea == null) {
                            ErrorReporter.v(LogLevel.IDEAS_DB_ERR, "IdeasActivity", "onChildAdded: value is null");
                            // A null value is logged and skipped, and none of the follow-up
                            // runnables below are posted for it.
                            return;
                        }
                        idea.setUid(snapshot.getKey());
                        final User user = activity.user;
                        // With no signed-in user, every idea is marked as not mine.
                        idea.setMine(user != null && user.uid.equals(idea.getOwnerUid()));
                        // in "mine" mode only the user's own ideas are listed
                        if (activity.sortMode != 1 || idea.isMine()) {
                            activity.adapter.addIdea(idea);
                        }
                        // This is posted once per child added, so N children queue N checks, each
                        // 4096 ms after its own child.
                        activity.getMainHandler().postDelayed(new VerifyEmailRunnable(activity, 1), 4096);
                        // Only the first child schedules ScreenActionRunnable. The flag stays set, so
                        // later children skip this.
                        if (!activity.firstChildAdded) {
                            activity.firstChildAdded = true;
                            activity.getMainHandler().postDelayed(new ScreenActionRunnable(holder, 2), 1024);
                        }
                        return;
                    } catch (DatabaseException e) {
                        // A snapshot that cannot be mapped to Idea is logged and dropped without
                        // rethrowing.
                        ErrorReporter.w(LogLevel.IDEAS_DB_ERR, "IdeasActivity", "onChildAdded: ", e);
                    }
                }
                return;
            }
        }
    }
}
