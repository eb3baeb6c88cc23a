/*
 * Adapts an Android SQLiteProgram to the SqliteProgram interface by forwarding each bind and close
 * call unchanged to the wrapped delegate, with SQLite's one-based parameter indices.
 */
package androidx.sqlite.db.framework

import android.database.sqlite.SQLiteProgram
import app.db2.SqliteProgram

@Suppress("NOTHING_TO_INLINE", "Deprecation_Error")
internal open class F_2(
        delegate: SQLiteProgram): SqliteProgram {

    private val a: SQLiteProgram = delegate

    final override fun close() {
        a.close()
    }

    /**
     * Binds SQL NULL at the given parameter index.
     */
    final override fun f1(index: Int) {
        a.bindNull(index)
    }

    final override fun k(index: Int, value: String) {
        a.bindString(index, value)
    }

    final override fun k0(index: Int, value: Long) {
        a.bindLong(index, value)
    }

    final override fun p(index: Int, value: Double) {
        a.bindDouble(index, value)
    }

    final override fun t0(index: Int, value: ByteArray?) {
        a.bindBlob(index, value)
    }

}
