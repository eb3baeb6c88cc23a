/*
 * Deletes leftover files once per install (a station file, the files matching the name filter in
 * the files directory and a cached maps directory), then records a flag in the "nopersist"
 * preferences so later calls return at once.
 */
package pl.bralavia.funnyweather

import android.content.Context
import app.background.FileNameFilter
import java.io.File
import pl.bralavia.funnyweather.support.LApplication
import kotlinx.coroutines.CoroutineScope

class AerisCacheCleaner(private val application: LApplication) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val app: Context = application
        val prefs = app.getSharedPreferences("nopersist", Context.MODE_PRIVATE)

        // The flag marks the legacy files as already removed.
        if (prefs.getBoolean("aeris_cleaned", false)) return

        val filesDir = app.filesDir
        val cacheDir = app.cacheDir
        File(filesDir, "StationLocations.txt").delete()
        filesDir.listFiles(FileNameFilter(6))
            ?.forEach { file -> file.delete() }

        File(cacheDir, "lfw_maps").deleteRecursively()
        // The flag is set only after the deletions, so an interrupted run repeats them, and
        // deleting a file that is already gone just returns false.
        prefs.edit().putBoolean("aeris_cleaned", true).apply()
    }
}
