package app.db2

import java.io.Closeable

/**
 * A compiled SQLite statement whose arguments are bound by 1-based index
 * (see androidx.sqlite.db.framework.F_2).
 */
interface SqliteProgram : Closeable {
    /** Binds NULL. */
    fun f1(index: Int)

    /** Binds a string. */
    fun k(index: Int, value: String)

    /** Binds a long. */
    fun k0(index: Int, value: Long)

    /** Binds a double. */
    fun p(index: Int, value: Double)

    /** Binds a blob. */
    fun t0(index: Int, value: ByteArray?)
}
