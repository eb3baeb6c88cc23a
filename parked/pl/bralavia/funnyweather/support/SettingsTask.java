package pl.bralavia.funnyweather.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import j$.util.Objects;
import pl.bralavia.funnyweather.update.WeatherUpdaterService;
import queue.SyncExecutor;
import queue.SyncHelper;
import app.background.TaskDispatcher;
import store.SyncQueue;
import sync.SyncJob;
import sync.SyncRetry;
import sync.SyncStep;
import transport.SyncCallback;

/**
 * One Runnable for three tasks that share fields; mode selects the casts. The colour constructor
 * must get 0 or 1, because any other mode takes the sync branch and its casts fail.
 */
public final class SettingsTask implements Runnable {

    public final Object target;
    public final int value;
    public final Object arg;
    public final int mode;
    public final Object callback;

    /**
     * In sync mode, value holds the retry count and callback holds the runnable to run at the end.
     */
    public SettingsTask(SyncJob job, SyncCallback callback, int delay, Runnable listener) {
        mode = 2;
        this.target = job;
        this.arg = callback;
        this.value = delay;
        this.callback = listener;
    }

    public SettingsTask(ColorsSettingsActivity.ColorsSettingsFragment fragment, ColorPickerDialog dialog, SharedPreferences.Editor editor, int bkgColor, int mode) {
        this.mode = mode;
        this.target = fragment;
        this.arg = dialog;
        this.callback = editor;
        this.value = bkgColor;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ColorsSettingsActivity.ColorsSettingsFragment fragment = (ColorsSettingsActivity.ColorsSettingsFragment) target;
                ColorPickerDialog dialog = (ColorPickerDialog) arg;
                SharedPreferences.Editor editor = (SharedPreferences.Editor) callback;

                fragment.getClass();
                dialog.dismiss();

                // Mode 0 stores one colour as both the light and the dark background and selects
                // "c". Without premium nothing is saved, but the cache is still reset.
                if (fragment.darkAllowed) {
                    editor.putInt("bkg_dark_color_val", value).putInt("bkg_color_val", value).putString("background", "c").apply();
                }

                WeatherUpdaterService.resetWeatherCache();
                return;

            case 1:
                ColorsSettingsActivity.ColorsSettingsFragment fragment2 = (ColorsSettingsActivity.ColorsSettingsFragment) target;
                fragment2.getClass();
                ((ColorPickerDialog) arg).dismiss();
                // Mode 1 closes the first picker and opens the second, carrying the first colour
                // along.
                fragment2.showDarkColorPicker((SharedPreferences.Editor) callback, value);
                return;

            default:
                SyncJob syncManager = (SyncJob) target;
                SyncCallback syncCallback = (SyncCallback) arg;
                int retryCount = this.value;
                Runnable onFinished = (Runnable) callback;

                SyncQueue queue = syncManager.queue;
                try {
                    SyncHelper helper = syncManager.helper;
                    Objects.requireNonNull(helper);
                    // Helper work is queued before the connectivity check, so it runs whether or
                    // not the device is online.
                    TaskDispatcher task = new TaskDispatcher(helper, 4);
                    ((SyncExecutor) queue).submit(task);

                    // Without a connection the job is queued for later.
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) syncManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo == null || !networkInfo.isConnected()) {
                        SyncStep step = new SyncStep(syncManager, syncCallback, retryCount);
                        ((SyncExecutor) queue).submit(step);
                    } else {
                        syncManager.execute(syncCallback, retryCount);
                    }
                } catch (SynchronizationException exception) {
                    SyncRetry modifier = syncManager.retry;
                    modifier.schedule(syncCallback, retryCount + 1, false);
                } finally {
                    onFinished.run();
                }
        }
    }

}
