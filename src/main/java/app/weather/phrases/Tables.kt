package app.weather.phrases

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import logging.LogLevel
import reporting.ErrorReporter

/**
 * The saved text generators: one for the current weather and three for the dailies (today,
 * tomorrow, later days). Builders take the read [lock] through ReadLockScope; changes of the
 * phrase lists (custom texts) take the write lock.
 */
object Tables {
    @JvmField
    val lock = ReentrantReadWriteLock()

    @JvmField
    val currentTable = GeneratorTable("unq_txt_current")

    @JvmField
    val weatherTable = GeneratorTable("unq_txt_today")

    @JvmField
    val dayTable = GeneratorTable("unq_txt_tomorrow")

    @JvmField
    val nightTable = GeneratorTable("unq_txt_future")

    @JvmStatic
    val all: List<GeneratorTable> get() = listOf(currentTable, weatherTable, dayTable, nightTable)

    private val restored = AtomicBoolean()

    /**
     * Reads the saved generators back, once per process (under the write lock); an unreadable file
     * is reported and that generator starts over.
     */
    @JvmStatic
    fun ensureReady() {
        if (restored.get()) return
        lock.writeLock().lock()
        try {
            if (restored.get()) return
            for (table in all) {
                try {
                    table.restore()
                } catch (e: IOException) {
                    ErrorReporter.report(LogLevel.FILE_IO_EXCEPTION, "UniqueTextGenerators", "restore: ", e)
                }
            }
            restored.set(true)
        } finally {
            lock.writeLock().unlock()
        }
    }

    /**
     * The phrase lists changed: the pools index into the old lists (a grown list would never show
     * its new ids), so every generator starts over and is saved. Call with the write lock held.
     */
    @JvmStatic
    fun flush() {
        for (table in all) table.reset()
        saveAll()
    }

    /** Saves every generator; a failure is reported, not thrown. */
    @JvmStatic
    fun saveAll() {
        for (table in all) {
            try {
                table.save()
            } catch (e: IOException) {
                ErrorReporter.report(LogLevel.FILE_IO_EXCEPTION, "UniqueTextGenerators", "serializeAndSave: ", e)
            }
        }
    }
}
