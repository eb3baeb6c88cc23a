package util

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.Condition
import java.util.function.BooleanSupplier

object IoUtils {
    /** How long [awaitCondition] waits in total before giving up. */
    private const val AWAIT_TIMEOUT_MS = 5_000L

    /**
     * Waits on [condition] until [done] holds. The caller must hold the lock [condition] belongs
     * to. Throws TimeoutException when [done] still fails after [AWAIT_TIMEOUT_MS]; an interrupt
     * ends the wait the same way, with the interrupt flag set again.
     */
    @JvmStatic
    @Throws(TimeoutException::class)
    fun awaitCondition(condition: Condition, done: BooleanSupplier) {
        var remainingNs = TimeUnit.MILLISECONDS.toNanos(AWAIT_TIMEOUT_MS)
        while (!done.asBoolean) {
            if (remainingNs <= 0L) {
                throw TimeoutException("condition not met within $AWAIT_TIMEOUT_MS ms")
            }
            try {
                remainingNs = condition.awaitNanos(remainingNs)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                throw TimeoutException("interrupted while waiting")
            }
        }
    }

    /**
     * Copies [source] over [target] (created or truncated). A missing source leaves an empty
     * target.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyBackupTo(source: File, target: File) {
        if (!source.exists()) {
            target.writeBytes(ByteArray(0))
            return
        }
        source.inputStream().use { input ->
            target.outputStream().use { output -> input.copyTo(output) }
        }
    }
}
