/*
 * A background thread that moves LogFile's queue of pending lines into the log files and carries
 * out requested rotations. Producers and this thread share queueLock: the thread waits on
 * queueChanged, handles any cachedSession rotation first, and appends lines under fileLock's write
 * lock. It then resets the pending-bytes stat and signals spaceAvailable. The loop only ends when
 * a RuntimeException escapes, which is reported and stops the thread.
 */
package app.log

import android.os.Process
import app.io.TextFiles
import app.util4.ReflectionTypes
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.withLock
import pl.bralavia.funnyweather.LogStatKey
import pl.bralavia.funnyweather.TypeAdapters

internal class LogFileWriter(val logFile: LogFile) : Thread("LFW_LLogFile") {

    /**
     * Stays -1 until run starts. It is volatile so that setPriority called from other threads sees
     * the id.
     */
    @Volatile
    var tid = -1

    override fun run() {
        tid = Process.myTid()

        setPriority(true)

        try {
            while (true) {
                val queueLock = logFile.queueLock
                queueLock.lock()

                try {
                    // Waits until lines or a rotation request are queued. The await releases
                    // queueLock while waiting and holds it again on return.
                    while (logFile.pendingLines.isEmpty() && logFile.cachedSession == null) {
                        logFile.queueChanged.awaitUninterruptibly()
                    }

                    // Rotation runs before the queued lines are written, so lines pending at that
                    // moment are appended to whatever logFiles holds after rotate.
                    val session = logFile.cachedSession
                    if (session != null) {
                        session.complete(logFile.rotate())
                        logFile.cachedSession = null
                    }

                    logFile.fileLock.writeLock().withLock {
                        try {
                            val queue = logFile.pendingLines

                            while (!queue.isEmpty()) {
                                // Each line is removed before it is appended, so an IOException
                                // loses that line while the later ones stay queued.
                                val queuedLine = queue.remove()

                                TextFiles.append(queuedLine as String, logFile.logFiles)
                            }
                        } catch (ex: IOException) {
                            // A failed write ends this pass over the queue
                        }

                    }

                    (TypeAdapters.typeAdapter.get(LogStatKey.PENDING_LLOG_BYTES) as AtomicInteger).set(0)

                    logFile.spaceAvailable.signalAll()
                } finally {
                    queueLock.unlock()
                }
            }
        } catch (e: RuntimeException) {

            ReflectionTypes.reportError(e)
        }
    }

    fun setPriority(background: Boolean) {
        // Before run records tid there is no thread id to change, so the call has no effect.
        if (tid == -1) {
            return
        }

        Process.setThreadPriority(tid, if (background)
            Process.THREAD_PRIORITY_BACKGROUND
        else
            Process.THREAD_PRIORITY_DEFAULT)
    }
}
