package androidx.sqlite.db.framework

import android.content.Context
import app.db2.OpenHelperFactory
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback as DatabaseName

// Wraps a SQLiteOpenHelper that is only created on first use.
@Suppress("Deprecation")
internal class E_2(
        context: Context,
        private val b: String?,
        callback: DatabaseName,
        private val d: Boolean,
        private val e: Boolean,
): OpenHelperFactory {

    private val a: Context = context
    private val c: DatabaseName = callback
    /**
     * The helper is built on the first D0() call, with the write-ahead flag recorded in g.
     */
    private val f = lazy {
        FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration(a, b, c, d, e))
            .also { it.setWriteAheadLoggingEnabled(g) }
    }
    private var g = false

    override fun D0(): SupportSQLiteDatabase = f.value.writableDatabase

    override fun close() {
        // Closing before first use does nothing and does not create the helper.
        if (f.isInitialized()) f.value.close()
    }

    override fun setWriteAheadLoggingEnabled(enabled: Boolean) {
        // Before the helper exists, the flag is only recorded in g.
        if(f.isInitialized()) f.value.setWriteAheadLoggingEnabled(enabled)
        g = enabled
    }
}
