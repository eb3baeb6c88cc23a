/*
 * Restores the four phrase tables while holding the tables' write lock, so no reader sees a partly
 * restored set. An IOException from any restore is reported and swallowed; tables restored before
 * the failure keep their new state, and later ones are skipped.
 */
package pl.bralavia.funnyweather.update

import logging.LogLevel
import kotlinx.coroutines.CoroutineScope
import app.weather.phrases.Tables
import reporting.ErrorReporter
import java.io.IOException

private class TextRestoreLambda: suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val lock = Tables.lock.writeLock()
            lock.lock()
            try {
                Tables.currentTable.restore()
                Tables.weatherTable.restore()
                Tables.dayTable.restore()
                Tables.nightTable.restore()
            } finally {
                // Unlocking in finally releases the lock even when a restore throws, so readers
                // are not blocked for good.
                lock.unlock()
            }
        } catch (e: IOException) {
            ErrorReporter.report(
                LogLevel.FILE_IO_EXCEPTION,
                "UniqueTextGenerators",
                "deserializeAndRestore: ",
                e
            )
        }
    }
}
