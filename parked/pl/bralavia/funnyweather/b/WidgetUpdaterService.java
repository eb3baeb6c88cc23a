/*
 * Runs two widget jobs on one shared background Handler thread. An update request redraws the
 * widgets from a cached weather file and may start a weather sync. A send request takes weather
 * from an intent extra, merges it with the cache if it is partial, and redraws and re-caches only
 * data that is complete. LFWidgetWeather holds the current weather plus daily forecasts and can be
 * rebuilt from a Parcel, from serial input or from a JSON reader. On Oreo and later,
 * onStartCommand stores a ServiceState before the intent is handled, and the finally block of
 * onHandleIntent later passes it to ServiceHelper.finishState.
 */
package pl.bralavia.funnyweather.b;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import pl.bralavia.funnyweather.AppContexts;
import pl.bralavia.funnyweather.LastSyncStore;
import pl.bralavia.funnyweather.LocationSlot;
import pl.bralavia.funnyweather.Monetization;
import pl.bralavia.funnyweather.asyncinit.AsyncInitStep;
import pl.bralavia.funnyweather.base.AppUtils;
import pl.bralavia.funnyweather.base.BaseIntentService;
import pl.bralavia.funnyweather.decoding.SerialDecoder;
import pl.bralavia.funnyweather.input.SerialInput;
import pl.bralavia.funnyweather.input.SerialObject;
import pl.bralavia.funnyweather.lfweather.LFWeather;
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily;
import pl.bralavia.funnyweather.log.AppLog;
import pl.bralavia.funnyweather.reporting.AppLogger;
import pl.bralavia.funnyweather.reporting.EventType;
import pl.bralavia.funnyweather.serialization.JsonSerialReader;
import pl.bralavia.funnyweather.serialization.SerialJson;
import pl.bralavia.funnyweather.serialization.SerialSerializable;
import pl.bralavia.funnyweather.serialization.SerialWriter;
import pl.bralavia.funnyweather.startup.AsyncInitializer;
import pl.bralavia.funnyweather.state.ServiceState;
import pl.bralavia.funnyweather.support.DecoderDefaults;
import pl.bralavia.funnyweather.support.ServiceHelper;
import pl.bralavia.funnyweather.tags.SerialConstructorTag;
import pl.bralavia.funnyweather.tokens.SerialTypeTokens;
import pl.bralavia.funnyweather.types.SerialTypes;
import pl.bralavia.funnyweather.weatherproviders.Query;
import pl.bralavia.lserial.CompatibilityException;
import pl.bralavia.lserial.MalformedSerializedDataException;

/**
 * Service that updates the weather widgets.
 */
public final class WidgetUpdaterService extends BaseIntentService {

	/**
	 * Set by startWidgetUpdate and routed by onHandleIntent to updateWidgets.
	 */
	private static final String ACTION_UPDATE_WIDGETS = "pl.bralavia.funnyweather.action.UPDATE_WIDGETS";

	/**
	 * Routed to sendWidgetWeather2, which reads the weather from EXTRA_WEATHER.
	 */
	private static final String ACTION_SEND_WIDGET_WEATHER = "pl.bralavia.funnyweather.action.SEND_WIDGET_WEATHER";

	/**
	 * Carries the SyncSource that updateWidgets switches on.
	 */
	private static final String EXTRA_SOURCE = "pl.bralavia.funnyweather.extra.widget_SyncSource";

	private static final String EXTRA_WEATHER = "pl.bralavia.funnyweather.extra.LFWeather_widget";

	private static final String TAG = "WidgetUpdaterService";

	/**
	 * Weather widget update handler
	 */
	public static final Handler workerHandler;

	static {

		// creating handler
		final HandlerThread thread = new HandlerThread("LFW_WidgetUpdaterService");
		// The thread is started once in the static initializer, so every instance shares this
		// looper through getHandler.
		thread.start();
		workerHandler = new Handler(thread.getLooper());
	}

	/**
	 * Written by onStartCommand and read in the finally block of onHandleIntent, always under the
	 * instance lock. It is only set on Oreo or later and stays null otherwise.
	 */
	public ServiceState pendingRequest;

	public WidgetUpdaterService() {

		redeliver = true;
	}

	/**
	 * Starts this service to update the widgets for the given sync source.
	 * Falls back to a foreground start when a plain start is not allowed.
	 */
	public static void startWidgetUpdate(Context packageContext, WeatherUpdaterService.SyncSource source) {

		final Intent intent = new Intent(packageContext, WidgetUpdaterService.class);
		intent.setAction(ACTION_UPDATE_WIDGETS);
		// The cast picks the Parcelable overload of putExtra, and updateWidgets reads the value
		// back with getParcelableExtra.
		intent.putExtra(EXTRA_SOURCE, (Parcelable) source);

		try {
			packageContext.startService(intent);
		} catch (IllegalStateException e) {

			// Before Oreo the failure is only logged. From Oreo on, the same intent is retried
			// through a foreground start.
			if (!AppUtils.isOreoOrLater()) {
				AppLog.logException(e);
				return;
			}

			AppLog.debug(TAG, "updateWidgets: starting in foreground mode");
			ServiceHelper.startForegroundService(packageContext, intent);
		}
	}

	@Override public void attachBaseContext(Context newBase) {
		super.attachBaseContext(AppContexts.wrap(newBase));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (AppUtils.isOreoOrLater()) {
			// The state is stored before super.onStartCommand queues the intent, so the handling
			// run can find it. A newer start command overwrites it.
			final ServiceState state = ServiceHelper.createState(this, intent, true);
			synchronized (this) {
				pendingRequest = state;
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override public void onHandleIntent(Intent intent) {

		final Thread currentThread = Thread.currentThread();
		currentThread.setName("LFW_WidgetUpdaterService");
		// Runs the core initialization step on this worker thread before the intent is examined.
		AsyncInitializer.runStep(AsyncInitStep.CORE_INIT);

		try {
			if (intent == null) {
				AppLogger.log(EventType.FRAMEWORK_ERROR, TAG, "onHandleIntent: null intent");
				return;
			}

			Monetization.ensureProperState(true);

			if (ACTION_SEND_WIDGET_WEATHER.equals(intent.getAction())) {
				sendWidgetWeather2(intent);

			} else if (ACTION_UPDATE_WIDGETS.equals(intent.getAction())) {
				updateWidgets(intent);
			}

		} finally {
			if (AppUtils.isOreoOrLater()) {
				final ServiceState requestCookie;
				synchronized (this) {
					requestCookie = pendingRequest;
				}

				if (requestCookie != null) {
					// Placed in finally so the state is finished even when handling returns early
					// or throws. The intent may be null here.
					ServiceHelper.finishState(this, intent, requestCookie.stopCode != 21 ? 1 : 2);
				}
			}
		}
	}

	@Override public Handler getHandler() {
		return workerHandler;
	}

	/**
	 * Sends the passed weather to the widgets and caches it when it is complete.
	 * Otherwise merges it into the cached weather, caches the result if it is complete
	 * and updates the widgets with it.
	 */
	public final void sendWidgetWeather2(Intent intent) {

		final LFWidgetWeather widget = intent.getParcelableExtra(EXTRA_WEATHER);
		if (widget == null) {
			AppLogger.log(EventType.BUG, TAG, "sendWidgetWeather: no data");
			return;
		}
		AppLog.debug(TAG, "sendWidgetWeather()");

		// Complete incoming data replaces the cache wholesale and is drawn without reading the
		// file.
		if (widget.current != null && widget.isComplete()) {
			new NewWidgetProvider().updateWithWeather(this, widget);
			cacheWeather(widget);
			AppLog.debug(TAG, "sendWidgetWeather: full & success");

		} else {
			// merging with something shorter
			try {
				// Partial data is merged onto the cached copy. For example, a non-null current
				// with only two dailies replaces the cached current but keeps the cached dailies.
				final LFWidgetWeather fromFile = readCachedWeather();

				LFWidgetWeather.merge(fromFile, widget);

				// merge changes fromFile in place, so this checks the merged result.
				if (fromFile.current != null && fromFile.isComplete()) {
					cacheWeather(fromFile);
					AppLog.debug(TAG, "sendWidgetWeather: deserialize & success");
				} else {
					AppLog.info(TAG, "sendWidgetWeather: not full, not serializing");
				}

				// Same condition as the caching check above.
				if (fromFile.current != null && fromFile.isComplete()) {
					// widgets are updated only with complete data
					new NewWidgetProvider().updateWithWeather(this, fromFile);
				}

			} catch (FileNotFoundException e) {
				// no cached weather yet

			} catch (LException e) {
				// FileNotFoundException is caught first because it is an IOException subtype. With
				// no cache, partial data is dropped without logging.
				AppLogger.logWithThrowable(EventType.BROKEN_DATA,
						TAG, "sendWidgetWeather()", e);

			} catch (IOException e) {
				AppLogger.logWithThrowable(EventType.FILE_IO_EXCEPTION,
						TAG, "sendWidgetWeather()", e);
			}
		}
	}

	public final LFWidgetWeather readCachedWeather() throws IOException, LException {

		// Same file name that cacheWeather writes to.
		final File file = new File(getCacheDir(), "wdgt_srl.txt");
		try {
			return (LFWidgetWeather) SerialDecoder.decode(AppUtils.openFile(file), SerialTypes.WIDGET_TYPE,
					DecoderDefaults.DEFAULT_TAG);

		} catch (LException e) {
			// the cache is unreadable, drop it
			file.delete();
			// Deleting the file first means the next read fails with FileNotFoundException instead
			// of the same decode error.
			throw e;
		}
	}

	public final void updateWidgets(Intent intent) {

		final WeatherUpdaterService.SyncSource src = intent.getParcelableExtra(EXTRA_SOURCE);
		AppLog.debug(TAG, "updateWidgets: " + src);

		if (src == null) {
			AppLogger.log(EventType.BUG, TAG, "updateWidgets: null src");
			// With no source, a sync is still started, as NEW_WIDGET_ON_UPDATE for the current
			// location.
			WeatherUpdaterService.startSync(this, WeatherUpdaterService.SyncSource.NEW_WIDGET_ON_UPDATE,
					LocationSlot.CURRENT_LOCATION);
			return;
		}

		switch (src) {
			case WIDGET_SETTING_CHANGED:
			case NEW_WIDGET_ON_UPDATE: {
				boolean hasData;

				try {
					// Widgets are redrawn from the cache even when it may be stale, before
					// deciding whether to sync.
					new NewWidgetProvider().updateWithWeather(this, readCachedWeather());
					hasData = true;

				} catch (FileNotFoundException e) {
					hasData = false;

				} catch (LException e) {
					hasData = false;
					AppLogger.logWithThrowable(EventType.BROKEN_DATA, TAG, "updateWidget: " + src, e);

				} catch (IOException e) {
					hasData = false;
					AppLogger.logWithThrowable(EventType.FILE_IO_EXCEPTION, TAG, "updateWidget: " + src, e);
				}

				// sync when there is no cached data or when a sync is due
				final LApplication lApp = LApplication.instance;
				// needsAutoSync gets a period that depends on the source and the premium flag, the
				// current time, the default preferences, and the last sync time stored under
				// "new_lastsync_accurate" for a query built from the source. With no cached data
				// the sync starts regardless.
				if (!hasData || WeatherUpdaterService.needsAutoSync(
						lApp, src, WeatherUpdaterService.syncPeriodMinutes(src, lApp.isPremium()),
						System.currentTimeMillis(), lApp.defaultPrefs,
						LastSyncStore.forPrefs(lApp.getSharedPreferences("lastsync", 0),
								"new_lastsync_accurate").lastSyncTime(
								Query.create(
										WeatherUpdaterService.SyncSource.getRequiresCurrent(src),
										WeatherUpdaterService.needsSyncFor(src, lApp)
								)))) {
					AppLog.debug(TAG, "updateWidgets: do sync: "
							+ (hasData ? "time" : "no data"));
					WeatherUpdaterService.startSync(this, src, LocationSlot.CURRENT_LOCATION);
				}

				break;
			}
			default:
				// The logging step is initialized before the unknown source is reported.
				AsyncInitializer.runStep(AsyncInitStep.LLOG);
				AppLogger.log(EventType.BUG, TAG, "updateWidget: unknown src: " + src);
				break;
		}
	}

	public final void cacheWeather(LFWidgetWeather weather) {

		try {
			// Write errors are logged and not rethrown, so callers carry on as if the data were
			// cached.
			AppUtils.writeFile(new File(getCacheDir(), "wdgt_srl.txt"), weather.toLson());

		} catch (IOException e) {
			AppLogger.logWithThrowable(EventType.FILE_IO_EXCEPTION, WidgetUpdaterService.TAG, "serialize()", e);
		}
	}

	public static class LFWidgetWeather implements Parcelable, SerialObject, SerialSerializable {
		public LFWeather current;

		public LFWeatherDaily[] dailies;

		public LFWidgetWeather(LFWeather current, LFWeatherDaily[] dailies) {
			this.current = current;
			this.dailies = dailies;
		}

		public static LFWidgetWeather merge(LFWidgetWeather target, LFWidgetWeather source) {

			// No copy is made: target itself is modified and returned, and a null target throws
			// NullPointerException.
			final LFWidgetWeather merged = Objects.requireNonNull(target);

			if (source.current != null) {
				merged.current = source.current;
			}

			// current is taken whenever it is non-null, but dailies only when the source passes
			// isComplete. A source with three days therefore leaves the target's dailies
			// untouched.
			if (source.isComplete()) {
				merged.dailies = source.dailies;
			}

			return merged;
		}

		@Override public void writeSerialData(SerialWriter writer) {
			writer.put("current", current);
			writer.putArray("dailies", dailies);
		}

		@Override public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(current, flags);
			dest.writeParcelableArray(dailies, flags);
		}

		@Override public int describeContents() {
			return 0;
		}

		public final boolean isComplete() {

			// Needs at least four entries and no null among them. Length 3 gives false, and length
			// 5 with a null at index 2 also gives false.
			if (dailies.length < 4) return false;
			for (LFWeatherDaily forecast : dailies) {
				if (forecast == null) return false;
			}

			return true;
		}

		@Override public void readSerialData(SerialInput in) throws MalformedSerializedDataException {

			// Reads current first, then an int length, then that many daily objects.
			current = in.readObject(new LFWeather());
			// a length of -1 marks a missing array
			final int length = in.readInt();
			LFWeatherDaily[] read;
			if (length == -1) {
				read = null;
			} else {
				// Any negative length other than -1 is rejected as incompatible data.
				if (length < 0) {
					throw new CompatibilityException("Invalid array length");
				}
				read = new LFWeatherDaily[length];
				for (int i = 0; i < length; i++) {
					read[i] = in.readObject(new LFWeatherDaily());
				}
			}
			// A missing array becomes an empty one, so dailies stays non-null and isComplete
			// returns false.
			dailies = read == null ? new LFWeatherDaily[0] : read;
		}

		/**
		 * Version reported to the serialization layer for this layout.
		 */
		@Override public long getSerialVersion() {
			return 1L;
		}

		/**
		 * The empty dailies array keeps isComplete from failing on null and makes it return false.
		 */
		public LFWidgetWeather() {
			dailies = new LFWeatherDaily[0];
		}

		@Override public String getSerialName() {
			return "LFWidgetWeather";
		}

		public static final Parcelable.Creator<LFWidgetWeather> CREATOR = new Parcelable.Creator<LFWidgetWeather>() {

			@Override public LFWidgetWeather createFromParcel(Parcel source) {
				return new LFWidgetWeather(source);
			}

			@Override public LFWidgetWeather[] newArray(int size) {
				return new LFWidgetWeather[size];
			}
		};

		/**
		 * Same empty-array default as the no-argument constructor, for serial construction.
		 */
		public LFWidgetWeather(SerialConstructorTag tag) {
			dailies = new LFWeatherDaily[0];
		}

		private LFWidgetWeather(Parcel in) {
			current = in.readParcelable(LFWeather.class.getClassLoader());
			final Parcelable[] ps = in.readParcelableArray(LFWeatherDaily.class.getClassLoader());
			// The copy with the array class turns the Parcelable[] into a typed LFWeatherDaily[],
			// and a null array becomes empty.
			dailies = ps == null ? new LFWeatherDaily[0]
					: Arrays.copyOf(ps, ps.length, LFWeatherDaily[].class);
		}

		public LFWidgetWeather(JsonSerialReader reader) throws JSONException {
			current = (LFWeather) reader.readObject("current", SerialTypeTokens.WEATHER_TOKEN);
			final LFWeatherDaily[] read = (LFWeatherDaily[]) reader.readArray("dailies",
					SerialTypes.DAILY_ARRAY_TYPE, SerialTypeTokens.DAILY_TOKEN);
			// Unlike readSerialData, a missing dailies value is an error here rather than an empty
			// array.
			if (read == null) {
				throw new JSONException("No/null value for name: dailies");
			}
			dailies = read;
		}

		@Override public String toLson() {
			return SerialJson.toLsonText(this);
		}

		@Override public JSONObject serializeToJsonObject() {
			return SerialJson.toJsonObject(this);
		}
	}

}
