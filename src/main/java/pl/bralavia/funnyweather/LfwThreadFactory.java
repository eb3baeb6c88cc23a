/*
 * Thread factory that wraps each task in a PoolRunnable and names each thread from the pool's
 * prefix and shared counter.
 */
package pl.bralavia.funnyweather;

import java.util.concurrent.ThreadFactory;

import tasks.PoolRunnable;

public final class LfwThreadFactory implements ThreadFactory {

    public final TaskPriority pool;

    public LfwThreadFactory(TaskPriority pool) {
        this.pool = pool;
    }

    @Override
    public final Thread newThread(Runnable r) {
        TaskPriority pool = this.pool;
        // The counter lives in the pool and is shared by every factory on it. Example: with prefix
        // "io" and the counter at 3, the thread is named "LFW_ThreadPools,io#3" and the next one
        // "#4".
        int threadCount = pool.threadNumber.getAndIncrement();

        return new Thread(new PoolRunnable(1, pool, r), "LFW_ThreadPools," + pool.prefix + "#" + threadCount);
    }
}
