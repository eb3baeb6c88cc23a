package pl.bralavia.funnyweather;

import java.io.File;
import java.io.IOException;

import app.futures.CallbackFuture;
import app.futures.CompletionListener;
import app.futures.support.FutureUtils;
import app.futures.DatabaseRef;
import app.dispatch.LogCleanupTask;
import app.log.Logger2;
import app.lson.LsonObject;
import jsonio.JsonDecoding;
import app.util4.AppUtils;
import app.util4.AppUtils2;
import app.weather.bundle.MutableWeatherRawBundle;
import app.work.MainDispatcherHolder;
import pl.bralavia.funnyweather.support.CleanupTask;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONException;

/**
 * Task with two variants chosen by kind: 0 takes the database path and any other value launches
 * WeatherDataCleaner on the main dispatcher.
 */
public final class WeatherDataCleaner2 implements CleanupTask {

	public static final WeatherDataCleaner2 CLEANUP = new WeatherDataCleaner2(0);

	public static final WeatherDataCleaner2 CLEANUP_ALT = new WeatherDataCleaner2(1);

	public final int kind;

	public WeatherDataCleaner2(int kind) {
		this.kind = kind;
	}

	/**
	 * Deletes loc's weather file if its data is over an hour older than cutoffTime, or if it
	 * cannot be read or parsed. Returns the file size measured before deletion, or 0 when the file
	 * is missing or still fresh.
	 */
	public static final long cleanupStaleWeatherFile(long cutoffTime,
	                                            Location2 loc,
	                                            BaseApplication application) throws JSONException {
		File file = new File(application.getFilesDir(), loc.fileName);
		boolean exists = file.exists();
		if (!exists) {
			return 0L;
		}

		// The size is read first so it can still be returned after the file is gone.
		long spaceToFree = file.length();
		try {
			LsonObject json = JsonDecoding.decode(FilesKt.readText(file, Charsets.UTF_8));
			MutableWeatherRawBundle weatherData = new MutableWeatherRawBundle(json);
			long sunset = weatherData.getSunsetTime();
			long sunrise = weatherData.getSunriseTime();
			long currentTime = weatherData.getCurrentTime();

			// The oldest of the three times decides staleness, so one old field is enough to make
			// the whole file stale.
			long latestAccurateDataTime = Math.min(sunset, Math.min(sunrise, currentTime));
			long age = cutoffTime - latestAccurateDataTime;
			// The limit is 60 * 60_000 = 3,600,000 in the timestamps' unit. Cutoff 10,000,000
			// minus oldest 6,000,000 gives 4,000,000, which is stale; exactly 3,600,000 is kept.
			boolean isStale = age > 60 * 60_000;
			if (!isStale) {
				return 0L;
			}
			file.delete();
			String ageStr = AppUtils.INSTANCE.formatDuration(age, 0L, false);
			Logger2.info("WeatherDataCleaner", "cleanupLsonWeatherFile: deleting stale entry for location: " + loc + "; age: " + ageStr, null);
		} catch (Exception e) {
			// Read failures and JSON errors both delete the file and count as freed space; any
			// other exception propagates and the file is kept.
			if (e instanceof IOException) {
				Logger2.error("WeatherDataCleaner", "cleanupLsonWeatherFile: unable to read file: " + file, e);
			} else {
				if (!(e instanceof JSONException)) {
					throw e;
				}
				Logger2.error("WeatherDataCleaner", "cleanupLsonWeatherFile: invalid file data: " + file, e);
			}
			file.delete();
		}

		return spaceToFree;
	}

	@Override
	public final Object execute(BaseApplication application, Continuation<? super Long> continuation) {
		// Kind 0 posts a LogCleanupTask to the logger handler, then returns the awaited database
		// future through the continuation.
		switch (kind) {
			case 0:
				final DatabaseRef<Long> databaseRef = CallbackFuture.newCompleter(false);

				AppUtils2.INSTANCE.postAndTrack(Logger2.handler, new LogCleanupTask(databaseRef));
				return FutureUtils.INSTANCE.awaitFuture(databaseRef.getTarget(), continuation);

			default:
				return BuildersKt.withContext(MainDispatcherHolder.MAIN,
						new WeatherDataCleaner(application), continuation);
		}
	}
}
