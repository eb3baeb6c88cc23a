/*
 * Background task runner whose taskId decides how arg1 and arg2 are cast and used: 0 loads
 * PerfCache preferences, 1 runs a Runnable under a ThreadConfig's priority and StrictMode policy,
 * 2 completes a TaskCompletionSource from a Callable, and any other id logs a trace builder.
 */
package app.perf;

import com.google.firebase.perf.transport.TransportManager;
import com.google.firebase.perf.v1.ApplicationProcessState;
import com.google.firebase.perf.v1.TraceMetric;

import android.content.Context;
import android.os.StrictMode;


import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

// Runs one of several small background tasks, chosen by taskId.
public final class PerfTaskRunnable implements Runnable {
  public final int taskId;
  public final Object arg1, arg2;

  public PerfTaskRunnable(int taskId, Object arg1, Object arg2) {
    this.taskId = taskId;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  @SuppressWarnings("unused")
  @Override public void run() {
    switch (taskId) {
      case 0:
        PerfCache cache = (PerfCache) arg1;
        Context context = (Context) arg2;

        // Rechecked here because several initPrefs calls can queue load tasks before the first one
        // runs.
        if (cache.prefs == null && context != null) {
          // Mode 0 is Context.MODE_PRIVATE.
          cache.prefs = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
        }
        break;
      case 1:
        ThreadConfig config = (ThreadConfig) arg1;
        Runnable task = (Runnable) arg2;

        // Priority and policy apply to whichever thread runs this, before the task starts.
        android.os.Process.setThreadPriority(config.priority);
        if(config.threadPolicy != null)
          StrictMode.setThreadPolicy(config.threadPolicy);
        task.run();
        break;
      case 2:
        Callable callable = (Callable) arg1;
        TaskCompletionSource holder = (TaskCompletionSource) arg2;
        try {
          holder.setResult(callable.call());
        } catch (Exception exception) {
          holder.setException(exception);
        }
        break;
      default:
        // The app start trace (arg1) hands over its finished trace builder, which is logged as a
        // foreground-background trace.
        TransportManager.getInstance()
            .log(((TraceMetric.Builder) arg2).build(), ApplicationProcessState.FOREGROUND_BACKGROUND);
        break;
    }
  }
}
