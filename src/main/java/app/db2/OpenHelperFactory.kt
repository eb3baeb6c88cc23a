package app.db2

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A lazily opened SQLite database helper (see androidx.sqlite.db.framework.E_2).
 */
interface OpenHelperFactory {
    /** Opens the database for writing on first call and returns it. */
    fun D0(): SupportSQLiteDatabase

    /** Closes the database if it was opened. */
    fun close()

    fun setWriteAheadLoggingEnabled(enabled: Boolean)
}
