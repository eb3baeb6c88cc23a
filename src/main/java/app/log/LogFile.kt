package app.log

import logging.LogLevel
import paths.PathUtils
import android.os.Handler
import app.core.BackupFile
import app.files.keepLastLines
import app.futures.CallbackFuture
import app.futures.DatabaseRef
import app.util4.AppUtils2
import app.util4.Backoff
import app.util4.BackoffType
import app.util4.IntObjectPair
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.LogStatKey
import pl.bralavia.funnyweather.TypeAdapters
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * Lines from output() are queued for a writer thread; rotate() trims the file while holding the
 * write lock.
 */
class LogFile(primary: File,
                                protected val app: LApplication): LogSink() {

    internal var cachedSession: DatabaseRef<Long>? = null
    private val maxFileSize: Long = 1024L * 1024 * 2 // 2 MiB
    private val maxLines: Int = 512
    internal val fileLock = ReentrantReadWriteLock()
    internal val queueLock = ReentrantLock()
    internal val queueChanged = queueLock.newCondition()
    internal val spaceAvailable = queueLock.newCondition()

    /**
     * Guarded by queueLock and may hold null lines.
     */
    internal val pendingLines = ArrayDeque<String?>()
    internal val logFiles: BackupFile = BackupFile(primary)
    private val backoff = Backoff(BackoffType.EXPONENTIAL, 64, 1024)

    private val writerThread = LogFileWriter(this).apply { start() }
    private var pendingFlush: Boolean = false
    private lateinit var handler: Handler


    override fun getMinLevel(): Int = 0

    override fun onHandlerReady(llogHandler: Handler) {
        handler = llogHandler
    }

    override fun output(line: String?) {
        if (!LApplication.instance.isFileLoggingEnabled()) { return }

        queueLock.lock()
        try {
            val backoff = backoff

            // While a flush is pending, lines are reposted later instead of queued. This requires
            // onHandlerReady to have run first, or reading the lateinit handler throws.
            if (pendingFlush) {
                // Post the line again later, spaced out by the backoff.
                val handler = handler
                val retryDelay = backoff.nextDelay()
                handler.postDelayed({ output(line) }, retryDelay)
            }
            else {
                pendingLines.add(line)
                TypeAdapters.addAtomic(
                    LogStatKey.PENDING_LLOG_BYTES, 2 * (line?.length ?: 0)
                )
                // A successful enqueue resets the retry count, so the next retry starts from the
                // shortest delay.
                backoff.count = 0
                queueChanged.signalAll()
            }
        } finally {
            queueLock.unlock()
        }
    }

    // Trims the log to its last lines once it is larger than maxFileSize.
    // Returns the freed bytes, 0 when nothing was done, -2 on failure.
    fun rotate(): Long {
        var trimmed: IntObjectPair
        val savedBytes: Long
        fileLock.writeLock().withLock {
            val rotated = logFiles.secondary
            val primary = logFiles.primary
            // A leftover secondary file replaces primary before the size is measured.
            if (rotated.exists()) {
                primary.delete()
                rotated.renameTo(primary)
            }

            val primarySize = primary.length()

            // At or below 2,097,152 bytes, the file is left untouched.
            if (primarySize <= maxFileSize) return 0L

            val primarySize2: Long
            try {
                trimmed = keepLastLines(logFiles, maxLines)

                AppUtils2.writeAtomically(trimmed.objectValue as String, logFiles)

                // This is the same promotion as above, so primarySize2 is read from whichever file
                // now holds the trimmed text.
                if (rotated.exists()) {
                    primary.delete()
                    rotated.renameTo(primary)
                }
                primarySize2 = primary.length()
            } catch (exc: IOException) {
                log(
                    LogLevel.ERROR, System.currentTimeMillis(), "LLogFile", "rotate: failed", exc
                )

                return -2L
            }

            // For example, 2,200,000 bytes before and 60,000 after gives 2,140,000 freed.
            savedBytes = (primarySize - primarySize2)
        }

        val formattedSavedSize: String = AppUtils2.formatByteSize(savedBytes)
        Logger2.info(
            "LLogFile", "Log rotated; saved last ${trimmed.intValue} lines; freed $formattedSavedSize."
        )

        return savedBytes
    }

    /**
     * Asks the writer thread for a rotation; the future completes with the bytes it freed (see
     * rotate). A request still waiting is shared instead of queuing another.
     */
    fun flush(): CallbackFuture<Long> {
        queueLock.lock()
        try {
            // The request is created once, under queueLock, and later calls reuse it.
            val session = cachedSession
            if (session != null) {
                return session.future
            }
            val created = CallbackFuture.newController<Long>()
            cachedSession = created
            // Wakes the writer thread waiting on queueChanged so it runs the rotation.
            queueChanged.signalAll()
            return created.future
        } finally {
            queueLock.unlock()
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: LogFile? = null

        @JvmField
        val instanceLock = ReentrantLock()

        /** Signalled under [instanceLock] once [instance] is set. */
        @JvmField
        val instanceCreated: Condition = instanceLock.newCondition()

        /**
         * The app's log file, log.txt in the files directory (the file feedback attaches),
         * created with its writer thread on the first call.
         */
        @JvmStatic
        fun getInstance(context: BaseApplication): LogFile {
            val fastPathInstance = instance
            // The fast path reads the instance without the lock. Creation happens only under
            // instanceLock with a second check, so two threads never both construct a logger.
            if (fastPathInstance != null) return fastPathInstance

            // The path is built even when another thread wins the race and it goes unused.
            val logFile = File(PathUtils.join(context.filesDir.absolutePath, "/log.txt"))

            val instanceLock = instanceLock
            instanceLock.lock()
            return try {
                var created = instance
                if (created == null) {
                    created = LogFile(logFile, context as LApplication)
                    instance = created
                    // This wakes any threads waiting on instanceCreated; it happens before the
                    // lock is released.
                    instanceCreated.signalAll()
                }
                created
            } finally {
                instanceLock.unlock()
            }
        }
    }
}
