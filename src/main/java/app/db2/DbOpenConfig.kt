package app.db2

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * What an [OpenHelperProvider] needs to build a database helper: the file [name] (null for an
 * in-memory database), the schema [callback] and the two open flags of the framework helper
 * (androidx.sqlite.db.framework.E_2): [inMemory] is passed as its no-backup-directory flag and
 * [logging] as its allow-data-loss-on-recovery flag.
 */
class DbOpenConfig(
    @JvmField val context: Context,
    @JvmField val name: String?,
    @JvmField val callback: SupportSQLiteOpenHelper.Callback,
    @JvmField val inMemory: Boolean,
    @JvmField val logging: Boolean,
)
