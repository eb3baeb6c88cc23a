/*
 * Builds the shared PromptTracker from procrastinator.json once and guards the file with locks
 * held on PromptTracker. initProcrastinator holds saveQueue while it checks
 * PromptTracker.instance, reads and decodes the file, and publishes the new tracker. Callers of it
 * therefore get the tracker that was published first. withProcrastinatorFile runs a block on the
 * same file under fileLock instead. loadUpdateInfo blocks the calling thread until StartLambda
 * yields a tracker.
 */
package app.init

import android.content.Context
import androidx.preference.PreferenceManager
import app.consent.FileLoadLambda
import app.consent.JobMap
import app.consent.PromptTracker
import app.consent.StartLambda
import config.ConfigSource
import java.io.File
import jsonio.JsonDecoding
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import logging.LogLevel
import org.json.JSONException
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import reporting.AppCore
import pl.bralavia.funnyweather.support.BackupHelper2
import pl.bralavia.funnyweather.support.LBackupAgent

/**
 * The "procrastinator" store ([PromptTracker.cache]): reads procrastinator.json into the shared
 * [PromptTracker] and serialises access to that file.
 */
class ProcrastinatorStore {

    suspend fun withProcrastinatorFile(block: (File) -> Unit) {
        val file = File(AppCore.appContext().filesDir, "procrastinator.json")
        val lock = PromptTracker.fileLock
        lock.lock(null)
        try {
            block(file)
        } finally {
            lock.unlock(null)
        }
    }

    suspend fun initProcrastinator(context: Context, source: ConfigSource?): PromptTracker {
        val lock = PromptTracker.saveQueue
        lock.lock(null)
        try {
            // The check and the publication below happen under the same lock, so once a tracker
            // exists it is returned without reading the file again.
            val existing = PromptTracker.instance
            if (existing != null) {
                return existing
            }
            val file = File(context.filesDir, "procrastinator.json")
            val json: String?
            if (source == null) {
                json = coroutineScope(FileLoadLambda(file)) as String?
            } else {
                // Marks the file read in the init trace while it runs
                val stack = AsyncInitManager.traces[source]!!.stack
                stack.push(StackTraceElement("Procrastinator", "readFile", "Procrastinator", -1))
                try {
                    json = coroutineScope(FileLoadLambda(file)) as String?
                } finally {
                    stack.pollFirst()
                }
            }
            val map = if (json != null) {
                // Content that fails to decode is deleted and reported as broken data. The tracker
                // then starts from an empty map, as it does when the file is missing and json is
                // null.
                try {
                    JobMap(JsonDecoding.decode(json))
                } catch (e: JSONException) {
                    file.delete()
                    AppCore.reportProblem(LogLevel.BROKEN_DATA, "Procrastinator", "initSuspending: unable to deserialize", e)
                    null
                }
            } else {
                null
            }
            val tracker = PromptTracker(
                map ?: JobMap(HashMap<Any?, Any?>(8)),
                PreferenceManager.getDefaultSharedPreferences(context),
                file
            )
            PromptTracker.instance = tracker
            // The file is registered with the backup agent under "procrastinator" on each fresh
            // load.
            LBackupAgent.helpers["procrastinator"] = BackupHelper2(context, file.name)
            return tracker
        } finally {
            lock.unlock(null)
        }
    }

    companion object {
        @JvmStatic
        fun loadUpdateInfo(): PromptTracker {
            return runBlocking(EmptyCoroutineContext, StartLambda()) as PromptTracker
        }
    }
}
