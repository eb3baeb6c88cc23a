/*
 * Runs a background work request once logging and core init finish, choosing its path from the
 * input data. Without the LWUS flag it does one of three things: it runs a dummy workaround and
 * succeeds, it updates widgets under a shared widget mutex, or it fails on unrecognised input.
 * With the flag it rebuilds update arguments from JSON and runs the weather updater under its own
 * mutex.
 */
package pl.bralavia.funnyweather.support

import androidx.work.ListenableWorker.Result
import config.ConfigSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import app.log.Logger2 as Logger
import app.lson.LsonObject
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.b.LException
import settings.DebugFlag
import pl.bralavia.funnyweather.Stats
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.WeatherUpdaterService
import widget.WidgetUpdateJob

class DoWorkCoroutine(private val worker: WeatherUpdaterWorker){
	suspend fun doWork(scope: CoroutineScope): Result {
		val inputData = worker.inputData

		val widgetUpdateUuid = inputData.getString("widget_update_uuid")

		AsyncInitManager.await(ConfigSource.LLOG, ConfigSource.LCORE)

		if (!inputData.getBoolean("WeatherUpdaterWorker_LWUS", false)) {
			if (inputData.getBoolean(WeatherUpdaterWorker.WORKAROUND_WORK_NAME, false)) {
				Logger.info("WeatherUpdaterWorker", "doWork: running dummy work")
				Stats.record("115575872_workaround", "WeatherUpdaterWorker")
				if (Logger.isDebugBuild && DebugFlag.REPORT_DUMMY_WORK_RUN.isEnabled()) {
					Logger.reportException(false, LException("WeatherUpdaterWorker running 115575872_workaround"))
				}
				return Result.success()
			}

			if (widgetUpdateUuid != null) {
				val syncSrc = inputData.getString("widget_sync_src")
				// An unknown or missing source id falls back to WIDGET_UPDATE; for example, src
				// "x" matching no entry's id gives WIDGET_UPDATE.
				val syncSource = syncSrc?.let { src ->
					LocationInfo.entries.firstOrNull { src == it.id }
				} ?: LocationInfo.WIDGET_UPDATE
				// Serializes widget updates that go through this mutex.
				return WeatherUpdaterWorker.widgetUpdaterMutex.withLock {
					WidgetUpdateJob(worker.applicationContext, syncSource).update()
				}
			}

			Logger.reportException(false, IllegalStateException("Unsupported input data: $inputData"))
			return Result.failure()
		}

		// weather update run, configured by serialized arguments
		var serializedArgs: String? = null
		try {
			val serialized = inputData.getString("args") ?: throw JSONException("Null serialized string")
			serializedArgs = serialized
			return WeatherUpdaterWorker.weatherUpdaterMutex.withLock {
				val arguments = Arguments(LsonObject(JSONObject(serialized)))
				WeatherUpdaterService(arguments, scope).runWork()
			}
		} catch (e: JSONException) {
			Logger.reportException(false, LException("Serialized WUS args are invalid: $serializedArgs", e, false))
			return Result.failure()
		}
	}
}
