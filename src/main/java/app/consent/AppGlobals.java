/*
 * Holds two process-wide statics filled once by the static initializer, which runs on first use of
 * AppGlobals: the application object returned by ErrorReporter and a CompletableDeferred returned
 * by CoroutineLauncher.create. The class is abstract and is never instantiated.
 */
package app.consent;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import reporting.ErrorReporter;
import kotlinx.coroutines.CompletableDeferred;
import app.work.CoroutineLauncher;

import pl.bralavia.funnyweather.support.LApplication;

public abstract class AppGlobals {
    public static final LApplication app;

    public static final CompletableDeferred scheduler;

    static {
        // Reading the instance makes sure LApplication is initialized first.
        LApplication.getInstance();
        app = ErrorReporter.getApplication();
        new ReentrantLock();
        CoroutineLauncher.create();
        new AtomicBoolean(false);
        scheduler = CoroutineLauncher.create();
    }
}
