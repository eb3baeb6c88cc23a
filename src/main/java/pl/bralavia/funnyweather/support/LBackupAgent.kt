/*
 * Backs up the app's shared preferences through a single helper, then registers every helper found
 * in the static map. Only the helpers map is read here, so a helper must be put into it before
 * onCreate runs, or it is left out of that backup pass.
 */
package pl.bralavia.funnyweather.support

import android.app.backup.BackupAgentHelper
import android.app.backup.BackupHelper
import android.app.backup.BackupManager
import android.app.backup.SharedPreferencesBackupHelper
import common.ErrorMessages
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Backup agent for the app's shared preferences and any additionally registered helpers.
 */
class LBackupAgent : BackupAgentHelper() {
    companion object {
        @JvmField
        val initialized = AtomicBoolean()
        @JvmField
        val helpers = ConcurrentHashMap<String?, BackupHelper?>(2)
        @JvmField
        var manager: BackupManager? = null
    }

    override fun onCreate() {
        super.onCreate()
        // One helper covers three files: the one named from the package name plus "_preferences",
        // and the two named files that follow.
        addHelper(
            "prefs", SharedPreferencesBackupHelper(
                this,
                ErrorMessages.concat(packageName, "_preferences"),
                "CustomTextPoolProvider", "custom_texts_pref"
            )
        )
        // Iterating a ConcurrentHashMap is weakly consistent, so a helper added while this loop
        // runs may or may not be registered.
        for (e in helpers.entries) {
            addHelper(e.key, e.value)
        }
    }
}
