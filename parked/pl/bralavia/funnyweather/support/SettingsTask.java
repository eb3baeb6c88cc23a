/*
 * Starts a sync job on a worker: it first submits a TaskDispatcher for the job's helper to the
 * job's queue, then either queues a SyncStep or runs the job at once. A SynchronizationException
 * from these steps schedules a retry with the retry count raised by one. The finished callback
 * runs last in every case, including when another exception escapes. The callback, the retry count
 * and the listener are passed through unchanged to the step, execute or the retry.
 */
package pl.bralavia.funnyweather.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import j$.util.Objects;
import queue.SyncExecutor;
import queue.SyncHelper;
import app.background.TaskDispatcher;
import store.SyncQueue;
import sync.SyncJob;
import sync.SyncRetry;
import sync.SyncStep;
import transport.SyncCallback;

/**
 * The sync upload task (mode 2). Its former colour modes 0 and 1 are ColorPickTask.
 */
public final class SettingsTask implements Runnable {

    public final Object target;
    public final int value;
    public final Object arg;
    public final int mode;
    public final Object callback;

    /**
     * The constructor always sets mode to 2, so run always takes its default branch.
     */
    public SettingsTask(SyncJob job, SyncCallback callback, int delay, Runnable listener) {
        mode = 2;
        this.target = job;
        this.arg = callback;
        this.value = delay;
        this.callback = listener;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                SyncJob syncManager = (SyncJob) target;
                SyncCallback syncCallback = (SyncCallback) arg;
                int retryCount = this.value;
                Runnable onFinished = (Runnable) callback;

                SyncQueue queue = syncManager.queue;
                try {
                    SyncHelper helper = syncManager.helper;
                    // A null helper throws here, before anything is queued; the finally block
                    // still runs onFinished.
                    Objects.requireNonNull(helper);
                    // The dispatcher is submitted before the connectivity check, so it is queued
                    // ahead of the SyncStep or the direct execute call.
                    TaskDispatcher task = new TaskDispatcher(helper, 4);
                    ((SyncExecutor) queue).submit(task);

                    // Without a connection the job is queued for later.
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) syncManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // Null network info counts as offline, the same as a network that is present
                    // but not connected.
                    if (networkInfo == null || !networkInfo.isConnected()) {
                        SyncStep step = new SyncStep(syncManager, syncCallback, retryCount);
                        ((SyncExecutor) queue).submit(step);
                    } else {
                        syncManager.execute(syncCallback, retryCount);
                    }
                } catch (SynchronizationException exception) {
                    SyncRetry modifier = syncManager.retry;
                    // Example: a job run with retryCount 2 that fails is rescheduled with 3.
                    modifier.schedule(syncCallback, retryCount + 1, false);
                } finally {
                    onFinished.run();
                }
        }
    }

}
