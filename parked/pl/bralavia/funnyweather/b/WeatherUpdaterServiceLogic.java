/*
 * Runs one background weather job described by an Arguments value and reports the outcome through
 * SyncStatus. call() wraps handleWork() in a watchdog. handleWork() does one of three things: it
 * shifts per-slot files and prefs down after a city is removed, it wipes stored weather and then
 * syncs, or it only syncs. A sync resolves a location and asks shouldSyncNow() whether cached data
 * is stale. It then either runs downloadAndSendWeather() or reuses the saved file, and both paths
 * end in publishWeather(). Instance fields carry state between these steps, so one instance serves
 * one call().
 */
package pl.bralavia.funnyweather.b;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;
import androidx.work.ListenableWorker;

import com.google.firebase.perf.metrics.Trace;

import j$.util.StringJoiner;
import j$.util.function.Function;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import pl.bralavia.funnyweather.b.LException;
import pl.bralavia.commons.ParcelableEnum;
import pl.bralavia.commons.lson.LSerialDetectedException;
import pl.bralavia.commons.lson.LsonException;
import pl.bralavia.commons.lson.legacylserial.MalformedSerializedDataException;
import pl.bralavia.funnyweather.Integrity;
import pl.bralavia.funnyweather.InstallInfo;
import pl.bralavia.funnyweather.LocationFetcher;
import pl.bralavia.funnyweather.MapCacheManager;
import pl.bralavia.funnyweather.Monetization;
import pl.bralavia.funnyweather.RemoteConfig;
import pl.bralavia.funnyweather.SelectableLocation;
import pl.bralavia.funnyweather.SyncSource;
import pl.bralavia.funnyweather.WatchDog;
import pl.bralavia.funnyweather.billing.BillingConnection;
import pl.bralavia.funnyweather.broadcast.LocalBroadcasts;
import pl.bralavia.funnyweather.checks.RawChecks;
import pl.bralavia.funnyweather.common.Coded;
import pl.bralavia.funnyweather.common.EnumCreator;
import pl.bralavia.funnyweather.common.EnumParcels;
import pl.bralavia.funnyweather.common.Environment;
import pl.bralavia.funnyweather.common.EnvironmentHandle;
import pl.bralavia.funnyweather.common.Holder;
import pl.bralavia.funnyweather.common.LFuture;
import pl.bralavia.funnyweather.common.RunnableChain;
import pl.bralavia.funnyweather.common.Times;
import pl.bralavia.funnyweather.common.Utils;
import pl.bralavia.funnyweather.converters.Converter;
import pl.bralavia.funnyweather.converters.CurrentConverter;
import pl.bralavia.funnyweather.converters.DailyConverter;
import pl.bralavia.funnyweather.converters.HourlyConverter;
import pl.bralavia.funnyweather.converters.PhraseCache;
import pl.bralavia.funnyweather.converters.TodayConverter;
import pl.bralavia.funnyweather.converters.TomorrowConverter;
import pl.bralavia.funnyweather.core.AccuLocationsLoader;
import pl.bralavia.funnyweather.core.Background;
import pl.bralavia.funnyweather.core.Checks;
import pl.bralavia.funnyweather.core.CurrentWeatherHolder;
import pl.bralavia.funnyweather.core.FileLocks;
import pl.bralavia.funnyweather.core.LastSync;
import pl.bralavia.funnyweather.core.LocationNames;
import pl.bralavia.funnyweather.core.SyncTiming;
import pl.bralavia.funnyweather.core.WatchDogCallback;
import pl.bralavia.funnyweather.failures.FailureType;
import pl.bralavia.funnyweather.filetasks.WeatherFileMove;
import pl.bralavia.funnyweather.helpers.Hashes;
import pl.bralavia.funnyweather.helpers.MapCacheClear;
import pl.bralavia.funnyweather.iab.IABException;
import pl.bralavia.funnyweather.iab.IabHelper;
import pl.bralavia.funnyweather.iab.IabPurchase;
import pl.bralavia.funnyweather.jobs.ActionByIndex;
import pl.bralavia.funnyweather.jobs.BillingClientFactory;
import pl.bralavia.funnyweather.jobs.ErrorCodeByIndex;
import pl.bralavia.funnyweather.jobs.LastLocationPrefsRemoval;
import pl.bralavia.funnyweather.jobs.LocationMismatchReport;
import pl.bralavia.funnyweather.jobs.LocationPrefsShift;
import pl.bralavia.funnyweather.jobs.LsonErrorFactory;
import pl.bralavia.funnyweather.jobs.MapCacheLookup;
import pl.bralavia.funnyweather.jobs.NotificationPoster;
import pl.bralavia.funnyweather.jobs.PrefixFileFilter;
import pl.bralavia.funnyweather.jobs.StationLocationsLoader;
import pl.bralavia.funnyweather.jobs.WeatherFileDeletion;
import pl.bralavia.funnyweather.json.LsonJson;
import pl.bralavia.funnyweather.legacy.SerialIn;
import pl.bralavia.funnyweather.lfweather.LFWeather;
import pl.bralavia.funnyweather.lfweather.LFWeatherCurrent;
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily;
import pl.bralavia.funnyweather.lfweather.LFWeatherHourly;
import pl.bralavia.funnyweather.logging.ConsoleOutput;
import logging.LogLevel;
import pl.bralavia.funnyweather.logging.Logger;
import pl.bralavia.funnyweather.merge.FillRequest;
import pl.bralavia.funnyweather.merge.WeatherMerger;
import pl.bralavia.funnyweather.merge.WeatherSnapshot;
import pl.bralavia.funnyweather.miscdata.LLocation;
import pl.bralavia.funnyweather.notifcompat.ActionApi24;
import pl.bralavia.funnyweather.notifcompat.ActionApi31;
import pl.bralavia.funnyweather.notifcompat.LongTextStyle;
import pl.bralavia.funnyweather.notifcompat.NotificationAction;
import pl.bralavia.funnyweather.notifcompat.NotificationBuilder;
import pl.bralavia.funnyweather.notifcompat.RemoteInputSpec;
import pl.bralavia.funnyweather.notifcompat.TaskStack;
import pl.bralavia.funnyweather.notifications.EveningNotification;
import pl.bralavia.funnyweather.notifications.MorningNotification;
import pl.bralavia.funnyweather.notifications.NotificationContent;
import pl.bralavia.funnyweather.platform.Alarms;
import pl.bralavia.funnyweather.platform.Analytics;
import pl.bralavia.funnyweather.platform.BaseContext;
import pl.bralavia.funnyweather.platform.NotificationChannels;
import pl.bralavia.funnyweather.platform.Permissions;
import pl.bralavia.funnyweather.platform.Signals;
import pl.bralavia.funnyweather.platform.SystemUtils;
import pl.bralavia.funnyweather.platform.TraceSection;
import pl.bralavia.funnyweather.prefs.PrefUtils;
import pl.bralavia.funnyweather.prefstasks.EditorsCommit;
import pl.bralavia.funnyweather.purchases.ProductInfo;
import pl.bralavia.funnyweather.purchases.PurchaseState;
import pl.bralavia.funnyweather.release.R;
import pl.bralavia.funnyweather.serial.Lson;
import pl.bralavia.funnyweather.serial.LsonObject;
import pl.bralavia.funnyweather.serial.LsonSerializable;
import pl.bralavia.funnyweather.serial.LsonWriter;
import pl.bralavia.funnyweather.serial.SerialEnum;
import pl.bralavia.funnyweather.settings.BoolSetting;
import pl.bralavia.funnyweather.settings.IntSetting;
import pl.bralavia.funnyweather.startup.Component;
import pl.bralavia.funnyweather.startup.Startup;
import pl.bralavia.funnyweather.stations.StationLocations;
import pl.bralavia.funnyweather.status.SyncStatus;
import pl.bralavia.funnyweather.support.FailureLog;
import pl.bralavia.funnyweather.support.LegacySerial;
import pl.bralavia.funnyweather.sync.IabSyncTask;
import pl.bralavia.funnyweather.textmanagers.TextManagers;
import pl.bralavia.funnyweather.tuples.KeyValue;
import pl.bralavia.funnyweather.utils.Downloader;
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw;
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw;
import pl.bralavia.funnyweather.weatherdata.TimeType;
import pl.bralavia.funnyweather.weatherdata.WeatherData;
import pl.bralavia.funnyweather.weatherproviders.AccuLocationStore;
import pl.bralavia.funnyweather.weatherproviders.Provider;
import pl.bralavia.funnyweather.weatherproviders.Query;
import pl.bralavia.funnyweather.weatherproviders.WeatherException;

public final class WeatherUpdaterServiceLogic implements Callable<ListenableWorker.Result> {
	
	/**
	 * Six hours in minutes (360). shouldSyncNow() uses it as the lower bound of the interval when
	 * it decides whether forecast data is still fresh.
	 */
	public static final int SYNC_INTERVAL_MINUTES = (int) TimeUnit.HOURS.toMinutes(6L);
	/**
	 * Elapsed-realtime mark of the last throttled background refresh, shared by every instance in
	 * the process. The -64 ms start gives the first check a gap of elapsedRealtime() + 64 ms. The
	 * 64-second throttle can therefore trip on a first refresh only if it comes within about 64 s
	 * of boot.
	 */
	public static long lastBkgRefreshElapsed = -64L;
	
	/**
	 * Starts at 0. publishWeather() turns 3 into -1 and may turn 0 into -1. shouldSyncNow() adds a
	 * random gate while it is 0. The value is also passed into every converter when texts are
	 * built.
	 */
	private int refreshState;
	public LFuture<LLocation> locationFuture;
	/**
	 * Set by whichever step fails: download, location lookup, file parse or a bad query.
	 * publishWeather() sends it with the status, and when no weather arrives with it still null,
	 * it is replaced by OTHER.
	 */
	public ErrorCode errorCode;
	/**
	 * Saved weather file for the selected slot, assigned in handleWork() before shouldSyncNow()
	 * and the serial-loading steps read it.
	 */
	public File weatherFile;
	/**
	 * Wall-clock start of this sync, taken once in handleWork(). It is passed to every SyncTiming
	 * check and to the provider download.
	 */
	public long syncStartMillis;
	public int syncIntervalMinutes;
	public LLocation currentLocation;
	public Query query;
	public boolean premium;
	/**
	 * True once a status (weather, error or empty) has been published for this job. The finally
	 * block in call() uses it to drop the pending uid when nothing was published.
	 */
	public boolean resultSent;
	/**
	 * Set only after a provider download returns without a DownloadException. It gates writing
	 * last-sync state and marks the current-weather conversion as fresh.
	 */
	public boolean downloaded;
	/**
	 * syncStartMillis minus three days (259200000 ms). It is compared with firstRunDateMillis both
	 * in publishWeather() and at the end of downloadAndSendWeather().
	 */
	public long oldDataCutoffMillis;
	/**
	 * Parsed from the first_run_date pref in downloadAndSendWeather(). While it is 0, the
	 * comparisons against oldDataCutoffMillis are skipped.
	 */
	public long firstRunDateMillis;
	/**
	 * Per-kind last-sync times for this location. handleWork() loads them from lastSyncPrefs under
	 * lastSyncKey, and they are written back by persistWeatherState() or after a connection
	 * timeout.
	 */
	public LastSync weatherCache;
	/**
	 * Result handed back from call(). It stays Success unless a step replaces it with Failure or
	 * Retry.
	 */
	public ListenableWorker.Result workResult = new ListenableWorker.Result.Success();
	public final Context context;
	public final Arguments arguments;
	public final LApplication application;
	public final SharedPreferences defaultPrefs;
	public final SharedPreferences lastSyncPrefs;
	public final SharedPreferences noPersistPrefs;
	public final String lastSyncKey;
	public final SyncStatus statusReporter;
	
	/**
	 * Reads the preferences and the status reporter once up front. arguments.location must be
	 * non-null because its last-sync key is taken here.
	 */
	public WeatherUpdaterServiceLogic(final Context context, final Arguments arguments) {
		this.context = context;
		this.arguments = arguments;
		application = LApplication.instance;
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(application);
		lastSyncPrefs = context.getSharedPreferences("lastsync", Context.MODE_PRIVATE);
		noPersistPrefs = context.getSharedPreferences("nopersist", Context.MODE_PRIVATE);
		lastSyncKey = arguments.location.mLastSyncPrefKey;
		statusReporter = SyncStatus.of(context);
	}
	
	/**
	 * Refreshes the stored purchase state from the billing connection. On a morning wake-up it
	 * first consumes every purchase it finds. It always finishes with the background monetization
	 * check, unless the connection is unavailable.
	 */
	public static void syncBillingState(final LApplication application, final boolean morningWakeUp) {
		Startup.ensure(Component.LBLLNG);
		final BillingConnection billing = (BillingConnection) Holder.obtain(LApplication.billing,
				new BillingClientFactory(application));
		// A null connection returns before purchases are read and before the Monetization call at
		// the end.
		if (billing == null) {
			FailureLog.report(FailureType.LBLLNG_SOFTFAIL, "WeatherUpdaterService", "onHandleIntentImpl: bllng not ready", null);
			return;
		}
		try {
			final ArrayList<IabPurchase> purchases = IabHelper.queryPurchases(billing);
			// Consuming happens before the state map is built, but the map still uses the purchase
			// list queried earlier.
			if (morningWakeUp) {
				Logger.warn("WeatherUpdaterService", "onHandleIntentImpl: Consuming perpetual!");
				for (final IabPurchase iabPurchase : purchases) {
					IabHelper.consume(billing, iabPurchase.product);
				}
			}
			final SharedPreferences.Editor edit = application.purchasePrefs.edit();
			final HashMap hashMap = new HashMap<>(1);
			// Only purchases that have a product, a token and a state are recorded, keyed by
			// product id. A second purchase with the same id overwrites the first.
			for (final IabPurchase iabPurchase2 : purchases) {
				final ProductInfo product = iabPurchase2.product;
				if (product != null && iabPurchase2.token != null) {
					final PurchaseState state = iabPurchase2.state;
					if (state != null) {
						hashMap.put(product.productId, state);
					}
				}
			}
			IabHelper.savePurchases(edit, hashMap);
			application.onPurchasesChanged();
		} catch (IABException ex) {
			// The billing error is logged only when both the given application and the singleton
			// have IAB logging enabled. Either way, execution continues to the Monetization check.
			if (application.iabLogging && LApplication.instance.iabLogging) {
				ex.log("WeatherUpdaterService");
			}
		}
		Monetization.ensureProperStateBackgroundOnly(false);
	}
	
	public static void requestSettingsSync(final BaseContext baseContext) {
		// A null context falls back to the application singleton. Settings changes always resync
		// the current-location slot.
		requestSync(baseContext == null ? LApplication.instance : baseContext, SyncSource.SETTINGS_CHANGED, SelectableLocation.CURRENT_LOCATION);
	}
	
	@SuppressLint("NewApi")
	public static void requestSync(final Context context, final SyncSource syncSource, final SelectableLocation selectableLocation) {
		enqueueSync(context, new Arguments(Action.SYNC, syncSource, selectableLocation));
	}
	
	public static void enqueueSync(final Context context, final Arguments arguments) {
		// With the alternative method on, the work goes to a broadcast receiver instead of a
		// one-time worker. The two paths never both run for one request.
		if (BoolSetting.ALTERNATIVE_SYNCING_METHOD.getValue(context)) {
			context.sendBroadcast(WeatherUpdaterReceiver.createIntent(context, arguments));
			return;
		}
		WeatherUpdaterWorker.requestOneTimeSync(context, arguments);
	}
	
	/**
	 * Turns a weather snapshot into display objects and publishes them. A null snapshot publishes
	 * only the error code. fallbackLocation provides the place name for texts and the reference
	 * point for the mismatch check. For the current-location slot it also refreshes widgets, and
	 * for periodic-notification syncs it may post the morning or evening notification.
	 */
	public final void publishWeather(final WeatherSnapshot snapshot, LLocation fallbackLocation, final TextManagers.Session session) {
		if (fallbackLocation == null) {
			fallbackLocation = this.createFallbackLocation();
		}
		// Error path: the code is logged to analytics even while still null, then defaulted to
		// OTHER so the status always carries a code. resultSent is set so call() does not treat
		// the job as silent.
		if (snapshot == null) {
			final Coded code = this.errorCode;
			Analytics.logEvent(Analytics.bundleOf(Utils.toEventName(code == null ? "null" : code.getCode())), "error_code");
			if (this.errorCode == null) {
				Logger.reportException(new NullPointerException("Null error code"));
				this.errorCode = ErrorCode.OTHER;
			}
			FailureLog.report(FailureType.WEATHER_DOWNLOAD_FAIL, "WeatherUpdaterService", "setNSendWeather: no weather; error code: " + this.errorCode, null);
			this.statusReporter.publish(null, null, null, this.errorCode, this.arguments.source, this.arguments.location, this.arguments.uid);
			this.resultSent = true;
			return;
		}
		if (this.refreshState == 3) {
			this.refreshState = -1;
		}
		final ImmutableWeatherRaw current = snapshot.current;
		// Runs only when both the weather and the requested place have coordinates. A distance
		// over 65536, in distanceTo's units, is reported on a background thread, naming the first
		// provider of the current data. Publishing goes on regardless.
		if (current != null && !fallbackLocation.hasNoCoordinates()) {
			final LLocation weatherLocation = new LLocation(current.latitude, current.longitude, current.time);
			final float distance = weatherLocation.distanceTo(fallbackLocation);
			if (distance > 65536.0F) {
				final Provider provider = (Provider) current.providers.get(0);
				final LLocation requestedLocation = new LLocation(fallbackLocation);
				Background.execute(new LocationMismatchReport(weatherLocation, requestedLocation, distance, provider), "WeatherUpdaterService@location_mismatch");
			}
		}
		final List<ImmutableWeatherRaw> hourlyRaws = snapshot.hourlies;
		// Widgets are cleared only when the feature is locked, the request came from the
		// background, and current data is missing, invalid or stale. All three must hold.
		final boolean clearWidgets = this.application.isFeatureLocked() && this.arguments.source.isBackgroundRequest()
				&& (current == null || RawChecks.isInvalid(current) || RawChecks.isStale(current));
		ImmutableWeatherRaw currentRaw = current;
		// Skipped when widgets are being cleared. If no hourly entry is both valid and complete,
		// currentRaw keeps the original current value. It becomes null only when current itself
		// was null.
		if (!clearWidgets && (current == null || RawChecks.isInvalid(current) || !RawChecks.isComplete(current))) {
			Logger.info("WeatherUpdaterService", "setNSendWeather: using hourly as current (current: " + (current == null ? "null" : (RawChecks.isInvalid(current) ? " invalid" : Times.formatTime(current.time, null))));
			// The first usable hourly entry stands in for the current weather
			for (final ImmutableWeatherRaw hourlyRaw : hourlyRaws) {
				if (!RawChecks.isInvalid(hourlyRaw) && RawChecks.isComplete(hourlyRaw)) {
					currentRaw = hourlyRaw;
					break;
				}
			}
		}
		LFWeatherCurrent buildCurrent;
		ArrayList<LFWeatherHourly> buildHourlies;
		ArrayList<LFWeatherDaily> buildDailies;
		// Texts are built under the TextManagers class lock, and the current conversion also under
		// this class's lock. Concurrent jobs building texts are therefore serialized.
		synchronized (TextManagers.class) {
			if (this.refreshState == 0) {
				final Random random = new Random();
				// While refreshState is 0, it becomes -1 when the first-run date is known and not
				// before the cutoff. Otherwise it becomes -1 with probability 3 in 10, because
				// nextInt(10) yields 0–9 and only 0, 1 and 2 pass.
				if (this.firstRunDateMillis != 0L && this.oldDataCutoffMillis != 0L && this.firstRunDateMillis >= this.oldDataCutoffMillis || random.nextInt(10) < 3) {
					this.refreshState = -1;
				}
			}
			// Hourlies are built first because the current converter takes the built list as
			// input.
			buildHourlies = this.buildHourlies(fallbackLocation.name, session, hourlyRaws);
			String locationName;
			if (!TextUtils.isEmpty(fallbackLocation.name)) {
				locationName = fallbackLocation.name;
			} else {
				// With no stored name, the name is resolved into fallbackLocation in place and
				// then read back. It can still be empty if resolution finds nothing.
				LocationNames.resolve(fallbackLocation, false);
				locationName = fallbackLocation.name;
			}
			if (currentRaw == null) {
				buildCurrent = null;
			} else {
				synchronized (WeatherUpdaterServiceLogic.class) {
					final int state = this.refreshState;
					final PhraseCache phrases = TextManagers.CURRENT_TEXTS;
					final Converter converter = new CurrentConverter(currentRaw, state, locationName, phrases, session, buildHourlies);
					// fresh is true only when this job actually downloaded data, not when it
					// replayed the saved file.
					converter.fresh = this.downloaded;
					buildCurrent = (LFWeatherCurrent) converter.convert();
				}
			}
			buildDailies = this.buildDailies(fallbackLocation.name, session, snapshot.dailies);
		}
		// An incomplete snapshot without any error code is logged but still published as is.
		if (this.errorCode == null && !WeatherMerger.isComplete(snapshot, this.query)) {
			FailureLog.report(FailureType.WEATHER_EXCEPTION, "WeatherUpdaterService", "setNSendWeather: incomplete weather, but no explicit error", null);
		}
		this.statusReporter.publish(buildCurrent, buildHourlies, buildDailies, this.errorCode, this.arguments.source, this.arguments.location, this.arguments.uid);
		this.resultSent = true;
		if (this.arguments.location == SelectableLocation.CURRENT_LOCATION) {
			// Widgets get at most the first four days. For example, 10 dailies give indices 0–3, 2
			// dailies give both, and an empty list gives null.
			final List<LFWeatherDaily> list = buildDailies.size() != 0 ? buildDailies.subList(0, Math.min(4, buildDailies.size())) : null;
			// Clearing wins over updating. When buildCurrent is null and no clearing is due,
			// widgets and the holder keep their previous contents.
			if (clearWidgets) {
				WidgetUpdaterLogic.update(this.context, null);
				CurrentWeatherHolder.getInstance().setCurrent(null);
			} else if (buildCurrent != null) {
				WidgetUpdaterLogic.update(this.context, new WidgetUpdaterLogic.LFWidgetWeather(buildCurrent, list));
				CurrentWeatherHolder.getInstance().setCurrent(buildCurrent);
			}
		}
		// Notification path, reached only for PERIODIC_NOTIFICATION syncs after the status has
		// already been published.
		if (this.arguments.source == SyncSource.PERIODIC_NOTIFICATION) {
			// Both hourly and daily lists must be non-empty, or the branch at the bottom logs
			// which of them is missing.
			if (buildHourlies.size() != 0 && buildDailies.size() != 0) {
				if (!this.application.isPremium()) {
					FailureLog.report(FailureType.BUG, "WeatherUpdaterService", "prepareAndSendPeriodicNotification: aborting, not LPR", null);
				} else if (defaultPrefs.getBoolean("notifFail", false)) {
					FailureLog.report(FailureType.FRAMEWORK_ERROR, "WeatherUpdaterService", "prepareAndSendNotification: disabled due to a system bug", null);
				} else {
					final Calendar instance = Calendar.getInstance();
					final Calendar instance2 = Calendar.getInstance();
					// Compares the year (field 1) and the day of year (field 6) of the last post
					// for this time of day with now. A notification already shown on the same
					// calendar day ends the method, except in debug builds, which post again.
					instance2.setTimeInMillis(this.noPersistPrefs.getLong(this.arguments.morning ? "last_notif_morning" : "last_notif_evening", 0L));
					if (instance2.get(1) == instance.get(1) && instance2.get(6) == instance.get(6)) {
						FailureLog.report(FailureType.NOTIFICATION_OVERLOAD, "WeatherUpdaterService", "prepareAndSendNotification: " + (this.arguments.morning ? "morning" : "evening") + " notification shown today! Last time: " + Times.formatDate(instance2.getTimeInMillis()), null);
						if (!Logger.isDebug()) {
							return;
						}
					}
					NotificationContent weatherDay;
					boolean tomorrow;
					// Morning uses today's daily entry, which may be null, plus hourlies and
					// current. Evening needs tomorrow, so it requires at least two dailies and a
					// non-null entry at index 1.
					if (this.arguments.morning) {
						final LFWeatherDaily lfWeatherDaily = buildDailies.size() > 0 ? buildDailies.get(0) : null;
						weatherDay = new MorningNotification(this.context, buildHourlies, lfWeatherDaily, buildCurrent);
						tomorrow = false;
					} else {
						if (buildDailies.size() < 2) {
							FailureLog.report(FailureType.FAIL, "WeatherUpdaterService", "prepareAndSendNotification: no weather for tomorrow", null);
							return;
						}
						final LFWeatherDaily lfWeatherDaily2 = buildDailies.get(1);
						if (lfWeatherDaily2 == null) {
							FailureLog.report(FailureType.BUG, "WeatherUpdaterService", "prepareAndSendNotification: tomorrow null", null);
							return;
						}
						weatherDay = new EveningNotification(this.context, lfWeatherDaily2);
						tomorrow = true;
					}
					NotificationContent.Parts parts;
					try {
						// A build failure ends the method quietly after logging, with no status
						// change, since the weather was already published.
						parts = weatherDay.build();
					} catch (LException ex) {
						FailureLog.report(FailureType.FAIL, "WeatherUpdaterService", "prepareAndSendNotification: failed!", ex);
						return;
					}
					final String timeOfDay = this.arguments.morning ? "morning" : "evening";
					// A title and a non-zero icon resource are both required. Without them nothing
					// is posted and the content object is logged.
					if (parts.title != null && parts.icon != 0) {
						final NotificationBuilder builder = new NotificationBuilder(this.context, "main");
						builder.priority = 1;
						builder.defaults = -1;
						builder.visibility = 1;
						builder.contentTitle = NotificationBuilder.limitLength(parts.title);
						builder.largeIcon = parts.largeIcon;
						builder.setAutoCancel(true);
						builder.contentText = NotificationBuilder.limitLength(parts.text);
						final ArrayList<NotificationAction> actions = new ArrayList<>();
						final ArrayList<Notification> pages = new ArrayList<>();
						final Bundle extras = new Bundle();
						if (!actions.isEmpty()) {
							final int size = actions.size();
							final ArrayList<Notification.Action> builtActions = new ArrayList<>(size);
							for (final NotificationAction action : actions) {
								final int sdkInt = Build.VERSION.SDK_INT;
								final IconCompat compat = action.getIcon();
								final Icon icon = compat == null ? null : IconCompat.d.Ÿ(compat, null);
								final CharSequence title = action.title;
								final PendingIntent actionIntent = action.actionIntent;
								final Notification.Action.Builder actionBuilder = new Notification.Action.Builder(icon, title, actionIntent);
								Bundle bundle;
								if (action.extras != null) {
									final Bundle actionExtras = action.extras;
									bundle = new Bundle(actionExtras);
								} else {
									bundle = new Bundle();
								}
								bundle.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies);
								if (sdkInt >= 24) {
									ActionApi24.setAllowGeneratedReplies(actionBuilder, action.allowGeneratedReplies);
								}
								if (sdkInt >= 31) {
									ActionApi31.setAuthenticationRequired(actionBuilder, action.authenticationRequired);
								}
								actionBuilder.addExtras(bundle);
								final RemoteInputSpec[] remoteInputs = action.remoteInputs;
								if (remoteInputs != null) {
									final RemoteInput[] inputs = new RemoteInput[remoteInputs.length];
									if (remoteInputs.length > 0) {
										final RemoteInputSpec firstInput = remoteInputs[0];
										throw null;
									}
									for (final RemoteInput input : inputs) {
										actionBuilder.addRemoteInput(input);
									}
								}
								builtActions.add(actionBuilder.build());
							}
							extras.putParcelableArrayList("actions", builtActions);
						}
						if (!pages.isEmpty()) {
							extras.putParcelableArray("pages", (Parcelable[]) pages.toArray(new Notification[pages.size()]));
						}
						if (builder.extras == null) {
							builder.extras = new Bundle();
						}
						// Wearable extras are attached under their own key, created on the builder
						// first if it had none.
						builder.extras.putBundle("android.wearable.EXTENSIONS", extras);
						final LongTextStyle style = new LongTextStyle();
						style.text = NotificationBuilder.limitLength(parts.text);
						builder.setStyle(style);
						// A non-empty sound URI stored for this time of day is set as the sound,
						// and defaults drop from -1 to 0.
						final String string = defaultPrefs.getString(this.arguments.morning ? "morning_notif_sound" : "evening_notif_sound", null);
						if (!TextUtils.isEmpty(string)) {
							builder.setSound(Uri.parse(string));
							builder.defaults = 0;
						}
						final int iconRes = parts.icon;
						builder.notification.icon = iconRes;
						final TaskStack taskStack = new TaskStack(this.context);
						taskStack.addAll(parts.intents);
						int notificationId;
						// For the evening (tomorrow) notification, the first intent in the stack
						// gets the week-page extra. A null first intent is reported and nothing is
						// posted.
						if (tomorrow) {
							final Intent intent = taskStack.intents.get(0);
							if (intent == null) {
								Logger.reportException(new IllegalStateException("No intent"));
								return;
							}
							notificationId = 1;
							intent.putExtra("pl.bralavia.funnyweather.extra.PAGE_WEEK", true);
						} else {
							notificationId = 1;
						}
						builder.contentIntent = taskStack.createPendingIntent(0);
						final NotificationManager notificationManager = (NotificationManager) this.context.getSystemService("notification");
						if (notificationManager == null) {
							FailureLog.report(FailureType.FRAMEWORK_ERROR, "WeatherUpdaterService", "prepareAndSendNotification: null NotificationManager", new NullPointerException("getSystemService(Context.NOTIFICATION_SERVICE)"));
						} else {
							// Morning posts use id 1 and evening posts use id 2, so each replaces
							// only an earlier notification of its own kind.
							if (!this.arguments.morning) {
								notificationId = 2;
							}
							// The shown-today timestamp is written only when posting reports
							// success, so a failed post does not block another attempt the same
							// day.
							if (SystemUtils.notifySafely(builder.build(), notificationId, new NotificationPoster(notificationManager, notificationId, builder))) {
								this.noPersistPrefs.edit().putLong(this.arguments.morning ? "last_notif_morning" : "last_notif_evening", System.currentTimeMillis()).apply();
								Logger.info("WeatherUpdaterService", "prepareAndSendNotification: sent " + timeOfDay);
								final boolean morning = this.arguments.morning;
								Analytics.logEvent(null, Utils.toEventName("notif_shown" + (morning ? "morning" : "evening")));
							}
						}
					} else {
						FailureLog.report(FailureType.BUG, "WeatherUpdaterService", "prepareAndSendNotification: nWeather invalid once more: " + weatherDay, null);
					}
				}
			} else {
				String string2;
				// Names the missing list(s) for the failure log. For example, 5 hourlies and 0
				// dailies give "dailies".
				if (buildHourlies.size() == 0 && buildDailies.size() == 0) {
					string2 = "hourlies & dailies";
				} else if (buildHourlies.size() == 0) {
					string2 = "hourlies";
				} else {
					string2 = "dailies";
				}
				FailureLog.report(FailureType.FAIL, "WeatherUpdaterService", "setNSendWeather: no " + string2, null);
			}
		}
	}
	
	/**
	 * Converts stored weather data to a snapshot and publishes it inside a trace section named
	 * after the publish step.
	 */
	public final void publishWeatherData(final WeatherData weatherData, final LLocation location, final TextManagers.Session session) {
		final TraceSection setNSendWeather = new TraceSection("WeatherUpdaterService", "setNSendWeather");
		this.publishWeather(WeatherData.toSnapshot(weatherData), location, session);
		setNSendWeather.stop();
	}
	
	@Override
	public final ListenableWorker.Result call() {
		Startup.ensure(Component.LLOG);
		// A watchdog on the current looper watches the job. It is stopped in finally by setting
		// finished and interrupting it, whatever the outcome.
		final WatchDog watchDog = new WatchDog(Looper.myLooper(), 131072);
		final WatchDogCallback callback = new WatchDogCallback();
		final AtomicInteger instances = WatchDog.INSTANCES;
		final char separator = Utils.SEPARATOR;
		watchDog.callback = callback;
		watchDog.start();
		try {
			this.handleWork();
			return this.workResult;
		} catch (RuntimeException ex) {
			if (this.downloaded) {
				this.persistWeatherState();
			}
			this.statusReporter.publish(null, null, null, ErrorCode.BUG, this.arguments.source, this.arguments.location, this.arguments.uid);
			this.resultSent = true;
			Logger.reportException(ex);
			return new ListenableWorker.Result.Failure();
		} finally {
			// When no status was published, the request uid is removed from the pending set, so
			// observers are not left waiting for this job.
			if (!this.resultSent) {
				final String uid = this.arguments.uid;
				if (uid != null) {
					this.statusReporter.pending.remove(uid);
				}
				this.resultSent = true;
			}
			watchDog.finished = true;
			watchDog.interrupt();
		}
	}
	
	/**
	 * Fetches weather from one provider for a location and query. It returns null after storing an
	 * error code for an empty query, a missing connection or a DownloadException. A
	 * WeatherException propagates to the caller. On success it logs analytics and sets downloaded.
	 */
	public final WeatherData downloadWeather(final Provider.Info providerInfo, final LLocation location, final Query requestQuery) throws WeatherException {
		if (requestQuery.isEmpty()) {
			Logger.reportException(new IllegalArgumentException("Empty query: " + requestQuery));
			this.errorCode = ErrorCode.BUG;
			return null;
		}
		if (!SystemUtils.isConnected(this.context)) {
			FailureLog.report(FailureType.NET_IO_EXCEPTION, "WeatherUpdaterService", "downloadNewWeather: disconnected", null);
			this.errorCode = ErrorCode.NOT_CONNECTED;
			return null;
		}
		// A non-premium background request is only reported here. The download still goes ahead.
		if (this.arguments.source.isBackgroundRequest() && !this.application.isPremium()) {
			Logger.reportException(new IllegalStateException("Source invalid for NLPR. Source: " + this.arguments.source));
		}
		final Provider provider = providerInfo.provider;
		Logger.info("WeatherUpdaterService", "Downloading weather data from " + provider + " with query: " + requestQuery + " #info: " + providerInfo);
		// A periodic notification that reaches a download without a presync is logged and
		// staggered before contacting the provider.
		if (this.arguments.source == SyncSource.PERIODIC_NOTIFICATION) {
			FailureLog.report(FailureType.PERIODIC_NOTIF_NO_PRESYNC, "WeatherUpdaterService", "downloadNewWeather: downloading from periodic notification", null);
			// Random delay of up to 8192 ms
			SystemClock.sleep((long) (Math.random() * 8.0 * 1024.0));
		}
		// Label passed to the client and to analytics. Periodic notifications append " morning" or
		// " evening".
		String s = this.arguments.source.toString();
		if (this.arguments.source == SyncSource.PERIODIC_NOTIFICATION) {
			s = new StringBuilder().append(s).append(' ').append(this.arguments.morning ? "morning" : "evening").toString();
		}
		WeatherData weatherData;
		try {
			// A copy of the query is handed to the client, so changes it makes do not reach
			// requestQuery.
			weatherData = provider.getClient(this.context, this.arguments.location).download(location, new Query(requestQuery), this.syncStartMillis, s);
		} catch (Downloader.DownloadException ex) {
			final int httpResponse = ex.getHttpResponse();
			// After a connection timeout, the query is marked synced and saved right away. This
			// holds back an immediate repeat by timing checks, and then the job sleeps 8192 ms
			// before classifying the error.
			if (TextUtils.equals("Connection timeout!", ex.getMessage())) {
				final SharedPreferences.Editor editor = this.lastSyncPrefs.edit();
				final LastSync lastSync = this.weatherCache;
				lastSync.markSynced(this.query);
				editor.putString(this.lastSyncKey, Lson.write(lastSync)).apply();
				final long lastSyncTime = this.weatherCache.timestamp;
				SystemClock.sleep(8192L);
			}
			ErrorCode code;
			Downloader.DownloadException reported;
			// Classification: offline gives NOT_CONNECTED with no exception attached, HTTP 403
			// gives API_KEY_INVALID, and any other response, including unknown codes, gives
			// SERVER_DOWN. SERVER_DOWN also logs analytics and, behind a remote flag, a non-fatal.
			if (!SystemUtils.isOnline(this.context)) {
				code = ErrorCode.NOT_CONNECTED;
				reported = null;
			} else {
				if (httpResponse == 403) {
					code = ErrorCode.API_KEY_INVALID;
				} else {
					code = ErrorCode.SERVER_DOWN;
					Analytics.logSimple("weather_srv_fail", provider.mCodeName);
					if (RemoteConfig.Flag.REPORT_SRV_DOWN.get()) {
						Logger.reportNonFatal(ex);
					}
				}
				reported = ex;
			}
			FailureLog.report(FailureType.WEATHER_DOWNLOAD_FAIL, "WeatherUpdaterService", "downloadNewWeather: Cannot download weather data from provider: " + provider + ", errorCode: " + code + ", rsp: " + httpResponse, reported);
			if (code == ErrorCode.API_KEY_INVALID) {
				Logger.reportException(new LRuntimeException("APIK invalid", reported));
			}
			this.errorCode = code;
			return null;
		}
		final Provider[] providers = {provider};
		final Bundle bundle = new Bundle(2);
		bundle.putString("sync_source", Utils.toEventName(s));
		bundle.putString("provider_real", Provider.getCodeNames(providers));
		Analytics.logEvent(bundle, "weather_sync");
		this.downloaded = true;
		Logger.info("WeatherUpdaterService", "downloadNewWeather: downloaded");
		return weatherData;
	}
	
	/**
	 * Reads and parses the saved weather file. It returns null when the file is absent, empty,
	 * unreadable or unparsable. An empty or unreadable file also sets errorCode to OTHER. An
	 * unparsable file is deleted so later runs do not parse it again.
	 */
	public final WeatherData loadSerializedWeather(final File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		String serialized;
		synchronized (FileLocks.LOCK) {
			// Existence is checked again under the file lock, because another thread may delete
			// the file between the first check and the read.
			if (!file.exists()) {
				Logger.warn("WeatherUpdaterService", "File doesn't exist: " + file);
				serialized = null;
			} else {
				try {
					serialized = Utils.readFile(file);
				} catch (IOException ex) {
					FailureLog.report(FailureType.FILE_IO_EXCEPTION, "WeatherUpdaterService", "deserializeWeather: read file", ex);
					serialized = null;
				}
			}
		}
		if (serialized == null || serialized.isEmpty()) {
			this.errorCode = ErrorCode.OTHER;
			return null;
		}
		try {
			WeatherData weatherData;
			try {
				final LsonObject lson = LsonJson.parse(serialized);
				weatherData = new WeatherData(lson);
			} catch (LSerialDetectedException ex3) {
				try {
					final SerialIn serialIn = ex3.getSerialIn();
					weatherData = new WeatherData();
					LegacySerial.read(weatherData, serialIn);
				} catch (MalformedSerializedDataException ex2) {
					throw new LException(ex2);
				}
			} catch (JSONException cause) {
				throw new LException(cause);
			}
			return weatherData;
		} catch (LException e) {
			synchronized (FileLocks.LOCK) {
				file.delete();
			}
			FailureLog.report(FailureType.BROKEN_DATA, "WeatherUpdaterService", "deserializeWeather: parse", e);
			return null;
		}
	}
	
	/**
	 * Full sync for the current location. It downloads from the preferred provider, asks the next
	 * provider to fill reported gaps, and fills what is still missing from the saved file. It then
	 * publishes the result, writes it back to the file and records sync times. The early exits are
	 * an empty query (Failure), no location, a background retry, and no network (old data
	 * published with the error, Retry).
	 */
	public final void downloadAndSendWeather(final Query baseQuery, final TextManagers.Session session) {
		final Query requestQuery = new Query(baseQuery);
		final boolean empty = requestQuery.isEmpty();
		WeatherData supplement = null;
		if (empty) {
			Logger.reportException(new IllegalArgumentException(requestQuery.toString()));
			this.errorCode = ErrorCode.BUG;
			this.workResult = new ListenableWorker.Result.Failure();
			this.publishWeather(null, null, session);
			return;
		}
		Logger.info("WeatherUpdaterService", "downloadAndSendWeather: Trying sync from " + this.arguments.source);
		final String string = this.defaultPrefs.getString("first_run_date", null);
		if (string != null) {
			this.firstRunDateMillis = SystemUtils.parseDate(string);
		}
		final LLocation location = this.currentLocation;
		// No resolved location means handleWork() already set the location error code. Only an
		// error status is published.
		if (location == null) {
			final String message = "downloadAndSendWeather: no location forLocation=" + this.arguments.location;
			Logger.log(LogLevel.ERROR, "WeatherUpdaterService", message, null);
			this.publishWeather(null, null, session);
			return;
		}
		final Provider.Info providerInfo = Provider.getProviderInfo(this.defaultPrefs);
		final Provider provider = providerInfo.provider;
		Analytics.setProviderProperty(this.application, providerInfo);
		WeatherData downloadWeather;
		try {
			downloadWeather = this.downloadWeather(providerInfo, location, requestQuery);
		} catch (WeatherException ex) {
			if (ex.shouldReport()) {
				Logger.reportException(ex);
			} else {
				FailureLog.report(FailureType.WEATHER_EXCEPTION, "WeatherUpdaterService", "downloadAndSendWeather: ", ex);
			}
			this.errorCode = ErrorCode.SERVER_DOWN;
			downloadWeather = null;
		}
		// A failed background download that is not a server error, while status is observed, ends
		// as Retry with an empty status instead of an error message.
		if (downloadWeather == null && this.errorCode != ErrorCode.SERVER_DOWN && this.arguments.source.isBackgroundRequest() && SyncStatus.observed) {
			this.workResult = new ListenableWorker.Result.Retry();
			this.finishWithNoResult2(false);
			return;
		}
		final SharedPreferences.Editor edit = this.defaultPrefs.edit();
		// Offline: the saved file is published together with NOT_CONNECTED and the work is
		// retried. The pending pref edits are never applied on this path.
		if (downloadWeather == null && this.errorCode == ErrorCode.NOT_CONNECTED) {
			FailureLog.report(FailureType.NO_NETWORK, "WeatherUpdaterService", "downloadAndSendWeather: not connected, sending old data + error msg", null);
			this.publishWeatherData(this.loadSerializedWeather(this.weatherFile), location, session);
			this.workResult = new ListenableWorker.Result.Retry();
			return;
		}
		// Data that lacks forecast parts is supplemented from the saved file before gap detection,
		// so gaps reflect what is still missing after that.
		if (downloadWeather != null && !downloadWeather.contents.wantsForecast()) {
			final WeatherData loadSerializedWeather = this.loadSerializedWeather(this.weatherFile);
			if (loadSerializedWeather != null) {
				Logger.info("WeatherUpdaterService", "downloadAndSendWeather: supplying forecast from serial");
				downloadWeather.supplement(loadSerializedWeather);
			}
		}
		FillRequest fill;
		// A failed first download asks the next provider for the whole query and marks it
		// insufficient. Otherwise findGaps decides, and null means nothing needs filling. Both
		// providers may be used when premium or when the Poland remote flag is on.
		if (downloadWeather == null) {
			fill = new FillRequest(requestQuery);
			fill.insufficient = true;
		} else {
			fill = WeatherMerger.findGaps(downloadWeather, this.application.isPremium() || RemoteConfig.Flag.POLAND_USE_BOTH_PROVIDERS.get(), this.arguments.source.isForceRefresh(), requestQuery);
		}
		final Provider next = provider.next();
		// Gap filling needs both a fill request and a next provider in the chain. Its own failure
		// sets SERVER_DOWN but keeps any first result.
		if (fill != null && next != null) {
			final boolean insufficient = fill.insufficient;
			FailureLog.report(FailureType.WEATHER_FILLING, "WeatherUpdaterService", "downloadAndSendWeather: contacting another provider, previous=" + provider + ", next=" + next + ", filling=" + fill, null);
			try {
				supplement = this.downloadWeather(new Provider.Info(next), location, fill.query);
			} catch (WeatherException ex2) {
				if (ex2.shouldReport()) {
					Logger.reportException(ex2);
				} else {
					FailureLog.report(FailureType.WEATHER_EXCEPTION, "WeatherUpdaterService", "downloadAndSendWeather: ", ex2);
				}
				this.errorCode = ErrorCode.SERVER_DOWN;
			}
			if (supplement != null) {
				if (downloadWeather != null) {
					downloadWeather.supplement(supplement);
				} else {
					downloadWeather = supplement;
				}
			}
			// Each distinct gap key and value pair is logged once. The HashSet removes duplicates
			// from the missing list.
			for (final KeyValue gap : new HashSet<KeyValue>(fill.missing)) {
				final String string2 = (String) gap.key + "@" + gap.value;
				final Bundle bundle = new Bundle();
				bundle.putString("method", provider.mCodeName);
				bundle.putString("item_id", string2);
				Analytics.logEvent(bundle, Utils.toEventName("WeatherDataInsufficiency"));
			}
			final String string3 = Utils.toEventName("WeatherDataCombination");
			final Bundle bundle2 = new Bundle(4);
			// success reflects the fill request made before the second download, not whether the
			// supplement arrived.
			bundle2.putBoolean("success", !insufficient);
			bundle2.putString("base", provider.mCodeName);
			bundle2.putString("supplementer", next.mCodeName);
			Analytics.logEvent(bundle2, string3);
		}
		if (downloadWeather != null) {
			// Each remaining gap is filled from the saved file separately: current when requested
			// and absent, days when fewer than 15, and hours when below the default count. Each
			// merge also adds the file's sources.
			if (downloadWeather.current == null && requestQuery.current) {
				final WeatherData loadSerializedWeather2 = this.loadSerializedWeather(this.weatherFile);
				if (loadSerializedWeather2 != null) {
					Logger.info("WeatherUpdaterService", "downloadAndSendWeather: supplying current from serial");
					downloadWeather.sources.addAll(loadSerializedWeather2.sources);
					downloadWeather.current = loadSerializedWeather2.current;
				}
			}
			if (downloadWeather.dailies.size() < 15) {
				final WeatherData loadSerializedWeather3 = this.loadSerializedWeather(this.weatherFile);
				if (loadSerializedWeather3 != null) {
					Logger.info("WeatherUpdaterService", "downloadAndSendWeather: supplying days from serial");
					downloadWeather.sources.addAll(loadSerializedWeather3.sources);
					WeatherData.mergeForecasts(downloadWeather.dailies, loadSerializedWeather3.dailies, TimeType.DAILY);
				}
			}
			final int hourliesDesired = Query.defaultHourlyCount();
			if (hourliesDesired > 0 && downloadWeather.hourlies.size() < hourliesDesired) {
				final WeatherData loadSerializedWeather4 = this.loadSerializedWeather(this.weatherFile);
				if (loadSerializedWeather4 != null) {
					Logger.info("WeatherUpdaterService", "downloadAndSendWeather: supplying hours from serial");
					downloadWeather.sources.addAll(loadSerializedWeather4.sources);
					WeatherData.mergeForecasts(downloadWeather.hourlies, loadSerializedWeather4.hourlies, TimeType.HOURLY);
				}
			}
		}
		// Publishing happens before the write, so the UI sees the result even if saving fails. The
		// file write holds the same lock as the readers.
		this.publishWeatherData(downloadWeather, location, session);
		if (downloadWeather != null) {
			synchronized (FileLocks.LOCK) {
				try {
					Utils.writeFile(this.weatherFile, Lson.write(downloadWeather));
				} catch (IOException ex3) {
					FailureLog.report(FailureType.FILE_IO_EXCEPTION, "WeatherUpdaterService", "downloadNewWeather: write file", ex3);
				}
			}
			// Sync times are recorded only when a provider actually answered. Data rebuilt purely
			// from the saved file does not refresh them.
			if (this.downloaded) {
				this.persistWeatherState();
			}
		}
		final long firstRun = this.firstRunDateMillis;
		// Installs whose first run is older than the three-day cutoff get the ga20 and ga30 flags
		// set once. Setting ga20 also removes two older keys.
		if (firstRun != 0L && firstRun < this.oldDataCutoffMillis) {
			if (!this.defaultPrefs.getBoolean("ga20_done", false)) {
				edit.putBoolean("ga20_done", true);
				edit.remove("google_anal_done").remove("ganal2_done");
			}
			if (!this.defaultPrefs.getBoolean("ga30_done", false)) {
				edit.putBoolean("ga30_done", true);
			}
		}
		edit.apply();
	}
	
	/**
	 * Decides whether to download, checking in order: a disable switch, a debug override for swipe
	 * refresh, a missing file, a custom-location request, an added city, a changed location, and
	 * non-premium background requests (refused). After those, it may narrow the query to the parts
	 * that are due and asks SyncTiming whether that part is due. Narrowing changes the shared
	 * query field that downloadAndSendWeather() later uses.
	 */
	public final boolean shouldSyncNow() {
		if (this.defaultPrefs.getBoolean("sync_disable", false)) {
			Logger.warn("WeatherUpdaterService", "predecideToSync: sync disabled");
			return false;
		}
		if (this.arguments.source == SyncSource.SWIPE_REFRESH && this.defaultPrefs.getBoolean("additional_logging", false)) {
			Logger.info("WeatherUpdaterService", "predecideToSync: syncing \u2013 as Tarnek");
			return true;
		}
		if (!this.weatherFile.exists()) {
			Logger.info("WeatherUpdaterService", "predecideToSync: syncing \u2013 no serialized weather");
			return true;
		}
		if (this.arguments.source == SyncSource.CUST_LOC) {
			Logger.info("WeatherUpdaterService", "predecideToSync: syncing \u2013 cust loc");
			return true;
		}
		if (this.arguments.cityAdded) {
			Logger.info("WeatherUpdaterService", "predecideToSync: syncing \u2013 city added");
			return true;
		}
		if (this.lastSyncPrefs.getBoolean("loc_changed", false)) {
			Logger.info("WeatherUpdaterService", "predecideToSync: syncing \u2013 loc changed");
			return true;
		}
		if (this.arguments.source.isBackgroundRequest() && !this.application.isPremium()) {
			Logger.warn("WeatherUpdaterService", "predecideToSync: no bkg sync if LPR==false; src: " + this.arguments.source);
			return false;
		}
		// With both current and forecast requested, current is dropped when it is not due but the
		// forecast is. When current is due, the forecast is checked against an interval of at
		// least 360 minutes. For example, a 9-minute premium interval is raised to 360 for this
		// check.
		if (this.query.current && this.query.wantsForecast()) {
			if (!SyncTiming.isItProperTimeToSync(this.application, this.defaultPrefs, this.arguments.source, this.syncIntervalMinutes, this.syncStartMillis, this.weatherCache.lastSync(LastSync.Kind.CURRENT))
					&& SyncTiming.isItProperTimeToSync(this.application, this.defaultPrefs, this.arguments.source, this.syncIntervalMinutes, this.syncStartMillis, this.weatherCache.lastSync(LastSync.Kind.FORECAST))) {
				if (Logger.isDebug()) {
					Logger.debug("WeatherUpdaterService", "isProperTimeToSync: current data is fresh: " + Times.formatDate(this.weatherCache.lastSync(LastSync.Kind.CURRENT)));
				}
				this.query.current = false;
			} else if (SyncTiming.isItProperTimeToSync(this.application, this.defaultPrefs, this.arguments.source, this.syncIntervalMinutes, this.syncStartMillis, this.weatherCache.lastSync(LastSync.Kind.CURRENT))) {
				if (!SyncTiming.isItProperTimeToSync(this.application, this.defaultPrefs, this.arguments.source, Math.max(WeatherUpdaterServiceLogic.SYNC_INTERVAL_MINUTES, this.syncIntervalMinutes), this.syncStartMillis, this.weatherCache.lastSync(LastSync.Kind.FORECAST))) {
					if (Logger.isDebug()) {
						Logger.debug("WeatherUpdaterService", "isProperTimeToSync: forecast data is fresh: " + Times.formatDate(this.weatherCache.lastSync(LastSync.Kind.FORECAST)));
					}
					final Query forecastOnly = Query.of(false, true);
					this.query.current = (this.query.current && !forecastOnly.current);
					// Premium drops daily or hourly counts that do not exceed the forecast-only
					// defaults. Non-premium drops both counts whenever both queries want a
					// forecast.
					if (this.premium) {
						if (this.query.dailyCount <= forecastOnly.dailyCount) {
							this.query.dailyCount = 0;
						}
						if (this.query.hourlyCount <= forecastOnly.hourlyCount) {
							this.query.hourlyCount = 0;
						}
					} else if (this.query.wantsForecast() && forecastOnly.wantsForecast()) {
						this.query.dailyCount = 0;
						this.query.hourlyCount = 0;
					}
				}
			}
		}
		// The final timing check uses the last sync time for whatever parts remain in the query
		// after narrowing.
		final long lastSyncTime = this.weatherCache.lastSyncFor(this.query);
		boolean itProperTimeToSync = SyncTiming.isItProperTimeToSync(this.application, this.defaultPrefs, this.arguments.source, this.syncIntervalMinutes, this.syncStartMillis, lastSyncTime);
		// While refreshState is 0, a due sync also needs a force-refresh source and a coin flip,
		// so roughly half of such syncs go ahead.
		if (this.refreshState == 0) {
			itProperTimeToSync = itProperTimeToSync && this.arguments.source.isForceRefresh() && new Random().nextBoolean();
		}
		if (itProperTimeToSync) {
			Logger.info("WeatherUpdaterService", "predecideToSync: syncing \u2013 proper time. LS='" + this.weatherCache + ", S='" + this.arguments.source + "', Q='" + this.query + '\'');
			return true;
		}
		Logger.info("WeatherUpdaterService", "predecideToSync: not syncing \u2013 LS='" + this.weatherCache + ", S='" + this.arguments.source + "', Q='" + this.query + '\'');
		return false;
	}
	
	/**
	 * Builds a placeholder location with zero coordinates and time, named by a string resource
	 * chosen from the slot. It is used when no real location is available.
	 */
	public final LLocation createFallbackLocation() {
		LLocation flocation2;
		switch (this.arguments.location) {
			case LOCATION_1: {
				flocation2 = new LLocation(0.0, 0.0, 0L);
				flocation2.name = context.getString(R.string.city1);
				break;
			}
			case LOCATION_2: {
				flocation2 = new LLocation(0.0, 0.0, 0L);
				flocation2.name = context.getString(R.string.city2);
				break;
			}
			case LOCATION_3: {
				flocation2 = new LLocation(0.0, 0.0, 0L);
				flocation2.name = context.getString(R.string.city3);
				break;
			}
			case LOCATION_4: {
				flocation2 = new LLocation(0.0, 0.0, 0L);
				flocation2.name = context.getString(R.string.city4);
				break;
			}
			case LOCATION_5: {
				flocation2 = new LLocation(0.0, 0.0, 0L);
				flocation2.name = context.getString(R.string.city5);
				break;
			}
			case LOCATION_6: {
				flocation2 = new LLocation(0.0, 0.0, 0L);
				flocation2.name = context.getString(R.string.city6);
				break;
			}
			case LOCATION_7: {
				flocation2 = new LLocation(0.0, 0.0, 0L);
				flocation2.name = context.getString(R.string.city7);
				break;
			}
			// The current-location slot, and any slot without its own case, takes the city4 string
			// when auto-locate is on and city3 otherwise.
			default: {
				if (BoolSetting.AUTO_LOCATE_SWITCH.getValue(this.defaultPrefs)) {
					flocation2 = new LLocation(0.0, 0.0, 0L);
					flocation2.name = context.getString(R.string.city4);
					break;
				}
				flocation2 = new LLocation(0.0, 0.0, 0L);
				flocation2.name = context.getString(R.string.city3);
				break;
			}
		}
		return flocation2;
	}
	
	/**
	 * Dispatches on arguments.action. MIGRATE_LOC shifts later slots down over a removed one.
	 * CLEAR_WDATA wipes saved weather, caches and sync prefs, then falls through to a normal sync.
	 * SYNC resolves the location, picks the interval, applies abort checks and then downloads or
	 * replays saved data. An unknown action is logged and skipped. Every path except the blocked
	 * one ends by queuing the billing sync task.
	 */
	public final void handleWork() {
		// A blocked application fails the work before the billing sync task is queued.
		if (this.application.isBlocked()) {
			this.workResult = new ListenableWorker.Result.Failure();
			return;
		}
		final Action action = this.arguments.action;
		actions: {
			if (action == Action.MIGRATE_LOC) {
				final SelectableLocation location = this.arguments.location;
				Logger.info("WeatherUpdaterService", "handleCityDeletion: starting");
				if (location == null) {
					FailureLog.report(FailureType.BUG, "WeatherUpdaterService", "handleCityDeletion: no location to delete", null);
				} else {
					final SharedPreferences.Editor edit = this.defaultPrefs.edit();
					final SharedPreferences.Editor edit2 = this.lastSyncPrefs.edit();
					final RunnableChain fileTasks = new RunnableChain();
					final RunnableChain prefTasks = new RunnableChain();
					// prefTasks is the first entry of fileTasks. The single run() under the file
					// lock then covers both the file moves and the pref changes, ending with one
					// commit of both editors.
					fileTasks.add(prefTasks);
					final File filesDir = this.context.getFilesDir();
					synchronized (FileLocks.LOCK) {
						final SelectableLocation[] values = SelectableLocation.values();
						// Removing the last slot only clears its prefs and deletes its file.
						// Earlier slots have nothing to shift.
						if (location == values[values.length - 1]) {
							prefTasks.add(new LastLocationPrefsRemoval(edit, location, edit2));
							fileTasks.add(new WeatherFileDeletion(filesDir, location, 2));
						} else {
							// For a removed slot at ordinal k, each later slot moves down one
							// position. For example, with 8 values and k = 2, the moves are 3→2,
							// 4→3 … 7→6, and each move covers the weather file and the slot's
							// prefs.
							int ordinal = location.ordinal();
							while (ordinal < values.length - 1) {
								final SelectableLocation selectableLocation = values[ordinal];
								ordinal++;
								final SelectableLocation selectableLocation2 = values[ordinal];
								final String string = this.defaultPrefs.getString(selectableLocation2.mLocNamePrefKey, null);
								final LLocation nextLocation = LLocation.fromString(string);
								fileTasks.add(new WeatherFileMove(filesDir, selectableLocation, selectableLocation2, 1));
								prefTasks.add(new LocationPrefsShift(this, nextLocation, edit, selectableLocation, string, selectableLocation2, edit2));
							}
						}
						prefTasks.add(new EditorsCommit(3, edit, edit2));
						fileTasks.run();
					}
					// Listeners are told about the deletion after the file lock is released.
					LocalBroadcasts.getInstance(this.context).send(new Intent("pl.bralavia.funnyweather.action.city_deleted"));
				}
			} else {
				boolean synced = false;
				// After wiping, control continues into the sync block below, so the cleared
				// location is synced again at once.
				if (action == Action.CLEAR_WDATA) {
					Logger.info("WeatherUpdaterService", "handleWeatherDataRemoval: purging all that shit");
					final Holder<MapCacheManager> holder = new Holder<>();
					// The map cache manager is looked up on the main thread into a holder.
					// requireNonNull below throws if the holder is still empty at that point.
					LApplication.runOnMainThread(new MapCacheLookup(this, holder));
					final File filesDir2 = this.context.getFilesDir();
					synchronized (FileLocks.LOCK) {
						for (final SelectableLocation selectableLocation3 : SelectableLocation.values()) {
							final String mWeatherFileName = selectableLocation3.mWeatherFileName;
							new File(filesDir2, mWeatherFileName).delete();
							// Besides the main file, every file whose name starts with weatherjs_
							// plus the slot ordinal is deleted.
							final String prefix = "weatherjs_" + selectableLocation3.ordinal();
							final File[] listFiles = filesDir2.listFiles(new PrefixFileFilter(prefix));
							if (listFiles != null) {
								for (final File file : listFiles) {
									file.delete();
								}
							}
							this.noPersistPrefs.edit().clear().apply();
							this.lastSyncPrefs.edit().clear().apply();
						}
						AccuLocationStore.INSTANCE.clear();
						StationLocations.INSTANCE.clear();
					}
					final MapCacheManager mapCacheManager = (MapCacheManager) holder.get();
					Objects.requireNonNull(mapCacheManager);
					LApplication.runOnMainThread(new MapCacheClear(mapCacheManager, 2));
				} else if (action != Action.SYNC) {
					final String message = "handleWork: unknown action" + this.arguments.action;
					Logger.log(LogLevel.ERROR, "WeatherUpdaterService", message, null);
					break actions;
				}
				final TraceSection syncTrace = new TraceSection("WeatherUpdaterService", "sync");
				final SyncSource source = this.arguments.source;
				Logger.info("WeatherUpdaterService", "handleWork: sync work started, src: " + source);
				final boolean doesRequireCurrent = source.doesRequireCurrent();
				// Current data is requested when the source needs it. Forecast data is requested
				// when the source needs it or any widget exists.
				final Query syncQuery = Query.of(doesRequireCurrent, source.doesRequireForecast() || WidgetProvider.hasWidgets(this.context));
				this.query = syncQuery;
				// Widget-add and periodic-notification syncs ask for only four days.
				if (source == SyncSource.NEW_WIDGET_ON_UPDATE || source == SyncSource.PERIODIC_NOTIFICATION || source == SyncSource.PERIODIC_NOTIFICATION_PRESYNC) {
					syncQuery.dailyCount = 4;
				}
				this.statusReporter.onStart(this.arguments.uid, source, syncQuery);
				final Context appContext = this.context;
				final LocationFetcher.RefreshHandler handler = LocationFetcher.handler;
				LFuture future;
				synchronized (LocationFetcher.class) {
					// A fix younger than 120000 ms (two minutes) of elapsed time is reused
					// directly. Otherwise an unfinished pending lookup is shared. Only when
					// neither exists is a new future created and a fetcher posted to the fetcher's
					// handler, all under the LocationFetcher class lock.
					if (SystemClock.elapsedRealtime() - LocationFetcher.lastFixElapsed <= 120000L) {
						future = LFuture.completed(LocationFetcher.lastLocation());
					} else {
						final LFuture<LLocation> pending = LocationFetcher.pendingFuture;
						if (pending != null && !pending.isDone()) {
							future = LocationFetcher.pendingFuture;
						} else {
							final LFuture.Completer completer = LFuture.newCompleter(LFuture.DEFAULT_EXECUTOR, false);
							LocationFetcher.pendingCompleter = completer;
							synchronized (completer.getFuture()) {
								final LFuture started = completer.getFuture();
								started.started = true;
								started.notifyAll();
							}
							future = LocationFetcher.pendingFuture = LocationFetcher.pendingCompleter.getFuture();
							final LocationFetcher fetcher = new LocationFetcher("lrefresh", appContext.getApplicationContext());
							final Message message = Message.obtain();
							message.obj = fetcher;
							LocationFetcher.handler.sendMessage(message);
						}
					}
				}
				this.locationFuture = future;
				// Persistent-notification syncs record when their alarm last fired.
				if (source == SyncSource.PERSISTENT_NOTIFICATION || source == SyncSource.PERSISTENT_NOTIFICATION_SETTING_CHANGED) {
					this.noPersistPrefs.edit().putLong("last_persistent_alarm", System.currentTimeMillis()).apply();
				}
				// Station and provider location stores start loading in the background while the
				// sync continues.
				final StationLocations stations = StationLocations.INSTANCE;
				Objects.requireNonNull(stations);
				Background.execute(new StationLocationsLoader(stations, 0), "StationLocations");
				final AccuLocationStore accuStore = AccuLocationStore.INSTANCE;
				Objects.requireNonNull(accuStore);
				Background.execute(new AccuLocationsLoader(accuStore, 3), "AccuLocationStore");
				RemoteConfig.fetch(RemoteConfig.Caller.WEATHER_UPDATER_SERVICE);
				Startup.ensureAll(Component.CORE_INIT, Component.NOTIFICATIONS, Component.LORI);
				Monetization.ensureProperStateBackgroundOnly(true);
				Utils.installIfAbsent(Logger.output, new ConsoleOutput());
				final Context checkContext = this.context;
				// Every exception from this block is swallowed, so a failure anywhere in it leaves
				// the sync running.
				try {
					final EnvironmentHandle handle = Environment.acquire();
					final Object description = MaterialListPreference.describe(handle);
					final Object prepared = Converter.prepare(checkContext, handle, InstallInfo.read(checkContext, handle));
					final String digest = Hashes.digest(4, "", handle);
					final Object results = Checks.run(handle, prepared);
					Integrity.verify(handle, description, Array.get(results, 0));
					final Object signals = Signals.collect(handle, description);
					handle.release();
					Permissions.process(this, results, signals, digest);
				} catch (Exception ex) {}
				this.premium = this.application.isPremium();
				if (this.premium) {
					PrefUtils.putBoolean(this.defaultPrefs, "ever_premium", true);
				}
				// Premium gets 9 minutes, or 60 for periodic-notification syncs. Non-premium gets
				// 60 for foreground requests and Integer.MAX_VALUE for background ones, which
				// keeps timing from ever calling a sync due.
				int syncIntervalMinutes = 60;
				if (!this.application.isPremium()) {
					if (source.isBackgroundRequest()) {
						syncIntervalMinutes = Integer.MAX_VALUE;
					}
				} else if (source != SyncSource.PERIODIC_NOTIFICATION && source != SyncSource.PERIODIC_NOTIFICATION_PRESYNC) {
					syncIntervalMinutes = 9;
				}
				this.syncIntervalMinutes = syncIntervalMinutes;
				if (RemoteConfig.Flag.ALARM_REINIT_FROM_WUS.get()) {
					Alarms.reinit(this.application, false);
				}
				// syncStartMillis and the three-day cutoff come from one clock reading, so both
				// use the same reference time.
				this.oldDataCutoffMillis = (this.syncStartMillis = System.currentTimeMillis()) - 259200000L;
				this.weatherCache = LastSync.load(this.lastSyncPrefs, this.lastSyncKey);
				work: {
					final SyncSource workSource = this.arguments.source;
					// A periodic notification firing more than 8 hours away from its configured
					// hour (field 11 is hour of day) is treated as a misfire. For example, a
					// configured 7 with a current 16 gives 9 and aborts. There is no wrap-around,
					// so a configured 23 with a current 1 gives 22 and also aborts.
					if (workSource == SyncSource.PERIODIC_NOTIFICATION || workSource == SyncSource.PERIODIC_NOTIFICATION_PRESYNC) {
						final int int1 = (this.arguments.morning ? IntSetting.NOTIF_MORNING_HOUR : IntSetting.NOTIF_EVENING_HOUR).getValue(this.defaultPrefs);
						if (Math.abs(Calendar.getInstance().get(11) - int1) > 8) {
							FailureLog.report(FailureType.FAIL, "WeatherUpdaterService", "handleWork: alarm misfire, aborting periodic notif@" + int1, null);
							this.workResult = new ListenableWorker.Result.Failure();
							this.finishWithNoResult2(false);
							break work;
						}
					}
					final NotificationChannels.Channel notificationChannel = this.arguments.source.getNotificationChannel();
					// On API 24 and above, a sync whose notification channel is disabled is
					// pointless when no widget exists, so it ends as an expected empty result.
					if (notificationChannel != null && Build.VERSION.SDK_INT >= 24 && !WidgetProvider.hasWidgets(this.application) && !NotificationChannels.isEnabled(notificationChannel, this.context)) {
						FailureLog.report(FailureType.POINTLESS_NOTIF_SYNC, "WeatherUpdaterService", "handleWork: aborting sync from: " + this.arguments.source + ", disabled channel: " + notificationChannel, null);
						this.workResult = new ListenableWorker.Result.Failure();
						this.finishWithNoResult2(true);
					} else if (this.arguments.source.getNotificationChannel() == NotificationChannels.Channel.PERIODIC && this.application.isFeatureLocked()) {
						FailureLog.report(FailureType.POINTLESS_NOTIF_SYNC, "WeatherUpdaterService", "handleWork: aborting sync from: " + this.arguments.source + ", periodic notifications disabled", null);
						this.workResult = new ListenableWorker.Result.Failure();
						this.finishWithNoResult2(true);
					} else {
						// Every later step (shouldSyncNow, loads and writes) relies on this file
						// being set here.
						this.weatherFile = new File(this.context.getFilesDir(), this.arguments.location.mWeatherFileName);
						final SelectableLocation selected = this.arguments.location;
						final String mLocNamePrefKey = selected.mLocNamePrefKey;
						LLocation resolvedLocation;
						resolve: {
							if (selected == SelectableLocation.CURRENT_LOCATION) {
								// With auto-locate off, the saved custom location is used. If none
								// can be read, auto-locate is switched on in prefs and the code
								// falls through to the live lookup.
								if (!BoolSetting.AUTO_LOCATE_SWITCH.getValue(this.defaultPrefs)) {
									final String custom = this.defaultPrefs.getString("custom_llocation", null);
									if (custom == null) {
										resolvedLocation = null;
									} else {
										resolvedLocation = LLocation.fromString(custom);
									}
									if (resolvedLocation != null) {
										break resolve;
									}
									FailureLog.report(FailureType.USER_FAIL, "WeatherUpdaterService", "obtainLLocation: tried to use custom loc data -> null! Enabling auto loc.", null);
									final SharedPreferences.Editor editor = this.defaultPrefs.edit();
									editor.putBoolean("auto_locate_switch", true);
									editor.apply();
								}
								final TraceSection locationTrace = new TraceSection("WeatherUpdaterService", "getLLocationFromLLocationService");
								resolvedLocation = null;
								try {
									// Waits at most 8192 ms for the location future. A timeout,
									// interruption or failure leaves the result null and moves on
									// to the saved last-known location.
									resolvedLocation = this.locationFuture.get(8192L, TimeUnit.MILLISECONDS);
									if (resolvedLocation == null) {
										FailureLog.report(FailureType.NO_LOCATION, "WeatherUpdaterService", "getLLocationFromLLocationService: location is null", null);
									}
								} catch (TimeoutException | InterruptedException ex) {
									FailureLog.report(FailureType.TIMEOUT, "WeatherUpdaterService", "getLLocationFromLLocationService: timed out", null);
								} catch (ExecutionException ex) {
									FailureLog.report(FailureType.FAIL, "WeatherUpdaterService", "getLLocationFromLLocationService: failed", ex);
								}
								locationTrace.stop();
								if (resolvedLocation == null) {
									Logger.warn("WeatherUpdaterService", "LLocSvc failed, using saved last known location.");
									resolvedLocation = LocationFetcher.loadLastKnown(this.defaultPrefs);
									// When every method fails, the error code explains why: no
									// permission first, then the source that just fixed location
									// settings, otherwise broken settings.
									if (resolvedLocation == null) {
										FailureLog.report(FailureType.FAIL, "WeatherUpdaterService", "obtainLLocation: all loc methods failed! Aborting sync", null);
										if (!Permissions.hasLocationPermission(this.context)) {
											FailureLog.report(FailureType.NO_LOCATION_PERM, "WeatherUpdaterService", "obtainLLocation: no fucking location permission!", null);
											this.errorCode = ErrorCode.NO_LOC_PERM;
										} else if (this.arguments.source == SyncSource.MAIN_ACTIVITY_LOCATION_SETTINGS_FIXED) {
											FailureLog.report(FailureType.LOCATION_SETTINGS_BROKEN, "WeatherUpdaterService", "obtainLLocation: auto location doesn't work", null);
											this.errorCode = ErrorCode.AUTO_LOCATION_BROKEN;
										} else {
											FailureLog.report(FailureType.LOCATION_SETTINGS_BROKEN, "WeatherUpdaterService", "obtainLLocation: loc settings broken", null);
											this.errorCode = ErrorCode.LOCATION_SETTINGS;
										}
										resolvedLocation = null;
									}
								}
							} else {
								// Numbered slots read their location from their own pref key. A
								// missing or unparsable value sets OTHER.
								resolvedLocation = LLocation.fromString(this.defaultPrefs.getString(mLocNamePrefKey, null));
								if (resolvedLocation == null) {
									FailureLog.report(FailureType.USER_FAIL, "WeatherUpdaterService", "obtainLLocation: null loc for key=" + mLocNamePrefKey, null);
									this.errorCode = ErrorCode.OTHER;
									resolvedLocation = null;
								}
							}
						}
						this.currentLocation = resolvedLocation;
						final SyncSource throttledSource = this.arguments.source;
						// Widget-update and persistent-notification syncs are refused within 64
						// seconds of the previous one. The timestamp moves only when a refresh
						// passes this check.
						if (throttledSource == SyncSource.NEW_WIDGET_ON_UPDATE || throttledSource == SyncSource.PERSISTENT_NOTIFICATION) {
							final long sinceLast = SystemClock.elapsedRealtime() - WeatherUpdaterServiceLogic.lastBkgRefreshElapsed;
							if (sinceLast < TimeUnit.SECONDS.toMillis(64L)) {
								FailureLog.report(FailureType.BKG_REFRESH_THROTTLE, "WeatherUpdaterService", "handleWork: aborting a bkg refresh from: " + this.arguments.source + " because a bkg refresh was done " + TimeUnit.MILLISECONDS.toSeconds(sinceLast) + " s ago.", null);
								this.workResult = new ListenableWorker.Result.Failure();
								this.finishWithNoResult2(false);
								break work;
							}
							WeatherUpdaterServiceLogic.lastBkgRefreshElapsed = SystemClock.elapsedRealtime();
						}
						// The text session spans the whole decide-and-publish step, and every
						// conversion receives it.
						try (final TextManagers.Session session = TextManagers.openSession()) {
							TextManagers.Session.enter();
							if (this.shouldSyncNow()) {
								final String string3 = Boolean.toString(true);
								final Trace trace = syncTrace.trace;
								if (trace != null) {
									try {
										trace.putAttribute("download", string3);
									} catch (Exception ex2) {}
								}
								this.downloadAndSendWeather(this.query, session);
							} else {
								// No download is due. The saved file is replayed, with the
								// fallback location used for the name when none was resolved.
								WeatherData wData;
								if (this.weatherFile.exists()) {
									wData = this.loadSerializedWeather(this.weatherFile);
								} else {
									wData = null;
								}
								if (this.currentLocation == null) {
									this.currentLocation = this.createFallbackLocation();
								}
								if (wData != null) {
									final MutableWeatherRaw savedCurrent = wData.current;
									if (savedCurrent != null && !this.currentLocation.hasNoCoordinates()) {
										final double latitude = savedCurrent.latitude;
										final double longitude = savedCurrent.longitude;
										savedCurrent.ensureTime();
										final long time = savedCurrent.time;
										// Saved current data more than 65536 distance units from
										// the resolved location triggers a download anyway, which
										// replaces the replay.
										if (new LLocation(latitude, longitude, time).distanceTo(this.currentLocation) > 65536.0F) {
											FailureLog.report(FailureType.LOCATION_MISMATCH, "WeatherUpdaterService", "handleWork: ", null);
											Logger.warn("WeatherUpdaterService", "handleWork: location mismatch, syncing!");
											final String string4 = Boolean.toString(true);
											final Trace trace = syncTrace.trace;
											if (trace != null) {
												try {
													trace.putAttribute("download", string4);
												} catch (Exception ex3) {}
											}
											this.downloadAndSendWeather(this.query, session);
											synced = true;
										} else {
											synced = false;
										}
										final String string5 = Boolean.toString(false);
										final Trace trace = syncTrace.trace;
										if (trace != null) {
											try {
												trace.putAttribute("download", string5);
											} catch (Exception ex4) {}
										}
									}
								} else if (this.arguments.source.isBackgroundRequest() && !this.application.isPremium()) {
									this.publishWeather(null, null, session);
								} else {
									Logger.warn("WeatherUpdaterService", "handleWork: no real data, syncing");
									synced = true;
									final String string6 = Boolean.toString(true);
									final Trace trace = syncTrace.trace;
									if (trace != null) {
										try {
											trace.putAttribute("download", string6);
										} catch (Exception ex5) {}
									}
									this.downloadAndSendWeather(this.query, session);
								}
								if (!synced) {
									this.publishWeatherData(wData, this.currentLocation, session);
								}
							}
							TextManagers.Session.exit();
						}
					}
				}
				syncTrace.stop();
			}
		}
		// Queued after every action, including aborted syncs, to refresh billing state in the
		// background.
		Background.execute(new IabSyncTask(this, 5), "IAB_Sync");
	}
	
	/**
	 * Publishes an all-null status, with no weather and no error. An unexpected call from a
	 * user-initiated or force-refresh source is also reported.
	 */
	public final void finishWithNoResult2(final boolean expected) {
		if (!expected && (this.arguments.source.isForceRefresh() || !this.arguments.source.isBackgroundRequest())) {
			Logger.reportException(new IllegalStateException("finishWithNoResult() should not be called from explicit user sync. sender = " + this.arguments.source));
		}
		this.statusReporter.publish(null, null, null, null, this.arguments.source, this.arguments.location, this.arguments.uid);
		this.resultSent = true;
	}
	
	/**
	 * Records the query as synced under this location's key and clears the location-changed flag
	 * in the same edit.
	 */
	public final void persistWeatherState() {
		final SharedPreferences.Editor editor = this.lastSyncPrefs.edit();
		final String key = this.lastSyncKey;
		final LastSync lastSync = this.weatherCache;
		lastSync.markSynced(this.query);
		editor.putString(key, Lson.write(lastSync)).putBoolean("loc_changed", false).apply();
		final long lastSyncTime = this.weatherCache.timestamp;
	}
	
	/**
	 * Converts each non-null hourly entry, skipping nulls. One phrase cache is shared across all
	 * entries of this call.
	 */
	public final ArrayList<LFWeatherHourly> buildHourlies(final String locationName, final TextManagers.Session session, final List<ImmutableWeatherRaw> list) {
		if (list.isEmpty()) {
			return new ArrayList<LFWeatherHourly>(0);
		}
		final int size = list.size();
		final ArrayList<LFWeatherHourly> list2 = new ArrayList<>(size);
		final PhraseCache phrases = new PhraseCache();
		for (final ImmutableWeatherRaw immutableWeatherData : list) {
			if (immutableWeatherData == null) {
				continue;
			}
			list2.add((LFWeatherHourly) new HourlyConverter(immutableWeatherData, this.refreshState, locationName, phrases, session).convert());
		}
		return list2;
	}
	
	/**
	 * Index 0 uses the today converter and index 1 the tomorrow converter, which also receives
	 * today. Later days get both as context. The loop stops before size - 1, so for 5 raw days the
	 * output is today, tomorrow and days 2 and 3, which is 4 entries.
	 */
	public final ArrayList<LFWeatherDaily> buildDailies(final String locationName, final TextManagers.Session session, final List<ImmutableWeatherRaw> list) {
		if (list.isEmpty()) {
			return new ArrayList<LFWeatherDaily>(0);
		}
		final int size = list.size();
		final ArrayList<LFWeatherDaily> list2 = new ArrayList<>(size);
		list2.add((LFWeatherDaily) new TodayConverter(list.get(0), this.refreshState, locationName, TextManagers.TODAY_TEXTS, session).convert());
		if (size <= 1) {
			return list2;
		}
		list2.add((LFWeatherDaily) new TomorrowConverter(list.get(1), this.refreshState, locationName, TextManagers.TOMORROW_TEXTS, session, (LFWeather) list2.get(0)).convert());
		final List<LFWeather> listOf = Arrays.asList(new LFWeather[]{list2.get(0), list2.get(1)});
		for (int i = 2; i < size - 1; ++i) {
			list2.add((LFWeatherDaily) new DailyConverter(list.get(i), i, this.refreshState, locationName, TextManagers.DAY_TEXTS, session, listOf).convert());
		}
		return list2;
	}
	
	/**
	 * Request description passed between enqueueing and the job. It travels as a Parcel, as LSON
	 * and as a Bundle with the keys act, src, loc, ctA, mor and uid.
	 */
	public static final class Arguments implements Parcelable, LsonSerializable {
		public static final Parcelable.Creator<Arguments> CREATOR = new Parcelable.Creator<Arguments>() {
			@Override
			public final Arguments createFromParcel(final Parcel parcel) {
				return new Arguments(parcel);
			}
			
			@Override
			public final Arguments[] newArray(final int size) {
				return new Arguments[size];
			}
		};
		public final Action action;
		public final SyncSource source;
		public final SelectableLocation location;
		public final String uid;
		public boolean cityAdded;
		public boolean morning;
		
		public Arguments(final Action action, final SyncSource source, final SelectableLocation location) {
			this.action = action;
			this.source = source;
			this.location = location;
			// All alarm-driven requests share one fixed uid. Every other request gets a random
			// UUID, so status observers can match their own request.
			if (source.isUsedInAlarms()) {
				this.uid = "no_uuid_for_alarms";
			} else {
				this.uid = UUID.randomUUID().toString();
			}
		}
		
		/**
		 * Maps a stored ordinal back to an enum constant. A negative index means null. A missing
		 * key reads as 0 through Bundle.getInt and therefore gives the first constant.
		 */
		public static <T extends Enum<T>> T getEnumExtra(final String key, final Class<T> clazz, final Bundle bundle) {
			final int index = bundle.getInt(key);
			if (index < 0) {
				return null;
			}
			final T[] enumConstants = clazz.getEnumConstants();
			Objects.requireNonNull(enumConstants);
			return enumConstants[index];
		}
		
		@Override
		public final JSONObject serializeToJsonObject() {
			return LsonJson.toJson(this);
		}
		
		/**
		 * Prints the morning flag only for periodic notifications, the city flag only when set,
		 * and the location only when it is not the current-location slot.
		 */
		@Override
		public final String toString() {
			final StringJoiner stringJoiner = new StringJoiner(", ", "WusArgs[", "]");
			stringJoiner.add("mAction=" + this.action);
			stringJoiner.add("mSource=" + this.source);
			if (this.source == SyncSource.PERIODIC_NOTIFICATION) {
				stringJoiner.add("mMorning=" + this.morning);
			}
			if (this.cityAdded) {
				stringJoiner.add("mCityAdded=true");
			}
			if (this.location != SelectableLocation.CURRENT_LOCATION) {
				stringJoiner.add("mForLocation=" + this.location);
			}
			return stringJoiner.toString();
		}
		
		@Override
		public final void writeSerialData(final LsonWriter writer) {
			writer.putEnum("act", this.action);
			writer.putEnum("src", this.source);
			writer.putEnum("loc", this.location);
			writer.putBoolean("ctA", this.cityAdded);
			writer.putBoolean("mor", this.morning);
			writer.putString("uid", this.uid);
		}
		
		@Override
		public final void writeToParcel(final Parcel parcel, final int flags) {
			parcel.writeParcelable(this.action, flags);
			parcel.writeParcelable(this.source, flags);
			parcel.writeParcelable(this.location, flags);
			parcel.writeInt(this.cityAdded ? 1 : 0);
			parcel.writeInt(this.morning ? 1 : 0);
			parcel.writeString(this.uid);
		}
		
		/**
		 * Missing action, source or location makes the read fail with an LsonException. uid, ctA
		 * and mor are read as stored.
		 */
		public Arguments(final LsonObject lson) {
			final Action action = (Action) lson.getEnum(Action.class, "act");
			Utils.checkNotNull(action, (Function<NullPointerException, LsonException>) LsonException::new);
			this.action = action;
			final SyncSource source = (SyncSource) lson.getEnum(SyncSource.class, "src");
			Utils.checkNotNull(source, new LsonErrorFactory(0));
			this.source = source;
			final SelectableLocation location = (SelectableLocation) lson.getEnum(SelectableLocation.class, "loc");
			Utils.checkNotNull(location, (Function<NullPointerException, LsonException>) LsonException::new);
			this.location = location;
			this.uid = lson.getString("uid");
			this.cityAdded = lson.getBoolean("ctA");
			this.morning = lson.getBoolean("mor");
		}
		
		/**
		 * A null enum after the ordinal lookup makes requireNonNull throw. Booleans default to
		 * false when absent.
		 */
		public Arguments(final Bundle bundle) {
			final Action action = getEnumExtra("act", Action.class, bundle);
			Objects.requireNonNull(action);
			this.action = action;
			final SyncSource source = getEnumExtra("src", SyncSource.class, bundle);
			Objects.requireNonNull(source);
			this.source = source;
			final SelectableLocation location = getEnumExtra("loc", SelectableLocation.class, bundle);
			Objects.requireNonNull(location);
			this.location = location;
			this.uid = bundle.getString("uid");
			this.cityAdded = bundle.getBoolean("ctA");
			this.morning = bundle.getBoolean("mor");
		}
		
		/**
		 * Reads fields in the order writeToParcel wrote them. A null enum throws
		 * NullPointerException.
		 */
		public Arguments(final Parcel parcel) {
			final Action action = (Action) parcel.readParcelable(Action.class.getClassLoader());
			Objects.requireNonNull(action);
			this.action = action;
			final SyncSource source = (SyncSource) parcel.readParcelable(SyncSource.class.getClassLoader());
			Objects.requireNonNull(source);
			this.source = source;
			final SelectableLocation location = (SelectableLocation) parcel.readParcelable(SelectableLocation.class.getClassLoader());
			Objects.requireNonNull(location);
			this.location = location;
			this.cityAdded = (parcel.readInt() != 0);
			this.morning = (parcel.readInt() != 0);
			this.uid = parcel.readString();
		}
		
		@Override
		public final int describeContents() {
			return 0;
		}
		
		@Override
		public final String getSerialName() {
			return "WeatherUpdaterArgs";
		}
		
		@Override
		public final long getSerialVersion() {
			return 1L;
		}
		
		@Override
		public final String toLson() {
			return Lson.write(this);
		}
	}
	
	/**
	 * Sync failure reasons carried in status reports. Each has a short code that is also its
	 * toString(), so log lines show values such as "srv".
	 */
	public enum ErrorCode implements ParcelableEnum<ErrorCode>, Coded {
		API_KEY_INVALID("apik"),
		NOT_CONNECTED("conn"),
		SERVER_DOWN("srv"),
		LOCATION_SETTINGS("locs"),
		AUTO_LOCATION_BROKEN("autoloc"),
		NO_LOC_PERM("noperm"),
		BUG("bug"),
		OTHER("othr");
		
		public static final Parcelable.Creator<ErrorCode> CREATOR;
		private final String mDebugDescr;
		
		static {
			// The parcel creator rebuilds constants through an index lookup over values(), so
			// reordering constants changes how existing parcels decode.
			final ErrorCode[] codes = values();
			final ErrorCodeByIndex byIndex = new ErrorCodeByIndex();
			CREATOR = (Parcelable.Creator<ErrorCode>) (Parcelable.Creator) new EnumCreator(byIndex, codes);
		}
		
		ErrorCode(final String mDebugDescr) {
			this.mDebugDescr = mDebugDescr;
		}
		
		@Override
		public String getCode() {
			return this.mDebugDescr;
		}
		
		public String getKey() {
			return getCode();
		}
		
		@Override
		public String toString() {
			return this.mDebugDescr;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public ErrorCode getThis() {
			return this;
		}
		
		@Override
		public void writeToParcel(final Parcel parcel, final int flags) {
			EnumParcels.write(this, parcel);
		}
	}
	
	/**
	 * Job actions dispatched by handleWork(). Each carries a short code used in serialization.
	 */
	public enum Action implements ParcelableEnum<Action>, SerialEnum {
		SYNC("sync"),
		CLEAR_WDATA("clear_wdata"),
		MIGRATE_LOC("migrate_loc");
		
		@Keep
		public static final Parcelable.Creator<Action> CREATOR;
		private final String mCode;
		
		static {
			// Like ErrorCode, the creator resolves constants through values(), so their order is
			// part of the parcel format.
			final ActionByIndex byIndex = new ActionByIndex();
			final Action[] actions = values();
			CREATOR = (Parcelable.Creator<Action>) (Parcelable.Creator) new EnumCreator(byIndex, actions);
		}
		
		Action(final String mCode) {
			this.mCode = mCode;
		}
		
		@Override
		public String getCode() {
			return this.mCode;
		}
		
		public String getKey() {
			return getCode();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public String getSerialName() {
			return "Action";
		}
		
		@Override
		public long getSerialVersion() {
			return 1L;
		}
		
		@Override
		public Action getThis() {
			return this;
		}
		
		@Override
		public void writeToParcel(final Parcel parcel, final int flags) {
			EnumParcels.write(this, parcel);
		}
	}
}
