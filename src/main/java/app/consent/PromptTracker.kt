/*
 * Keeps the first-run time and per-prompt due days for consent prompts. On first construction it
 * stores the current time in preferences and leaves firstRunMillis null. On later runs it parses
 * that stored string back into milliseconds. Each count change mutates settings.jobs and launches
 * a coroutine that serializes the settings and writes them to the file under fileLock, then
 * notifies the backup manager.
 */
package app.consent

import android.content.SharedPreferences
import com.google.common.collect.ImmutableMap
import reporting.ErrorReporter
import app.init.ProcrastinatorStore
import app.lson.LsonUtils
import logging.LogLevel
import kotlinx.coroutines.CoroutineScope
import app.util4.AppUtils
import app.util4.AppUtils2
import app.work.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.LBackupAgent
import kotlinx.coroutines.sync.Mutex
import java.io.File
import java.io.IOException
import java.util.Calendar

class PromptTracker(
	private val settings: JobMap,
	preferences: SharedPreferences,
	private val file: File,
) {
	/**
	 * Null when the preference was written during this construction, so daysSinceFirstRun reports
	 * 0 until a later run.
	 */
	private val firstRunMillis: Long?
	private val scope: CoroutineScope =
		LApplication.instance.scope

	init {
		val firstRunDate: String? = if (!preferences.contains("first_run_date")) {
			val s: String = AppUtils.formatDateTimeWithZone(
				System.currentTimeMillis(),
				null
			)
			preferences.edit()
				.putString("first_run_date", s)
				.apply()
			null
		} else {
			preferences.getString("first_run_date", null)
		}

		firstRunMillis =
			if (firstRunDate == null) {
				null
			} else {
				Calendar
					.getInstance()
					.apply {
						// Indices 0-3, 5-6, 8-9, 11-12, 14-15 and 17-18 are read. A non-digit
						// counts as -1 rather than failing, while a string shorter than 19 chars
						// throws and is rethrown as IllegalArgumentException. Month digits 0 and 3
						// give 0*10+3-1 = 2, Calendar's zero-based third month. MILLISECOND is
						// left at the current time's value.
						try {
							// Digits are read by position: year, month, day, hour, minute, second
							set(
								(firstRunDate[0].digitToIntOrNull() ?: -1) * 1000 +
										(firstRunDate[1].digitToIntOrNull() ?: -1) * 100 +
										(firstRunDate[2].digitToIntOrNull() ?: -1) * 10 +
										(firstRunDate[3].digitToIntOrNull() ?: -1),
								(firstRunDate[5].digitToIntOrNull() ?: -1) * 10 +
										(firstRunDate[6].digitToIntOrNull() ?: -1) - 1,
								(firstRunDate[8].digitToIntOrNull() ?: -1) * 10 +
										(firstRunDate[9].digitToIntOrNull() ?: -1),
								(firstRunDate[11].digitToIntOrNull() ?: -1) * 10 +
										(firstRunDate[12].digitToIntOrNull() ?: -1),
								(firstRunDate[14].digitToIntOrNull() ?: -1) * 10 +
										(firstRunDate[15].digitToIntOrNull() ?: -1),
								(firstRunDate[17].digitToIntOrNull() ?: -1) * 10 +
										(firstRunDate[18].digitToIntOrNull() ?: -1)
							)
						} catch (e: Exception) {
							throw IllegalArgumentException("Cannot parse date: $firstRunDate", e)
						}
					}
					.timeInMillis
			}
	}

	private suspend fun requestBackup() {
		// The snapshot is taken before switching to the IO dispatcher.
		val json: String = LsonUtils.serialize(settings)

		withContext(Dispatchers.IO) {

			try {
				// Concurrent backup coroutines take turns writing, and the finally block releases
				// the lock even when the write throws.
				fileLock.lock(null)
				try {
					AppUtils2.writeText(file, json)
				} finally {
					fileLock.unlock(null)
				}
			} catch (e: IOException) {
				// Only IOException is caught here; other exceptions leave the coroutine.
				ErrorReporter.report(
					LogLevel.FILE_IO_EXCEPTION,
					"Procrastinator",
					"unable to persist: ",
					e
				)
			}
		}
		// Runs after the write attempt whether or not it succeeded.
		LBackupAgent.manager?.dataChanged()
	}

	fun setCount(type: PromptType, count: Int, force: Boolean) {
		val jobs = settings.jobs
		val key: String = type.key
		// Without force an existing value is kept: setCount(t, 5, false) after an earlier 3 leaves
		// 3.
		if (force || !jobs.containsKey(key)) {
			jobs[key] = count
			CoroutineLauncher.launch(scope) { requestBackup() }
		}
	}

	val daysSinceFirstRun: Int
		get() {
			val v: Long? = firstRunMillis
			return if (v != null) {
				((System.currentTimeMillis() - v.toLong()) / 86_400_000).toInt()
			} else {
				0
			}
		}

	/** The due day (days since first run) of [type], null while it has none. */
	fun getCount(type: PromptType): Int? = settings.jobs[type.key] as Int?

	fun clearCount(type: PromptType) {
		val jobs = settings.jobs
		val key: String = type.key
		jobs.remove(key)
		// A backup is launched even when the key was absent.
		CoroutineLauncher.launch(scope) { requestBackup() }
	}

	companion object {
		var instance: PromptTracker? = null

		val cache = ProcrastinatorStore()

		/**
		 * Maps four prompt types to their kinds; the expected size only sizes the builder.
		 */
		val promptKeys: ImmutableMap<PromptType, PromptKind> =
			ImmutableMap.builderWithExpectedSize<PromptType, PromptKind>(10)
				.apply {
					put(PromptType.RATING_PROMPT, PromptKind.RATE_REQUEST)
					put(
						PromptType.DRAWER_DISCOVERY,
						PromptKind.DRAWER
					)
					put(
						PromptType.HOURLY_DISCOVERY,
						PromptKind.HOURLY
					)
					put(
						PromptType.CARDS_DISCOVERY,
						PromptKind.CARDS
					)
				}
				.build()
		val saveQueue = Mutex()
		internal val fileLock = Mutex()
	}
}
