/*
 * Process-wide cache of a SharedPreferences file that is loaded lazily on a background executor
 * and then written through small typed put methods. Each put first tries to start loading from the
 * default FirebaseApp's context. Loading runs asynchronously, so a put made before the load
 * completes returns without writing anything.
 */
package app.perf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.logging.AndroidLogger;

public final class PerfCache {
  public static PerfCache instance;
  // Executor to run best effort tasks in background without affecting UI thread.
  public final ExecutorService executor;
  public volatile SharedPreferences prefs;
  public final static AndroidLogger logger = AndroidLogger.getInstance();

  public PerfCache(ExecutorService executor) {
    this.executor = executor;
  }

  /**
   * Lazily creates the shared instance with a single-thread executor; synchronized so concurrent
   * first calls build only one.
   */
  public static synchronized PerfCache getInstance() {
    if (instance == null) {
      instance = new PerfCache(Executors.newSingleThreadExecutor());
    }
    return instance;
  }

  /**
   * Returns null while FirebaseApp.getInstance() still throws IllegalStateException.
   */
  public static Context getAppContext() {
    try {
      // This first call only probes whether a default app exists yet.
      FirebaseApp.getInstance();
    } catch (IllegalStateException ignored) {
      return null;
    }
    FirebaseApp app = FirebaseApp.getInstance();
    // getApplicationContext checks that the app has not been deleted.
    return app.getApplicationContext();
  }

  public final synchronized void initPrefs(final Context context) {
    if (prefs == null && context != null) {
        // Loading is queued, not awaited, so prefs usually stays null for the rest of the calling
        // put.
        executor.execute(new PerfTaskRunnable(0, this, context));
    }
  }

  public final void putDouble(String key, double val) {
    if (prefs == null) {
      initPrefs(getAppContext());
      if (prefs == null) return;
    }
    // Stored as the double's raw bit pattern, so readers must convert back with
    // Double.longBitsToDouble; for example, 1.0 is saved as 0x3FF0000000000000.
    prefs.edit().putLong(key, Double.doubleToRawLongBits(val)).apply();
  }

  public final void putLong2(String key, long val) {
    if (prefs == null) {
      initPrefs(getAppContext());
      if (prefs == null) return;
    }
    prefs.edit().putLong(key, val).apply();
  }

  public final void putString2(String key, String val) {
    if (prefs == null) {
      initPrefs(getAppContext());
      if (prefs == null) return;
    }
    // A null value deletes the key instead of storing null.
    if (val == null) {
      prefs.edit().remove(key).apply();
    } else {
      prefs.edit().putString(key, val).apply();
    }
  }

  public final void putBoolean2(String key, boolean val) {
    if (prefs == null) {
      initPrefs(getAppContext());
      if (prefs == null) return;
    }
    prefs.edit().putBoolean(key, val).apply();
  }
}
