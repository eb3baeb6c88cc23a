/*
 * Holds a main-thread executor shared by all instances, plus per-instance state and a one-thread
 * pool for background work.
 */
package app.util4;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackgroundExecutor {
  public static final threading.handler.HandlerExecutor mainThreadExecutor
          = new threading.handler.HandlerExecutor(new Handler(Looper.getMainLooper()), 2);

  public boolean initialized;
  public final AtomicInteger threadIdCounter = new AtomicInteger(1);
  public final ConcurrentHashMap tasks = new ConcurrentHashMap<>();
  /**
   * Core and maximum size are both 1 and the queue is FIFO, so submitted tasks run one at a time
   * in submission order.
   */
  public final ThreadPoolExecutor executor = new ThreadPoolExecutor(
          1, 1,
          128 * 1024L, TimeUnit.MILLISECONDS,
          new LinkedBlockingQueue<Runnable>(),
          new WorkerThreadFactory(this)
  );
}
