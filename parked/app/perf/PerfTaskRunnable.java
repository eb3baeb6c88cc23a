package app.perf;

import F4.PerfSession2;

import android.content.Context;
import android.os.StrictMode;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.util.Timer;

import java.util.concurrent.Callable;

// Runs one of several small background tasks, chosen by taskId.
public final class PerfTaskRunnable implements Runnable {
  /**
   * 0 loads a PerfCache's prefs, 1 runs a task under a thread priority and policy, 2 completes a
   * holder's task from a callable, and any other id takes the default branch.
   */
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

        // Checked again on the executor because initPrefs can queue this more than once before the
        // first run, and only the first run loads.
        if (cache.prefs == null && context != null) {
          cache.prefs = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
        }
        break;
      case 1:
        w3.ThreadConfig config = (w3.ThreadConfig) arg1;
        Runnable task = (Runnable) arg2;

        // Set on the running thread before the task, so the task runs under them.
        android.os.Process.setThreadPriority(config.priority);
        if(config.threadPolicy != null)
          StrictMode.setThreadPolicy(config.threadPolicy);
        task.run();
        break;
      case 2:
        Callable callable = (Callable) arg1;
        l0.CompletionHolder holder = (l0.CompletionHolder) arg2;
        // An exception from call() completes the task with that exception instead of escaping
        // run().
        try {
          ((w3.ResultTask) holder.task).setResult(callable.call());
        } catch (Exception exception) {
          ((w3.ResultTask) holder.task).setException(exception);
        }
        break;
      default:
        Timer foreTime = AppStartTrace.w;
        ((AppStartTrace) arg1)
            .b.b((PerfSession2) ((F4.PerfTaskSource) arg2).build(), F4.ApplicationProcessState.FOREGROUND_BACKGROUND);
        break;
    }
  }
}
