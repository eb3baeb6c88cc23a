/*
 * Starts the main screen with weather and checks that the unique work CleanupJob is enqueued and
 * requires charging. It then plants a stale forecast cache and a stale saved-place file, runs the
 * cleanup and checks that only those two are gone. Next it counts backup-manager data-change calls
 * around one preference write. Last, it drives LBackupAgent through onBackup, compares each
 * entity's bytes with its file, deletes the files, replays the entities through onRestore and
 * expects every file back byte for byte.
 */
package pl.bralavia.funnyweather

import android.app.backup.BackupManager
import android.content.Context
import android.os.ParcelFileDescriptor
import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.BackupDataEntity
import org.robolectric.shadows.BackupDataInputBuilder
import org.robolectric.shadows.BackupDataOutputFactory
import pl.bralavia.funnyweather.support.CleanupWorker
import pl.bralavia.funnyweather.support.LBackupAgent
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * After the start's sync: the periodic cleanup job deletes the stale weather files and keeps the fresh ones; a
 * preference change tells the backup manager, and the backup agent, driven as the backup host drives it, backs up
 * the preferences, custom texts and procrastinator file and restores them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BackupFilesHost::class])
class CleanupBackupTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    /** Runs the cleanup job's work, as its worker does. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun cleanup() {
        // Runs on the IO dispatcher so that runUntil can keep pumping the main looper while the
        // cleanup posts to it. If the job is not done within 30 s of looper time, the assertion
        // fails first. Otherwise await rethrows any exception the cleanup threw.
        val run = GlobalScope.async(Dispatchers.IO) { CleanupWorker.cleanup(app as BaseApplication) }
        assertTrue(DeviceHost.runUntil(30) { run.isCompleted })
        runBlocking { run.await() }
    }

    /**
     * Backup and restore share the same state file in the cache directory; MODE_CREATE makes it on
     * first use.
     */
    private fun stateFile() = ParcelFileDescriptor.open(File(app.cacheDir, "backup_state"),
        ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_READ_WRITE)

    @Test
    fun cleanupAndBackup() {
        MainHost.startWithWeather()
        // single() fails if no work, or more than one work, is registered under that unique name.
        val job = WorkManager.getInstance(app).getWorkInfosForUniqueWork("CleanupJob").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, job.state)
        assertTrue(job.constraints.requiresCharging())

        // The start's sync stored fresh data and caches; a saved place's data and a cache from two hours ago are stale.
        val weather = File(app.filesDir, Location2.CURRENT_LOCATION.fileName)
        // Listed before the cleanup, so the later exists check covers exactly the caches the sync
        // wrote.
        val fresh = app.filesDir.listFiles { _, name -> name.startsWith("weatherjs_") }!!.toList()
        val twoHoursAgo = System.currentTimeMillis() - 2 * 3600_000L
        val old = SimpleDateFormat("dd.MM.yyyy_HH-mm-ss", Locale.US).format(twoHoursAgo)
        val staleCache = File(app.filesDir, "weatherjs_1_jalrovio_forecast_$old.json").apply { writeText("{}") }
        val stalePlace = File(app.filesDir, Location2.LOCATION_1.fileName)
        // A copy of the fresh current-location JSON with only hourly_timestamp moved back two
        // hours, so age is the only thing that sets it apart from the kept file.
        stalePlace.writeText(JSONObject(weather.readText()).put("hourly_timestamp", twoHoursAgo).toString())
        cleanup()
        assertFalse(staleCache.exists() || stalePlace.exists())
        assertTrue(weather.exists() && fresh.isNotEmpty() && fresh.all { it.exists() })

        // A preference change reaches the backup manager (after the code's 8 s delay).
        val backups = shadowOf(BackupManager(app))
        // The first 10 s drains change notices left over from the start, so the baseline excludes
        // them; the 10 s after the write outlasts the 8 s delay.
        DeviceHost.run(10)
        val changes = backups.dataChangedCount
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("persistent_notif_type", "wind").commit()
        DeviceHost.run(10)
        assertTrue(backups.dataChangedCount > changes)

        app.getSharedPreferences("custom_texts_pref", Context.MODE_PRIVATE).edit().putBoolean("hidden_7", true).commit()
        val agent = Robolectric.setupBackupAgent(LBackupAgent::class.java)
        val output = BackupDataOutputFactory.newInstance()
        agent.onBackup(null, output, stateFile())
        val entities = shadowOf(output).entities.associateBy { it.key() }
        val files = mapOf(
            "prefs:pl.bralavia.funnyweather_preferences" to File(app.dataDir, "shared_prefs/pl.bralavia.funnyweather_preferences.xml"),
            "prefs:custom_texts_pref" to File(app.dataDir, "shared_prefs/custom_texts_pref.xml"),
            "procrastinator:procrastinator.json" to File(app.filesDir, "procrastinator.json"),
        )
        val saved = files.mapValues { it.value.readBytes() }
        // The key doubles as the failure message; a key missing from the backup gives null, which
        // fails the comparison.
        for ((key, bytes) in saved) assertArrayEquals(key, bytes, entities[key]?.data())

        // With the files gone, only onRestore can bring them back, so the byte comparison below
        // proves the restore wrote them.
        files.values.forEach { it.delete() }
        val input = BackupDataInputBuilder.newBuilder()
        entities.values.forEach { input.addEntity(BackupDataEntity.create(it.key(), it.data())) }
        agent.onRestore(input.build(), 1, stateFile())
        for ((key, file) in files) assertArrayEquals(key, saved[key], file.readBytes())
    }
}
