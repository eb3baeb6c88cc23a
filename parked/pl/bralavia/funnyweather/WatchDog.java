/*
 * A background thread that detects when a Looper's thread stops running posted work. Each pass
 * snapshots tickCount, posts pingTask to the looper's handler, sleeps for timeoutMs, then reads
 * tickCount again under the monitor; an unchanged value is treated as a hang. On a hang with no
 * debugger attached it builds an AnrException holding stack traces of the watched thread and of
 * threads whose names start with a prefix, passes it to the listener, and stops. A connected
 * debugger instead starts a debug task thread and ends the loop, and cancel ends it from outside.
 */
package pl.bralavia.funnyweather;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import pl.bralavia.funnyweather.anr.DefaultAnrListener;
import pl.bralavia.funnyweather.support.LApplication;
import pl.bralavia.funnyweather.common.PingTask;
import pl.bralavia.funnyweather.common.ThreadComparator;
import pl.bralavia.funnyweather.debugging.DebugState;
import pl.bralavia.funnyweather.debugging.DebugTasks;
import pl.bralavia.funnyweather.llog.utils.ThreadBusyException;
import pl.bralavia.funnyweather.registry.Registry;
import pl.bralavia.funnyweather.util.CharConstants;

public final class WatchDog extends Thread {
    /**
     * Shared by every instance and used only to number thread names, so each watchdog thread gets
     * a distinct suffix.
     */
    public static final AtomicInteger threadCount = new AtomicInteger();
    public static final DefaultAnrListener defaultListener = DefaultAnrListener.INSTANCE;

    public final Looper looper;
    public final Handler handler;
    public final int timeoutMs;

    /**
     * Compared against a snapshot taken before each ping; run reads it inside synchronized(this).
     */
    public int tickCount;
    /**
     * Volatile so a cancel issued from another thread is seen at the top of the next loop pass.
     */
    public volatile boolean stopped;

    public AnrListener listener = defaultListener;
    public final PingTask pingTask = new PingTask(this, 0);

    public WatchDog(Looper looper, int timeoutMs) {
        this.looper = looper;
        this.handler = new Handler(looper);
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final void run() {
        // For a looper on a thread named main, the first watchdog is named "LFW_WatchDog#1
        // (main)".
        setName("LFW_WatchDog#" + threadCount.incrementAndGet() + " (" + looper.getThread().getName() + ')');

        while (!isInterrupted()) {
            if (stopped) break;

            // Taken before posting, so any tick recorded while this thread sleeps shows up as a
            // difference.
            final int lastTickCount = tickCount;

            // Handler.post returns false when the looper is quitting, so there is nothing left to
            // watch.
            if (!handler.post(pingTask)) {
                break;
            }

            try {
                // An interrupt from cancel wakes this sleep early and ends the loop through the
                // catch.
                Thread.sleep(timeoutMs);
            } catch (final InterruptedException e) {
                break;
            }

            // A paused debugger can stall the looper without a real hang, so no ANR is reported
            // while one is connected.
            final boolean debuggerAttached = Debug.isDebuggerConnected();

            final boolean anr;
            synchronized(this) {
                anr = lastTickCount == tickCount;
            }

            if (anr && !debuggerAttached) {
                listener.onAnr(AnrException.newInstance("LFW", looper, timeoutMs));
                // Only one report is made per watchdog; the thread ends after it.
                break;
            }

            if (debuggerAttached) {
                // Reading these forces their classes to initialise.
                final Set<CharSequence> entries = Registry.ENTRIES;
                final int level = DebugState.level;
                // The debug task runs on its own thread, and watching stops after it is started.
                new Thread(DebugTasks.ON_DEBUGGER).start();

                break;
            }
        }
    }

    /**
     * The interrupt cuts short any pending sleep; the flag ends the loop at its next check even if
     * no sleep is in progress.
     */
    public final void cancel() {
        stopped = true;
        interrupt();
    }

    public interface AnrListener {
        void onAnr(AnrException e);
    }

    /**
     * The cause chain holds one StackTraceChain per captured thread, and this exception's own
     * stack trace is copied from that cause.
     */
    public static final class AnrException extends ThreadBusyException {
        private static final long serialVersionUID = 1L;

        public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

        private final String mThreadName;
        private final StackTraceElement mFirstOurStackFrame;
        private final StackTraceElement mLastOurStackFrame;
        private final StackTraceElement mNextStackTraceAfterLastOurs;
        private final int mTimeout;

        /**
         * The message takes the outermost chain's message, which is the description of the last
         * thread added in newInstance; the first argument is stored as the thread name, and
         * newInstance passes the watched thread's name there.
         */
        public AnrException(String prefixToFindMainThread, StackTraceWrapper.StackTraceChain stackTraces, int timeout) {
            super("Thread " + stackTraces.getMessage() + " " + "didn't respond after " + timeout + "ms", stackTraces);
            mThreadName = prefixToFindMainThread;
            mTimeout = timeout;

            // Throwable's constructor invokes fillInStackTrace before the cause is set, so it is
            // run again here to copy the cause's frames.
            fillInStackTrace();

            final StackTraceElement[] stack = getStackTrace();

            StackTraceElement mFirst = null, mLast = null, nthpl = null;

            // Walks from the outermost frame (last index) inward. With [0]=MessageQueue.next,
            // [1]=pl.bralavia X, [2]=pl.bralavia Y, [3]=ActivityThread.main: first becomes Y, last
            // becomes X, and next becomes MessageQueue.next, the frame X called.
            for (int i = stack.length - 1; i >= 0; --i) {
                final StackTraceElement el = stack[i];
                if (CharConstants.startsWith(el.getClassName(), "pl.bralavia")) {
                    if (mFirst == null) mFirst = el;
                    if (i > 0) nthpl = stack[i - 1];
                    mLast = el;
                }
            }

            mFirstOurStackFrame = mFirst;
            mLastOurStackFrame = mLast;
            mNextStackTraceAfterLastOurs = nthpl;
        }

        /**
         * Collects matching threads into a map ordered by ThreadComparator, then links them into a
         * cause chain in map order. Each new link wraps the previous one, so the last thread in
         * order becomes the outermost cause.
         */
        public static AnrException newInstance(final String prefixToFindMainThread, final Looper looper, int timeout) {
            final Thread thread = looper.getThread();
            final TreeMap<Thread, StackTraceElement[]> stackTraces = new TreeMap<>(new ThreadComparator(thread));

            for (final Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                if (entry.getKey() == thread                                                                        // watched thread always matches
                        || (entry.getKey().getName().startsWith(prefixToFindMainThread) && entry.getValue().length > 0) // prefixed thread with stacktrace
                ) {
                    stackTraces.put(entry.getKey(), entry.getValue());
                }
            }

            // Thread.getAllStackTraces covers only live threads, so the watched thread's trace is
            // fetched directly if it was not captured.
            if (!stackTraces.containsKey(thread)) {
                stackTraces.put(thread, thread.getStackTrace());
            }

            StackTraceWrapper.StackTraceChain chain = null;
            for (final Map.Entry<Thread, StackTraceElement[]> id : stackTraces.entrySet()) {
                final Thread t = id.getKey();
                // The qualified new binds this chain link to its own wrapper's description and
                // elements.
                chain = new StackTraceWrapper(t.getName() + " (state = " + t.getState() + ")", id.getValue()).new StackTraceChain(chain);
            }

            return new AnrException(thread.getName(), chain, timeout);
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
            if (getCause() != null) {
                setStackTrace(getCause().getStackTrace());
            } else {
                setStackTrace(EMPTY_STACK_TRACE);
            }
            return this;
        }

        public StackTraceElement getFirstOurStackFrame() {
            return mFirstOurStackFrame;
        }

        public StackTraceElement getLastOurStackFrame() {
            return mLastOurStackFrame;
        }

        public StackTraceElement getNextStackTraceAfterLastOurs() {
            return mNextStackTraceAfterLastOurs;
        }

        public String getThreadName() {
            return mThreadName;
        }

        public int getTimeout() {
            return mTimeout;
        }

        public static final class StackTraceWrapper {
            public final String description;
            public final StackTraceElement[] elements;

            public StackTraceWrapper(final String description, final StackTraceElement[] elements) {
                this.description = description;
                this.elements = elements;
            }

            public class StackTraceChain extends Throwable {
                private static final long serialVersionUID = 8508536962674542993L;

                /**
                 * The outer wrapper's fields are already set when Throwable's constructor calls
                 * the overridden fillInStackTrace.
                 */
                public StackTraceChain(final StackTraceChain aChain) {
                    super(description, aChain);
                }

                @Override
                public synchronized Throwable fillInStackTrace() {
                    // Uses the captured thread's frames instead of those of the thread building
                    // the chain.
                    setStackTrace(elements);
                    return this;
                }
            }
        }
    }
}
