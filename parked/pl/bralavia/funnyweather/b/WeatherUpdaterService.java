/*
 * An Android intent service that runs weather syncs and location-slot deletions on one background
 * handler thread shared by the process. onStartCommand queues intents that carry a service state.
 * onHandleIntent clears the per-run fields, starts a watchdog and calls handleIntent. For a sync,
 * handleIntent picks a source, query and location, then either downloads through downloadAndSend
 * or reuses the saved weather file. combineData merges in station readings and rolls hours into
 * days, and sendWeather turns the data into display objects for SyncTracker, widgets and
 * notifications. The many instance fields hold one run's state, are reset before every intent and
 * assume these methods run in that order on a single thread.
 */
package pl.bralavia.funnyweather.b;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;
import androidx.work.ListenableWorker;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import pl.bralavia.funnyweather.ContextWrappers;
import pl.bralavia.funnyweather.LocationCache;
import pl.bralavia.funnyweather.LocationSlot;
import pl.bralavia.funnyweather.Monetization;
import pl.bralavia.funnyweather.Palette;
import pl.bralavia.funnyweather.PersistentNotification;
import pl.bralavia.funnyweather.RemoteConfig;
import pl.bralavia.funnyweather.SyncFrequency;
import pl.bralavia.funnyweather.SyncPreferences;
import pl.bralavia.funnyweather.TaskRunner;
import pl.bralavia.funnyweather.WatchDog;
import pl.bralavia.funnyweather.accessors.RawFields;
import analytics.AnalyticsEvents;
import pl.bralavia.funnyweather.asyncinit.InitStage;
import pl.bralavia.funnyweather.broadcast.LocalBroadcasts;
import pl.bralavia.funnyweather.builders.CurrentWeatherBuilder;
import pl.bralavia.funnyweather.builders.DailyWeatherBuilder;
import pl.bralavia.funnyweather.builders.ForecastDayBuilder;
import pl.bralavia.funnyweather.builders.HourlyWeatherBuilder;
import pl.bralavia.funnyweather.builders.TomorrowWeatherBuilder;
import pl.bralavia.funnyweather.builders.WeatherBuilder;
import pl.bralavia.funnyweather.builders.WeatherCollector;
import pl.bralavia.funnyweather.common.AlarmScheduler;
import pl.bralavia.funnyweather.common.AppUtils;
import pl.bralavia.funnyweather.common.BaseIntentService;
import pl.bralavia.funnyweather.common.CodeHolder;
import pl.bralavia.funnyweather.common.Holder;
import pl.bralavia.funnyweather.common.JobController;
import pl.bralavia.funnyweather.common.TemperatureAccessors;
import pl.bralavia.funnyweather.common.TimeFormat;
import pl.bralavia.funnyweather.common.Transaction;
import pl.bralavia.funnyweather.crash.CrashReporting;
import pl.bralavia.funnyweather.diagnostics.Diagnostics;
import pl.bralavia.funnyweather.filling.FillRequest;
import pl.bralavia.funnyweather.init.AsyncInitializer;
import pl.bralavia.funnyweather.jobs.PrefsWriter;
import pl.bralavia.funnyweather.jobs.StationLocationsTask;
import pl.bralavia.funnyweather.jobs.StationRequest;
import pl.bralavia.funnyweather.lfweather.LFWeather;
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily;
import pl.bralavia.funnyweather.lfweather.LFWeatherHourly;
import pl.bralavia.funnyweather.log.AppLog;
import pl.bralavia.funnyweather.log.StationFallback;
import pl.bralavia.funnyweather.logging.AppLogger;
import pl.bralavia.funnyweather.logging.EventType;
import pl.bralavia.funnyweather.lson.SerialDecoder;
import pl.bralavia.funnyweather.migration.MigrationTask;
import pl.bralavia.funnyweather.miscdata.LLocation;
import pl.bralavia.funnyweather.normalize.Consumers;
import pl.bralavia.funnyweather.normalize.RawNormalizer;
import pl.bralavia.funnyweather.notif.NotifAction;
import pl.bralavia.funnyweather.notif.NotifBuilder;
import pl.bralavia.funnyweather.notif.NotifIntentFactory;
import pl.bralavia.funnyweather.notif.RemoteInputs;
import pl.bralavia.funnyweather.notif.WearExtender;
import pl.bralavia.funnyweather.pairs.Insufficiency;
import pl.bralavia.funnyweather.periodic.EveningNotification;
import pl.bralavia.funnyweather.periodic.MorningNotification;
import pl.bralavia.funnyweather.periodic.NotificationSpec;
import pl.bralavia.funnyweather.persistent.PersistentWeatherUpdate;
import pl.bralavia.funnyweather.posting.NotificationPoster;
import pl.bralavia.funnyweather.prefs.BoolPrefs;
import pl.bralavia.funnyweather.prefs.ForecastSpan;
import pl.bralavia.funnyweather.prefs.ValuePrefs;
import pl.bralavia.funnyweather.prefsmigration.PrefsMigrationTask;
import pl.bralavia.funnyweather.release.R;
import pl.bralavia.funnyweather.serial.SerialTypeTokens;
import pl.bralavia.funnyweather.state.ServiceState;
import pl.bralavia.funnyweather.stations.Aggregates;
import pl.bralavia.funnyweather.stations.StationClient;
import pl.bralavia.funnyweather.stations.StationFetchTask;
import pl.bralavia.funnyweather.support.IoLocks;
import pl.bralavia.funnyweather.support.LocationNamer;
import pl.bralavia.funnyweather.support.ServiceHelper;
import pl.bralavia.funnyweather.sync.SyncEntryFactory;
import pl.bralavia.funnyweather.sync.SyncTracker;
import pl.bralavia.funnyweather.tasks.BundleDecoder;
import pl.bralavia.funnyweather.tasks.HourlySorter;
import pl.bralavia.funnyweather.tasks.InsufficiencyLogger;
import pl.bralavia.funnyweather.tasks.LocationMismatchEvent;
import pl.bralavia.funnyweather.tasks.LocationTask;
import pl.bralavia.funnyweather.tasks.MigrationStepTask;
import pl.bralavia.funnyweather.telemetry.Telemetry;
import pl.bralavia.funnyweather.textmanagers.TextManagerHub;
import pl.bralavia.funnyweather.types.LsonTypes;
import pl.bralavia.funnyweather.PressureUnit;
import pl.bralavia.funnyweather.TemperatureUnit;
import pl.bralavia.funnyweather.AppSettings;
import pl.bralavia.funnyweather.utils.AnalyticsTracker;
import pl.bralavia.funnyweather.utils.Downloader;
import pl.bralavia.funnyweather.utils.ParcelableEnum;
import pl.bralavia.funnyweather.utils.PermissionChecker;
import pl.bralavia.funnyweather.utils.channels.NotificationChannelType;
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherDataBundle;
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw;
import pl.bralavia.funnyweather.weatherdata.MutableWeatherDataBundle;
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw;
import pl.bralavia.funnyweather.weatherdata.TimeType;
import pl.bralavia.funnyweather.weatherdata.WeatherRaw;
import pl.bralavia.funnyweather.weatherproviders.Provider;
import pl.bralavia.funnyweather.weatherproviders.Query;
import pl.bralavia.funnyweather.weatherproviders.StationLocationRegistry;
import pl.bralavia.funnyweather.weatherproviders.WeatherException;

public final class WeatherUpdaterService extends BaseIntentService {
    /**
     * Compared with SystemClock.elapsedRealtime in handleIntent to throttle NEW_WIDGET_ON_UPDATE
     * and PERSISTENT_NOTIFICATION refreshes to one per 20 s. Being static, it spans every instance
     * in the process. Starting at -20 means the first check measures uptime plus 20 ms, so only a
     * run in roughly the first 20 s after boot is throttled.
     */
    public static long lastBkgRefreshMillis = -20L;
    /**
     * Created once per process in the static block and returned by getHandler, so every instance
     * of the service hands out the same single HandlerThread.
     */
    public static final Handler backgroundHandler;
    /**
     * Mode passed to every weather builder. resetState sets it to 0, sendWeather may turn 3 into
     * 1, 2 or -1 and 0 into -1, and shouldSyncNow gates syncing on it being 0.
     */
    private int mFillModeForNotification;
    /**
     * The intent being handled. SyncTracker.deliver receives it with every result, and
     * downloadAndSend rebuilds a rescheduling Args from its action and extras.
     */
    public Intent mCurrentIntent;
    /**
     * Default preferences, reloaded at the start of each handleIntent. They are not cleared in
     * resetState.
     */
    public volatile SharedPreferences mDefPrefs;
    public SharedPreferences mLastSyncPrefs;
    public SyncTracker mSyncTracker;
    public boolean mDownloadedDataThisRun;
    public boolean mNotifMorning;
    public boolean mPremium;
    /**
     * Set to mNowMillis minus 259200000 ms (72 hours). Comparing it with mFirstRunMillis tells
     * whether the app's first run was within the last three days.
     */
    public long mStaleDataThresholdMillis;
    public long mNowMillis;
    public File mWeatherFile;
    public boolean mResultSent;
    public boolean mForceRefresh;
    public SyncSource mSyncSource;
    public LLocation mLocObj;
    public Query mQuery;
    /**
     * Parsed from the "first_run_date" preference in downloadAndSend. It stays 0 when that
     * preference is absent, and 0 turns off both the stale-data check and the one-time analytics.
     */
    public long mFirstRunMillis;
    /**
     * Filled in by shouldSyncNow from SyncPreferences.lastSyncFor and refreshed after a download
     * marks the query synced. needsAutoSync compares it against the current time.
     */
    public long mNextSyncMillis;
    /**
     * Sync period in minutes that needsAutoSync uses. Scheduled notifications get jitter plus 30;
     * other sources use syncPeriodMinutes.
     */
    public int mPeriodMinutes;
    public boolean mCityAdded;
    public SyncPreferences mSyncPreferences;
    /**
     * Last error of the run, set by obtainLocation, downloadWeather and readSavedWeather.
     * sendWeather delivers it to SyncTracker along with the data, so a non-null value can go out
     * next to old data.
     */
    public ErrorCode errCode;
    public LocationSlot mForLocation;
    /**
     * Service state type copied in onHandleIntent when the intent was queued by onStartCommand. A
     * nonzero value makes promoteToForeground start foreground mode once the run ends.
     */
    public int mServiceFlags;
    public LApplication mApp;
    public StationClient mStationFetchClient;
    public String mLastSyncKey;
    public boolean mConnected;
    public boolean mBackgroundRequest;
    public SharedPreferences mNoPersistPrefs;
    /**
     * Job result reported by reportWorkerResult. downloadAndSend sets Success or Retry, and null
     * is reported as Failure.
     */
    public ListenableWorker.Result mWorkerResult;
    public boolean mRunningFromJob;
    /**
     * Location request started early in handleIntent. obtainLocation waits on it for at most 8192
     * ms, so the lookup overlaps the init work done in between.
     */
    public JobController<LLocation> mLocationFuture;
    /**
     * Intents whose ServiceState type was nonzero at start. onHandleIntent pops the head only when
     * it is the very same Intent object (reference comparison), keeping the queue aligned with
     * delivery order.
     */
    public final Queue<Intent> pendingIntents = new ArrayDeque<>();

    static {
        // The thread is started before its looper is read, because HandlerThread.getLooper blocks
        // until the thread has prepared one.
        HandlerThread thread = new HandlerThread("LFW_WeatherUpdaterService");
        thread.start();
        backgroundHandler = new Handler(thread.getLooper());
    }

    public WeatherUpdaterService() {
        redeliverIntents = true;
    }

    /**
     * Each source gets its own action, for example SETTINGS_CHANGED gives
     * "pl.bralavia.funnyweather.action.SYNC$General settings changed". Intents that differ only in
     * extras therefore still differ by action, and handleIntent only tests the SYNC prefix, so
     * every variant reaches the sync path.
     */
    public static String buildSyncAction(@NonNull SyncSource source) {
        return "pl.bralavia.funnyweather.action.SYNC$" + SyncSource.getKey2(source);
    }

    /**
     * Writes the source as a parcelable, stored as its ordinal by SyncSource.writeToParcel, and
     * the slot as its ordinal. A null location is written as 0. handleIntent reads the slot back
     * with CURRENT_LOCATION's ordinal as the default.
     */
    public static Intent syncIntent(@NonNull Context ctx, SyncSource src,
                                    LocationSlot location) {

        Intent intent = new Intent(ctx, WeatherUpdaterService.class);

        intent.setAction(buildSyncAction(src));
        intent.putExtra("pl.bralavia.funnyweather.extra.LIntentSender", (Parcelable) src);
        intent.putExtra("pl.bralavia.funnyweather.extra.forLocation", location == null ? 0 : location.ordinal());
        return intent;
    }

    /**
     * Premium gets 4 minutes and foreground non-premium gets 60. Background non-premium takes the
     * remote value only when it lies in (240, 1440] and falls back to 720 otherwise. For example
     * 360 stays 360, while 120 or 2000 both become 720.
     */
    public static int syncPeriodMinutes(final @NonNull SyncSource sender, final boolean premium) {
        final int periodMinutes;
        if (premium) {
            periodMinutes = 4;
        } else if (sender.isBackgroundRequest()) {
            final int periodMinutesNP = RemoteConfig.IntSettings.BKG_SYNC_FREQ_MINUTES_NONPREMIUM.get();
            periodMinutes = (periodMinutesNP > 1440 || periodMinutesNP <= 4 * 60) ? 12 * 60 : periodMinutesNP;
        } else {
            periodMinutes = 60;
        }
        return periodMinutes;
    }

    public static Intent syncIntentWithString(@NonNull Context ctx, SyncSource src) {
        Intent intent = new Intent(ctx, WeatherUpdaterService.class);
        intent.setAction(buildSyncAction(src));
        intent.putExtra("pl.bralavia.funnyweather.extra.LIntentSender_str", SyncSource.getKey2(src));
        intent.putExtra("pl.bralavia.funnyweather.extra.forLocation", 0);
        return intent;
    }

    public static boolean needsAutoSync(final @NonNull LApplication app,
                                        final @NonNull SyncSource sender,
                                        final int periodMinutes,
                                        final long now,
                                        final SharedPreferences prefs,
                                        final long nextSyncMillis) {

        // True when the given timestamp, less 1344 ms, is older than the period. With
        // periodMinutes 60 the timestamp must be more than an hour behind the wall clock. The 60L
        // factor keeps the multiplication in long arithmetic.
        final boolean syncLongDue =
                nextSyncMillis - 1344L < System.currentTimeMillis() - periodMinutes * 60L * 1000L;

        // Forced sources sync as soon as the period has passed. Others must also exceed the user
        // frequency (the premium preference, otherwise DEFAULT) less a 120000 ms grace. With a 3 h
        // frequency, a timestamp 2 h 59 min old qualifies because of that grace.
        if (syncLongDue) {
            if (SyncSource.getForceRefresh(sender)) return true;
            final SyncFrequency userFreq;
            if (app.isPremium()) {
                userFreq = (SyncFrequency) ValuePrefs.AUTO_SYNC_FREQ.getValue(prefs, SerialTypeTokens.SYNC_FREQUENCY);
            } else {
                userFreq = SyncFrequency.DEFAULT;
            }
            if (nextSyncMillis < now - userFreq.frequencyMillis + 120000L) {
                return true;
            }
        }
        return false;
    }

    public static String scheduledNotifAction(final boolean notifMorning, final boolean presync) {
        return buildSyncAction(presync
                ? SyncSource.SCHEDULED_NOTIFICATION_PRESYNC
                : SyncSource.SCHEDULED_NOTIFICATION)
                + (notifMorning ? "@morning" : "@evening");
    }

    /**
     * A null context falls back to the application instance. The result is always true whatever
     * startSync does.
     */
    public static boolean requestSettingsSync(@Nullable Context ctx) {
        if (ctx == null) ctx = LApplication.sInstance;
        startSync(ctx, SyncSource.SETTINGS_CHANGED, LocationSlot.CURRENT_LOCATION);
        return true;
    }

    /**
     * The forecast part of the query is needed when the source asks for it or when any widget
     * exists, since widgets show daily data. handleIntent passes this as Query.of's second
     * argument.
     */
    public static boolean needsSyncFor(final @NonNull SyncSource sender,
                                       final @NonNull Context ctx) {
        return SyncSource.getRequiresForecast(sender) || NewWidgetProvider.hasWidgets(ctx);
    }

    /**
     * The request is registered with SyncTracker before starting, so the tracker knows about it
     * even if the start fails. On Android O and later, startService throws IllegalStateException
     * while the app is in the background, so the intent is restarted in foreground mode; below O
     * the failure is only logged.
     */
    @SuppressLint("NewApi")
    public static void startSync(@NonNull final Context context,
                                 @NonNull final SyncSource sender,
                                 final LocationSlot location) {

        final Intent intent = syncIntent(context, sender, location);
        SyncTracker.getInstance(context).onSyncRequested(intent, sender);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            if (!AppUtils.isAtLeastO()) {
                AppLogger.logFailure(EventType.FRAMEWORK_ERROR, "WeatherUpdaterService", "sync: failed!", e);
            } else {
                AppLog.info("WeatherUpdaterService", "sync: starting in foreground mode: " + sender);
                ServiceHelper.startForegroundCompat(context, intent);
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ContextWrappers.wrap(base));
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        synchronized (this) {
            final ServiceState state = ServiceHelper.readState(this, intent, true);
            final int stateFlags = state != null ? state.type : 0;
            if (stateFlags != 0 && intent != null) {
                pendingIntents.add(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @NonNull
    @Override
    public String toString() {
        return new StringJoiner(", ", "WeatherUpdaterService[", "]")
                .add("mSyncSource=" + mSyncSource)
                .add("mQuery=" + mQuery)
                .add("mForLocation=" + mForLocation)
                .add("mIntent=" + AppUtils.describeIntent(mCurrentIntent))
                .toString();
    }

    /**
     * Reports an IllegalStateException for forced or non-background syncs and then delivers an
     * all-null result. It does not set mResultSent, so onHandleIntent's finally block still calls
     * onFinishedWithoutResult for the same intent.
     */
    public final void finishWithNoResult2() {
        if (!mForceRefresh && mBackgroundRequest) {
        } else {
            AppLog.report(new IllegalStateException(
                    "finishWithNoResult() shall not be called from explicit user sync. sender = " + mSyncSource));
        }
        mSyncTracker.deliver(null, null, null, null, mCurrentIntent, mSyncSource);
    }

    /**
     * Builds a placeholder at coordinate 0,0 with time 0 whose only content is a name from string
     * resources. sendWeather uses it so a run without a location can still be labelled. For slots
     * other than LOCATION_1 to LOCATION_7, the name depends on the auto-locate switch.
     */
    public final LLocation fallbackLocation() {
        LLocation LLoc;
        switch (mForLocation) {
            case LOCATION_1:
                LLoc = new LLocation(0.0, 0.0, 0L);
                LLoc.name = this.getString(R.string.city1);
                break;
            case LOCATION_2:
                LLoc = new LLocation(0.0, 0.0, 0L);
                LLoc.name = this.getString(R.string.city2);
                break;
            case LOCATION_3:
                LLoc = new LLocation(0.0, 0.0, 0L);
                LLoc.name = this.getString(R.string.city3);
                break;
            case LOCATION_4:
                LLoc = new LLocation(0.0, 0.0, 0L);
                LLoc.name = this.getString(R.string.city4);
                break;
            case LOCATION_5:
                LLoc = new LLocation(0.0, 0.0, 0L);
                LLoc.name = this.getString(R.string.city5);
                break;
            case LOCATION_6:
                LLoc = new LLocation(0.0, 0.0, 0L);
                LLoc.name = this.getString(R.string.city6);
                break;
            case LOCATION_7:
                LLoc = new LLocation(0.0, 0.0, 0L);
                LLoc.name = this.getString(R.string.city7);
                break;
            default:
                if (BoolPrefs.AUTO_LOCATE_SWITCH.getValue(mDefPrefs)) {
                    LLoc = new LLocation(0.0, 0.0, 0L);
                    LLoc.name = this.getString(R.string.city4);
                } else {
                    LLoc = new LLocation(0.0, 0.0, 0L);
                    LLoc.name = this.getString(R.string.city3);
                }
                break;
        }
        return LLoc;
    }

    /**
     * Handles one intent end to end. A null intent or a disabled app returns at once. Every other
     * path, including the aborts inside the sync block, ends by running LocationTask.
     */
    public final void handleIntent(final Intent intent) {
        if (intent == null) return;
        mCurrentIntent = intent;

        mApp = LApplication.sInstance;
        if (mApp.isDisabled()) return;

        mDefPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mLastSyncPrefs = getSharedPreferences("lastsync", 0);

        AppLog.info("WeatherUpdaterService", "handleIntent: " + intent.getAction());
        // Deletion of a location slot: the slot comes from an int extra, and a missing extra (-1)
        // or an unknown value is logged and nothing changes.
        if ("pl.bralavia.funnyweather.action.MIGRATE".equals(intent.getAction())) {

            final int deletedInt = intent.getIntExtra("pl.bralavia.funnyweather.extra.locationDeleted", -1);
            final LocationSlot deleted = LocationSlot.fromIntOrNull(deletedInt);
            AppLog.info("WeatherUpdaterService", "handleCityDeletion: starting");
            if (deleted == null) {
                AppLogger.logEvent(EventType.BUG, "WeatherUpdaterService", "handleCityDeletion: no location to delete");
            } else {
                final SharedPreferences.Editor defEdit = mDefPrefs.edit();
                final SharedPreferences.Editor lastSyncEdit = mLastSyncPrefs.edit();

                // Raw list of runnables executed in insertion order. The Transaction is added
                // first but filled with its steps afterwards, so by the time forEach runs it
                // already holds every step and runs before the file tasks.
                final List serializedTasks = new ArrayList<>();

                final Transaction transaction = new Transaction();
                serializedTasks.add(transaction);

                // All preference edits and weather-file moves happen under IoLocks.LOCK.
                // readSavedWeather and the weather-file write in downloadAndSend take the same
                // lock, so they never see a half-moved slot.
                synchronized (IoLocks.LOCK) {
                    final File filesDir = this.getFilesDir();
                    final LocationSlot[] values = LocationSlot.values();
                    // Deleting the last slot only needs that slot's own data cleared. For any
                    // other slot, each later slot is paired with its successor. With eight slots
                    // and slot 3 deleted, the pairs are 3-4, 4-5, 5-6 and 6-7, giving four file
                    // tasks and four preference steps.
                    if (deleted == values[values.length - 1]) {
                        transaction.steps.add(new MigrationTask(defEdit, deleted, lastSyncEdit));
                        serializedTasks.add(new LocationTask(filesDir, deleted));
                    } else {
                        final int i = deleted.ordinal();
                        for (int i1 = i; i1 < values.length - 1; i1++) {
                            final LocationSlot from = values[i1];
                            final LocationSlot to = values[i1 + 1];

                            final String locStr = mDefPrefs.getString(to.mLocNamePrefKey, null);
                            final LLocation destLoc = LLocation.fromString(locStr);

                            serializedTasks.add(new MigrationTask(filesDir, from, to));
                            transaction.steps.add(new MigrationStepTask(this, destLoc, defEdit, from, locStr, to, lastSyncEdit));
                        }
                    }
                    // Appended after every per-slot step, so it is the last step in the
                    // transaction's list.
                    transaction.steps.add(new PrefsMigrationTask(defEdit, lastSyncEdit));
                    serializedTasks.forEach(Consumers.RUN);
                }
                // Sent after the lock is released, so listeners that read the moved files do not
                // block on it.
                LocalBroadcasts.getInstance(this).sendBroadcast(new Intent("pl.bralavia.funnyweather.action.city_deleted"));
            }

        } else if (AppUtils.startsWith(intent.getAction(), "pl.bralavia.funnyweather.action.SYNC")) {
            // The source is resolved from the parcelable extra first, then from string extras in
            // this order: namespaced string key, namespaced parcelable key read as a string, then
            // the two short keys. fromString returns null for a missing or unknown key, and that
            // ends in the "Unknown request" report.
            SyncSource src = intent.getParcelableExtra(SyncSource.EXTRA_PARCELABLE_SYNC_SOURCE);
            if (src == null) {
                String srcStr = intent.getStringExtra(SyncSource.EXTRA_STRING_SYNC_SOURCE);
                if (srcStr == null)
                    srcStr = intent.getStringExtra(SyncSource.EXTRA_PARCELABLE_SYNC_SOURCE);
                if (srcStr == null)
                    srcStr = intent.getStringExtra(SyncSource.LINTENT_SENDER_STR_WITHOUT_NAMESPACE);
                if (srcStr == null)
                    srcStr = intent.getStringExtra(SyncSource.LINTENT_SENDER_WITHOUT_NAMESPACE);
                src = SyncSource.fromString(srcStr);
            }
            if (src == null) {
                final String s = "Unknown request: " + AppUtils.describeIntent(intent);
                AppLog.report(new LRuntimeException(s));
            } else sync: {
                mSyncSource = src;
                mRunningFromJob = intent.getBooleanExtra("pl.bralavia.funnyweather.extra.runningFromJob", false);
                mBackgroundRequest = src.isBackgroundRequest();
                mForceRefresh = src.isForceRefresh();
                // Widget updates and scheduled notifications override the forecast length to 4
                // days, whatever Query.of chose.
                mQuery = Query.of(SyncSource.getRequiresCurrent(src), needsSyncFor(src, this));
                if (src == SyncSource.NEW_WIDGET_ON_UPDATE || src == SyncSource.SCHEDULED_NOTIFICATION
                        || src == SyncSource.SCHEDULED_NOTIFICATION_PRESYNC) {
                    mQuery.days = 4;
                }

                mSyncTracker = SyncTracker.getInstance(this);
                final Query trackedQuery = mQuery;
                // A missing ID is written back into the intent, so a redelivered intent, or the
                // Args rebuilt from its string extras in downloadAndSend, keeps the same ID.
                // computeIfAbsent keeps the first entry if the ID is already tracked.
                String syncId = intent.getStringExtra("pl.bralavia.funnyweather.extra.syncUUID");
                if (syncId == null) {
                    syncId = UUID.randomUUID().toString();
                    intent.putExtra("pl.bralavia.funnyweather.extra.syncUUID", syncId);
                }
                // forced syncs are always announced, others only while the UI is shown
                final boolean announce = src.isForceRefresh() || !SyncTracker.sUiHidden;
                mSyncTracker.syncs.computeIfAbsent(syncId, new SyncEntryFactory(announce, trackedQuery));
                if (announce) {
                    mSyncTracker.notifySyncStarted(src);
                }

                // Started before the slow init steps below, so the location lookup runs while they
                // complete. obtainLocation collects the result.
                mLocationFuture = LocationCache.requestLocation(this);

                mNoPersistPrefs = getSharedPreferences("nopersist", 0);

                mConnected = AppUtils.isConnected(this);

                // Records the wall-clock time of the latest persistent-notification alarm in the
                // non-persisted preferences.
                if (src == SyncSource.PERSISTENT_NOTIFICATION || src == SyncSource.PERSISTENT_NOTIFICATION_SETTING_CHANGED) {
                    mNoPersistPrefs.edit().putLong("last_persistent_alarm", System.currentTimeMillis()).apply();
                }

                Provider currentProvider = Provider.getCurrent(mDefPrefs);

                // For this provider, station locations are loaded in the background while the sync
                // continues.
                if (currentProvider == Provider.AERIS) {
                    final StationLocationRegistry instance = StationLocationRegistry.INSTANCE;
                    TaskRunner.execute(new StationLocationsTask(instance), "StationLocations");
                }

                final String providerName = currentProvider.mCodeName;
                Telemetry.getInstance().reporter.setCustomKey("WPROVIDER", providerName);
                FirebaseAnalytics.getInstance(this).setUserProperty("wprovider", providerName);

                // Blocks until these init stages finish, because crash reporting, remote config
                // and analytics below depend on them.
                AsyncInitializer.awaitAll(
                        InitStage.CORE_INIT,
                        InitStage.NOTIFICATIONS,
                        InitStage.GANAL
                );

                CrashReporting.install(AppLog.SINK, Diagnostics.DEFAULT);

                RemoteConfig.initFor(RemoteConfig.ServiceId.WEATHER_UPDATER_SERVICE);
                Monetization.ensureProperState(true);

                mNotifMorning = intent.getBooleanExtra("pl.bralavia.funnyweather.extra.notifBoolMorning", false);

                AppLog.info("WeatherUpdaterService", "handleIntent: started: " + toString());
                mPremium = mApp.isPremium();
                if (mPremium) {
                    PrefsWriter.putBoolean(mDefPrefs, "ever_premium", true);
                }
                // Scheduled notifications use the remote jitter plus 30 minutes as their period.
                // With a jitter of 15, needsAutoSync treats data older than 45 minutes as due.
                if (src == SyncSource.SCHEDULED_NOTIFICATION || src == SyncSource.SCHEDULED_NOTIFICATION_PRESYNC)
                    mPeriodMinutes = RemoteConfig.IntSettings.PERIODIC_NOTIF_JITTER_MINS.get() + 30;
                else mPeriodMinutes = syncPeriodMinutes(src, mPremium);

                mForLocation = LocationSlot.fromInt(intent.getIntExtra("pl.bralavia.funnyweather.extra.forLocation",
                        LocationSlot.CURRENT_LOCATION.ordinal()));

                // A stored jitter is regenerated when it is missing (read as Integer.MAX_VALUE) or
                // not below the current remote maximum. With a maximum of 20 and a stored 25, a
                // new value in [0, 20) is drawn. A maximum of 0 stores 0. The seconds jitter
                // always stays in [0, 60).
                final SharedPreferences np = getSharedPreferences("nopersist", 0);
                final int notifJitterMins = RemoteConfig.IntSettings.PERIODIC_NOTIF_JITTER_MINS.get();
                final SharedPreferences.Editor edit = np.edit();
                if (np.getInt("jitter_mins", Integer.MAX_VALUE) >= notifJitterMins) {
                    edit.putInt("jitter_mins", notifJitterMins > 0 ? new Random().nextInt(notifJitterMins) : 0);
                }
                if (np.getInt("jitter_secs", Integer.MAX_VALUE) >= 60) {
                    edit.putInt("jitter_secs", new Random().nextInt(60));
                }
                edit.apply();

                if (RemoteConfig.BoolSettings.ALARM_REINIT_FROM_WUS.get()) {
                    AlarmScheduler.reschedule(this, false);
                }

                // The slot decides which last-sync key and weather file this run uses.
                mLastSyncKey = mForLocation.mLastSyncPrefKey;
                if (src == SyncSource.MAIN_ACTIVITY_CITY_SELECTOR) {
                    mCityAdded = intent.getBooleanExtra("pl.bralavia.funnyweather.extra.city_added", false);
                }

                // The start time is taken once and reused by needsAutoSync, so every check in the
                // run compares against the same instant.
                mNowMillis = System.currentTimeMillis();
                mStaleDataThresholdMillis = mNowMillis - 259200000L;
                mSyncPreferences = SyncPreferences.load(mLastSyncPrefs, mLastSyncKey);

                // A scheduled notification whose alarm fires more than 8 hours from the configured
                // hour is dropped. For an evening hour of 20 firing at 9, the difference is 11, so
                // it aborts. The difference does not wrap around midnight, so hour 23 against hour
                // 1 counts as 22.
                if (mSyncSource == SyncSource.SCHEDULED_NOTIFICATION || mSyncSource == SyncSource.SCHEDULED_NOTIFICATION_PRESYNC) {
                    final int periodicNotifHour = mNotifMorning ? ForecastSpan.NOTIF_MORNING_HOUR.getValue(mDefPrefs)
                            : ForecastSpan.NOTIF_EVENING_HOUR.getValue(mDefPrefs);

                    final int currentHourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    final int abs = Math.abs(currentHourOfDay - periodicNotifHour);
                    if (abs > 8) {
                        AppLogger.logEvent(EventType.FAIL, "WeatherUpdaterService", "handleActionSync: alarm misfire, aborting periodic notif@" + periodicNotifHour);
                        finishWithNoResult2();
                        break sync;
                    }
                }

                final NotificationChannelType notification = SyncSource.getNotification(mSyncSource);

                // Only sources tied to a channel are checked, and only on Android N and later. N
                // checks the app-wide switch, Q and later also treat paused notifications as
                // disabled, and O and later need the channel to exist with importance above
                // IMPORTANCE_NONE. A missing channel is reported and counts as disabled.
                if (notification != null && AppUtils.isAtLeastN()) {
                    final NotificationManager nm = this.getSystemService(NotificationManager.class);

                    boolean enabled = nm.areNotificationsEnabled();
                    if (enabled) {
                        if (!AppUtils.isAtLeastO()) {
                        } else {
                            if (AppUtils.isAtLeastQ() && nm.areNotificationsPaused()) {
                                enabled = false;
                            } else {
                                final NotificationChannel channel = nm.getNotificationChannel(NotificationChannelType.getId(notification));
                                if (channel == null) {
                                    enabled = false;
                                    AppLog.report(new IllegalStateException("No channel for id: " + notification));
                                } else {
                                    final int importance = channel.getImportance();
                                    enabled = importance > NotificationManager.IMPORTANCE_NONE;
                                }
                            }
                        }
                    }

                    if (!enabled) {
                        final String s = "handleActionSync: aborting sync from: " + mSyncSource + ", disabled channel: " + notification;
                        AppLogger.logEvent(EventType.POINTLESS_NOTIF_SYNC, "WeatherUpdaterService", s);
                        finishWithNoResult2();
                        break sync;
                    }
                }

                final File filesDir = this.getFilesDir();
                mWeatherFile = new File(filesDir, mForLocation.mWeatherFileName);

                // May return null and set errCode. That null is kept and later turned into a
                // no-location error in downloadAndSend.
                mLocObj = obtainLocation();

                final StationClient stationClient = new StationClient();
                mStationFetchClient = stationClient;
                // Station data is skipped without a location or when distanceTo STATION_LOCATION
                // gives 8192 or more. Otherwise it is requested in the background when remote
                // config allows. combineData later runs StationFetchTask under the same
                // stationClient.lock.
                final boolean skipping = mLocObj == null ||
                        StationClient.STATION_LOCATION.distanceTo(mLocObj) >= 8192f;

                if (!skipping && RemoteConfig.BoolSettings.LWS2API_ENABLED.get()) {
                    TaskRunner.execute(new StationRequest(stationClient), "ZsuiwalStationClient");
                } else {
                    AppUtils.runLocked(stationClient.lock, new StationFallback(stationClient));
                }
                // These background sources are throttled to one refresh per 20 s across instances.
                // If the last refresh was 12000 ms ago, the run aborts and logs 12 s. The
                // timestamp is updated only when the run goes ahead.
                if (mSyncSource == SyncSource.NEW_WIDGET_ON_UPDATE || mSyncSource == SyncSource.PERSISTENT_NOTIFICATION) {
                    final long elapsedRealtime = SystemClock.elapsedRealtime();
                    final long timeSinceLast = elapsedRealtime - lastBkgRefreshMillis;
                    final long requiredDelay = TimeUnit.SECONDS.toMillis(20);
                    if (timeSinceLast < requiredDelay) {
                        final long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(timeSinceLast);
                        final String s = "handleActionSync: aborting a bkg refresh from: " + mSyncSource + " because a bkg refresh was done " + elapsedSeconds + " s ago.";
                        AppLogger.logEvent(EventType.BKG_REFRESH_THROTTLE, "WeatherUpdaterService", s);
                        finishWithNoResult2();
                        break sync;
                    }
                    lastBkgRefreshMillis = SystemClock.elapsedRealtime();
                }
                // Stays true when this branch downloads instead, so combineData is not run a
                // second time on the saved data.
                boolean cantCombine = true;

                MutableWeatherDataBundle serializedWeather;
                // The session is closed by try-with-resources even on an exception. The static
                // begin and end calls bracket the work, and end runs only on a normal exit.
                try (final TextManagerHub.TextManagerSession session = TextManagerHub.openSession()) {
                    TextManagerHub.TextManagerSession.begin();
                    // When no sync is due, the saved weather file is reused. It is refreshed
                    // instead when no file was readable, or when the saved current reading lies
                    // more than 65536 by distanceTo from the location.
                    if (shouldSyncNow()) {
                        downloadAndSend(mQuery, session);
                    } else {
                        serializedWeather = null;
                        if (mWeatherFile.exists()) {
                            serializedWeather = readSavedWeather(mWeatherFile);
                        }
                        if (LApplication.getWidgetProviderClass(this) != WeatherUpdaterService.class) {
                            AppLog.onUnexpectedWidgetClass();
                        }
                        // Replacing a null location with the fallback before the checks below
                        // means isDummy and combineData always get an object.
                        if (mLocObj == null)
                            mLocObj = fallbackLocation();
                        if (serializedWeather != null) {
                            final MutableWeatherRaw savedCurrent = serializedWeather.current;
                            // Saved data without a current reading, or a dummy location, skips the
                            // distance check and is combined as-is.
                            if (savedCurrent != null && !mLocObj.isDummy()) {
                                final double latitude = savedCurrent.latitude;
                                final double longitude = savedCurrent.longitude;
                                savedCurrent.ensureTime();
                                final long time = savedCurrent.time;
                                if (new LLocation(latitude, longitude, time).distanceTo(mLocObj) > 65536.0F) {
                                    AppLogger.logEvent(EventType.LOCATION_MISMATCH, "WeatherUpdaterService", "handleActionSync: ");
                                    AppLog.warn("WeatherUpdaterService", "handleActionSync: location mismatch, syncing!");
                                    downloadAndSend(mQuery, session);
                                } else {
                                    cantCombine = false;
                                }
                            } else {
                                cantCombine = false;
                            }
                        } else {
                            AppLog.warn("WeatherUpdaterService", "handleActionSync: no real data, syncing");
                            downloadAndSend(mQuery, session);
                        }
                        if (!cantCombine) {
                            combineData(serializedWeather, mLocObj, session);
                        }
                    }
                    TextManagerHub.TextManagerSession.end();
                }
            }
        }
        // Runs after every sync outcome and after a migration, but not after the early returns for
        // a null intent or a disabled app.
        TaskRunner.execute(new LocationTask(this, intent), "IAB_Sync");
    }

    /**
     * Only job-started runs report back, through the controller registered for the source. Runs
     * that never set a result, such as aborts or migrations, report Failure.
     */
    public final void reportWorkerResult() {
        if (!mRunningFromJob) return;
        final JobController.Handle controller = LJobService.getController(mSyncSource);
        if (controller == null) return;
        if (mWorkerResult == null) mWorkerResult = new ListenableWorker.Result.Failure();
        controller.setResult(mWorkerResult);
    }

    /**
     * Synchronized on this like the queue handling. It does nothing without flags or below Android
     * O. Flags equal to 21 map to type 2 and any other nonzero value to 1.
     */
    public final synchronized void promoteToForeground() {
        if (mServiceFlags == 0) return;
        if (!AppUtils.isAtLeastO()) return;

        final int type = mServiceFlags == 21 ? 2 : 1;
        ServiceHelper.startForeground(this, mCurrentIntent, type);
    }

    /**
     * The service instance handles many intents, so every per-run field goes back to its default
     * before each one. mDefPrefs, mLastSyncPrefs, mApp and mLocObj are not cleared; the sync path
     * reassigns them before use.
     */
    public final void resetState() {
        mDownloadedDataThisRun = false;
        mCityAdded = false;
        mSyncSource = null;
        mForLocation = null;
        mNotifMorning = false;
        mFillModeForNotification = 0;
        mWeatherFile = null;
        mSyncPreferences = null;
        mNextSyncMillis = 0;
        mFirstRunMillis = 0;
        mStaleDataThresholdMillis = 0;
        mLastSyncKey = null;
        mRunningFromJob = false;
        mConnected = false;
        errCode = null;
        mSyncTracker = null;
        mBackgroundRequest = false;
        mQuery = null;
        mCurrentIntent = null;
        mPeriodMinutes = 0;
        mNowMillis = 0;
        mWorkerResult = null;
        mLocationFuture = null;
        mNoPersistPrefs = null;
        mStationFetchClient = null;
        mPremium = false;
        mServiceFlags = 0;
        mResultSent = false;
        mForceRefresh = false;
    }

    /**
     * Needs a location, a connection and data before overlaying station readings. Forced sources
     * pass false as the background flag to StationFetchTask. The overlay writes into data.current
     * itself, so downloadAndSend later saves those values to the weather file.
     */
    public final void combineData(final MutableWeatherDataBundle data,
                                  @Nullable final LLocation currentLocation,
                                  final TextManagerHub.TextManagerSession textManagerSession) {
        if (currentLocation != null && mConnected && data != null) {
            final StationClient stationClient = mStationFetchClient;
            final MutableWeatherRaw targetWeather = data.current;
            final boolean isBackgroundRequest = !SyncSource.getForceRefresh(mSyncSource);
            if (targetWeather != null) {
                final Holder stationResult = new Holder<>();
                final Holder stationError = new Holder<>();
                AppUtils.runLocked(stationClient.lock,
                        new StationFetchTask(stationClient, isBackgroundRequest, stationError, stationResult));
                if (stationError.value != null) {
                    AppLogger.logFailure(EventType.LAPI_FAILED, "ZsuiwalStationClient",
                            "combineIfApplicable: exception", (Throwable) stationError.value);
                } else if (stationResult.value != null) {
                    final long now = System.currentTimeMillis();
                    final MutableWeatherRaw station = (MutableWeatherRaw) stationResult.value;
                    station.ensureTime();
                    // A station reading is dropped when it is 1200000 ms (20 minutes) old or
                    // older, or when any listed field is missing or the condition code is
                    // negative. Otherwise its position, time and measurements replace the current
                    // values and fromStation is set.
                    if (now - station.time >= 1200000L) {
                        AppLogger.logEvent(EventType.LAPI_FAILED, "ZsuiwalStationClient",
                                "combineIfApplicable: outdated");
                    } else {
                        if (station.isEmpty() || WeatherRaw.Values.isMissing(station.getTemperature())
                                || WeatherRaw.Values.isMissing(station.getApparentTemperature())
                                || WeatherRaw.Values.isMissing(station.getHumidity())
                                || WeatherRaw.Values.isMissing(station.getPressure())
                                || WeatherRaw.Values.isMissing(station.getWindSpeed())
                                || WeatherRaw.Values.isMissing(station.getWindBearing())
                                || WeatherRaw.Values.isMissing(station.getDewPoint())
                                || station.getConditionCode() < 0) {
                            AppLogger.logEvent(EventType.LAPI_FAILED, "ZsuiwalStationClient",
                                    "combineIfApplicable: invalid source data");
                        } else {
                        targetWeather.latitude = station.latitude;
                        targetWeather.longitude = station.longitude;
                        station.ensureTime();
                        targetWeather.setTime(station.time);
                        targetWeather.temperature = station.temperature;
                        targetWeather.apparentTemperature = station.apparentTemperature;
                        targetWeather.humidity = station.humidity;
                        targetWeather.pressure = station.pressure;
                        targetWeather.windSpeed = station.windSpeed;
                        targetWeather.windBearing = station.windBearing;
                        targetWeather.dewPoint = station.dewPoint;
                        targetWeather.precipIntensity = station.precipIntensity;
                        targetWeather.visibility = station.visibility;
                        targetWeather.fromStation = true;
                        }
                    }
                }
            }
        }
        ImmutableWeatherDataBundle immutable;
        if (data == null) {
            immutable = null;
        } else {
            // The query is rebuilt from what the bundle holds. For example 48 hourly and 7 daily
            // entries give hours 48, days 7, and current true only when a current entry exists.
            final MutableWeatherDataBundle filled = new MutableWeatherDataBundle(data);
            final Query filledQuery = filled.query;
            filledQuery.current = filled.current != null;
            filledQuery.hours = filled.hourly.size();
            filled.query.days = filled.daily.size();
            // For each day, the index of the first hourly entry on the same date is recorded. Days
            // with no matching hour get no entry, and the aggregation below leaves them unchanged.
            if (!filled.hourly.isEmpty() && !filled.daily.isEmpty()) {
                for (MutableWeatherRaw day : filled.daily) {
                    final List<MutableWeatherRaw> hours = filled.hourly;
                    int start = 0;
                    while (true) {
                        if (start >= hours.size()) {
                            start = -1;
                            break;
                        }
                        if (hours.get(start).isSameDay(day)) {
                            break;
                        }
                        start++;
                    }
                    if (start >= 0) {
                        filled.dayStarts.put(day, start);
                    }
                }
            }
            // Each day with a start index is rebuilt from up to 24 hourly entries counted from
            // that index, without cutting at the date boundary. With 30 hours and a start of 20,
            // only 10 hours are used. The window is never empty, so the extreme seed values are
            // always replaced.
            if (!filled.hourly.isEmpty() && !filled.daily.isEmpty()) {
                for (int i = 0; i < filled.daily.size(); i++) {
                    final MutableWeatherRaw day = filled.daily.get(i);
                    final Integer start = filled.dayStarts.get(day);
                    if (start != null) {
                        // aggregate the day's hours (at most 24) into the daily entry
                        final List<MutableWeatherRaw> hours = filled.hourly.subList(start,
                                Math.min(start.intValue() + 24, filled.hourly.size()));
                        double maxTemperature = -1.7976931348623157E308;
                        double maxGust = -1.7976931348623157E308;
                        for (MutableWeatherRaw hour : hours) {
                            final double gust = hour.windGust;
                            if (gust > maxGust) {
                                maxGust = gust;
                            }
                        }
                        day.windGust = maxGust;
                        // Precipitation is summed over the window, the day's low is the lowest
                        // hourly minimum, its high is the highest hourly maximum, and cloud cover
                        // is averaged.
                        day.precipIntensity = Aggregates.sumOf(hours, RawFields.PRECIPITATION);
                        double minTemperature = Double.MAX_VALUE;
                        for (MutableWeatherRaw hour : hours) {
                            final double temperatureMin = hour.temperatureMin;
                            if (temperatureMin < minTemperature) {
                                minTemperature = temperatureMin;
                            }
                        }
                        day.temperatureMin = minTemperature;
                        for (MutableWeatherRaw hour : hours) {
                            final double temperatureMax = hour.temperatureMax;
                            if (temperatureMax > maxTemperature) {
                                maxTemperature = temperatureMax;
                            }
                        }
                        day.temperatureMax = maxTemperature;
                        day.cloudCover = Aggregates.averageOf(hours, RawFields.CLOUD_COVER);
                        day.normalize();
                    }
                }
            }
            // The aggregation runs before the limits, so a day's window may use hours that the
            // limit to Query.maxHours later drops. Daily entries are capped at 15.
            filled.finish();
            filled.daily = MutableWeatherDataBundle.limit(filled.daily, 15, TemperatureAccessors.DAILY_ORDER);
            filled.hourly = MutableWeatherDataBundle.limit(filled.hourly, Query.maxHours(), HourlySorter.INSTANCE);
            final MutableWeatherRaw current = filled.current;
            if (current != null) {
                current.normalize();
            }
            filled.daily.forEach(RawNormalizer.DAILY);
            filled.hourly.forEach(Consumers.HOURLY);
            immutable = new ImmutableWeatherDataBundle(filled);
        }
        // Called even with null data, so a failed run still delivers its error code.
        sendWeather(immutable, currentLocation, textManagerSession);
    }

    /**
     * Turns the bundle into display objects and delivers them. A null bundle is delivered as an
     * error only. A missing error code is reported and replaced with OTHER, so SyncTracker always
     * gets a code with empty data.
     */
    public final void sendWeather(final ImmutableWeatherDataBundle data,
                                  @Nullable final LLocation currentLocation,
                                  final TextManagerHub.TextManagerSession textManagerSession) {
        final LLocation LLoc;
        if (currentLocation == null) LLoc = fallbackLocation();
        else LLoc = currentLocation;

        if (data == null) {
            AnalyticsTracker.logError(errCode);
            if (errCode == null) {
                AppLog.report(new NullPointerException("Null errror code"));
                errCode = ErrorCode.OTHER;
            }
            AppLogger.logEvent(EventType.WEATHER_DOWNLOAD_FAIL, "WeatherUpdaterService",
                    "setNSendWeather: no weather; error code: " + errCode);
            mSyncTracker.deliver(null, null, null, errCode, mCurrentIntent, mSyncSource);
            mResultSent = true;
            return;
        }

        // Mode 3 is resolved from whether filling is on for this context or for the application,
        // and whether data was downloaded this run.
        if (mFillModeForNotification == 3) {
            if (AppUtils.isFillEnabled(this)) {
                mFillModeForNotification = 1;
            } else if (mDownloadedDataThisRun) {
                mFillModeForNotification = -1;
            } else {
                if (AppUtils.isFillEnabled(mApp)) {
                    mFillModeForNotification = 2;
                } else {
                    mFillModeForNotification = -1;
                }
            }
        }

        final ImmutableWeatherRaw currentRaw = data.current;
        // A current reading more than 65536 by distanceTo from the used location is logged in the
        // background and does not stop delivery. Dummy locations and the "use_dummy_weather"
        // preference skip the check.
        if (currentRaw != null && !LLoc.isDummy() &&
                !mDefPrefs.getBoolean("use_dummy_weather", false)) {
            LLocation onForecastIoLoc = new LLocation(currentRaw.latitude, currentRaw.longitude, currentRaw.time);
            final float distance = onForecastIoLoc.distanceTo(LLoc);
            if (distance > 65536.0F) {
                final Provider provider = currentRaw.getProvider();
                final LLocation userLoc = new LLocation(LLoc);
                final LocationMismatchEvent mismatchEvent =
                        new LocationMismatchEvent(onForecastIoLoc, userLoc, distance, provider);

                TaskRunner.execute(mismatchEvent, "WeatherUpdaterService@location_mismatch");
            }
        }

        LFWeather currentWeather;
        LFWeatherDaily[] dailies;
        LFWeatherHourly[] hourlies;
        String currentLoc;

        // All builders run under the TextManagerHub class lock, so text generation is serialized
        // with other code that holds that lock.
        synchronized (TextManagerHub.class) {
            if (this.mFillModeForNotification == 0) {
                final Random r = new Random();
                // && binds tighter than ||, so mode 0 becomes -1 either when the first run falls
                // within the last 72 hours or on a 3-in-10 random draw. The draw happens only when
                // the first condition is false.
                if (mFirstRunMillis != 0 && mStaleDataThresholdMillis != 0 && mFirstRunMillis >= mStaleDataThresholdMillis || r.nextInt(10) < 3) {
                    mFillModeForNotification = -1;
                }
            }

            // A location without a name is named through LocationNamer, which sets LLoc.name. The
            // builders below therefore receive that name.
            if (!TextUtils.isEmpty(LLoc.name)) {
                currentLoc = LLoc.name;
            } else {
                LocationNamer.resolveName(LLoc, false);
                currentLoc = LLoc.name;
            }
            final ImmutableWeatherRaw raw = data.current;
            if (raw == null) {
                currentWeather = null;
            } else {
                synchronized (WeatherUpdaterService.class) {
                    final WeatherBuilder currentWeatherBuilder = new CurrentWeatherBuilder(
                            raw,
                            mFillModeForNotification,
                            currentLoc,
                            TextManagerHub.CURRENT_TEXTS,
                            textManagerSession);

                    currentWeatherBuilder.freshData = mDownloadedDataThisRun;
                    currentWeather = currentWeatherBuilder.build();
                }
            }
            dailies = buildDailies(LLoc.name, data, textManagerSession);
            hourlies = buildHourlies(LLoc.name, data, textManagerSession);
        }
        // The result counts as complete when every requested part is present: a non-empty current
        // when current was asked for, and non-empty hourly or daily lists when those were asked
        // for. An incomplete result without an error code is only logged.
        boolean complete = false;
        final Query query = mQuery;
        if (query.current && (data.current == null || data.current.isEmpty())) {
        } else if ((!query.wantsHourly() || !data.hourly.isEmpty()) && (!query.wantsDaily() || !data.daily.isEmpty())) {
            complete = true;
        }
        if (!complete && errCode == null) {
            AppLogger.logEvent(EventType.WEATHER_EXCEPTION, "WeatherUpdaterService",
                    "setNSendWeather: incomplete weather, but no explicit error");
        }

        mSyncTracker.deliver(currentWeather, hourlies, dailies, errCode, mCurrentIntent, mSyncSource);
        mResultSent = true;

        // Widgets and the persistent notification follow only the current-location slot.
        // widgetDailies always has four slots, so two dailies give two entries followed by two
        // nulls.
        if (mForLocation == LocationSlot.CURRENT_LOCATION) {
            final LFWeatherDaily[] widgetDailies = new LFWeatherDaily[4];
            if (dailies.length != 0)
                System.arraycopy(dailies, 0, widgetDailies, 0, Math.min(4, dailies.length));

            if (currentWeather != null) {
                final WidgetUpdaterService.LFWidgetWeather widgetWeather =
                        new WidgetUpdaterService.LFWidgetWeather(currentWeather, widgetDailies);
                final Intent widgetIntent = new Intent(this, WidgetUpdaterService.class);
                widgetIntent.setAction("pl.bralavia.funnyweather.action.SEND_WIDGET_WEATHER");
                widgetIntent.putExtra("pl.bralavia.funnyweather.extra.LFWeather_widget", widgetWeather);
                try {
                    startService(widgetIntent);
                } catch (IllegalStateException e) {
                    if (!AppUtils.isAtLeastO()) {
                        AppLog.report(e);
                    } else {
                        AppLog.info("WidgetUpdaterService", "updateWidgets: starting in foreground mode");
                        ServiceHelper.startForegroundCompat(this, widgetIntent);
                    }
                }
                // The persistent notification is updated under its own monitor. A stored
                // "notifFail" flag turns it off; otherwise the update is posted to the main
                // thread.
                final PersistentNotification persistent = PersistentNotification.getInstance(this);
                synchronized (persistent) {
                    if (persistent.enabled) {
                        if (persistent.prefs.getBoolean("notifFail", false)) {
                            AppLogger.logEvent(EventType.FRAMEWORK_ERROR, "PersistentNotification",
                                    "updateWeather: notification disabled due to a system bug");
                            persistent.setEnabled(false, true);
                        } else {
                            LApplication.sMainHandler.post(new PersistentWeatherUpdate(persistent, currentWeather));
                        }
                    }
                }
            }
        }

        // Only SCHEDULED_NOTIFICATION builds a notification, never the presync. A day with both
        // lists non-empty, no system failure flag and no notification of this kind yet today is
        // required.
        if (mSyncSource == SyncSource.SCHEDULED_NOTIFICATION) {
            if (hourlies.length == 0 || dailies.length == 0) {
                AppLogger.logFailure(EventType.FAIL, "WeatherUpdaterService", "setNSendWeather: no hourlies/dailies", null);
                return;
            }

            if (mDefPrefs.getBoolean("notifFail", false)) {
                AppLogger.logFailure(EventType.FRAMEWORK_ERROR, "WeatherUpdaterService", "prepareAndSendNotification: disabled due to a system bug", null);
                return;
            }

            final Calendar now = Calendar.getInstance();
            final Calendar last = Calendar.getInstance();
            last.setTimeInMillis(mNoPersistPrefs.getLong(mNotifMorning ? "last_notif_morning" : "last_notif_evening", 0));
            // At most one morning and one evening notification per calendar day. A missing
            // timestamp reads as 0, which falls in 1970, so it never matches today.
            if (last.get(Calendar.YEAR) == now.get(Calendar.YEAR) && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                AppLogger.logFailure(EventType.NOTIFICATION_OVERLOAD, "WeatherUpdaterService", "prepareAndSendNotification: " +
                        (mNotifMorning ? "morning" : "evening") + " notification shown today! Last time: " +
                        TimeFormat.format(last.getTimeInMillis()), null);
                return;
            }

            final NotificationSpec spec;
            final boolean next;
            // The morning notification uses the hourlies and today's daily. The evening one needs
            // tomorrow's entry at index 1, and next makes its tap open the week page.
            if (mNotifMorning) {
                try {
                    spec = new MorningNotification(this, hourlies, dailies.length > 0 ? dailies[0] : null);
                } catch (LException e) {
                    AppLogger.logFailure(EventType.FAIL, "WeatherUpdaterService", "prepareAndSendNotification: invalid state, skipping", e);
                    return;
                }
                next = false;
            } else {
                if (dailies.length < 2) {
                    AppLogger.logFailure(EventType.FAIL, "WeatherUpdaterService", "prepareAndSendNotification: no weather for tomorrow", null);
                    return;
                }
                final LFWeatherDaily tomorrow = dailies[1];
                if (tomorrow == null) {
                    AppLogger.logFailure(EventType.BUG, "WeatherUpdaterService", "prepareAndSendNotification: tomorrow null", null);
                    return;
                }
                spec = new EveningNotification(this, tomorrow);
                next = true;
            }

            final NotificationSpec.NotificationParts notification = spec.parts;
            final Intent accentIntent = notification.intent;
            String sound = mNotifMorning ? "morning" : "evening";
            // A spec without a title or an icon resource is dropped rather than posted.
            if (notification.title == null || notification.iconRes == 0) {
                AppLogger.logFailure(EventType.BUG, "WeatherUpdaterService", "prepareAndSendNotification: nWeather invalid once more: " + spec, null);
                return;
            }
            // defaults -1 equals Notification.DEFAULT_ALL, visibility 1 equals VISIBILITY_PUBLIC,
            // and flag 16 equals FLAG_AUTO_CANCEL, so the notification clears itself when tapped.
            final NotifBuilder builder = new NotifBuilder(this, "main");
            builder.priority = 1;
            builder.defaults = -1;
            builder.visibility = 1;
            builder.setContentTitle(spec.parts.title);
            builder.largeIcon = spec.parts.largeIcon;
            builder.setFlag(16, true);
            builder.setContentText(spec.parts.text);

            final ArrayList<NotifAction> actions = new ArrayList<>();
            final ArrayList<Notification> pagesF = new ArrayList<>();
            final Bundle extras = new Bundle();
            if (!actions.isEmpty()) {
                final ArrayList<Notification.Action> actionExtrasF = new ArrayList<>(actions.size());
                for (final NotifAction action : actions) {
                    final int sdk = Build.VERSION.SDK_INT;
                    final IconCompat compatIcon = action.getIconCompat();
                    final Notification.Action.Builder builderWear = new Notification.Action.Builder(
                            compatIcon == null ? null : compatIcon.toIcon(),
                            action.title,
                            action.actionIntent);
                    final Bundle actionExtras;
                    if (action.extras != null) {
                        actionExtras = new Bundle(action.extras);
                    } else {
                        actionExtras = new Bundle();
                    }
                    actionExtras.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies);
                    if (sdk >= Build.VERSION_CODES.N) {
                        builderWear.setAllowGeneratedReplies(action.allowGeneratedReplies);
                    }
                    builderWear.addExtras(actionExtras);
                    final RemoteInputs[] remoteInputs = action.remoteInputs;
                    if (remoteInputs != null) {
                        for (RemoteInput input : RemoteInputs.toPlatform(remoteInputs)) {
                            builderWear.addRemoteInput(input);
                        }
                    }
                    actionExtrasF.add(builderWear.build());
                }
                extras.putParcelableArrayList("actions", actionExtrasF);
            }
            if (!pagesF.isEmpty()) {
                extras.putParcelableArray("pages", pagesF.toArray(new Notification[pagesF.size()]));
            }
            // The wearable extras are attached under the platform's wearable-extensions key. They
            // carry actions and pages only when those lists are non-empty.
            builder.getExtras().putBundle("android.wearable.EXTENSIONS", extras);

            final WearExtender wearExtender = new WearExtender();
            wearExtender.bigText(spec.parts.text);

            builder.setStyle(wearExtender);

            // A user-chosen sound clears defaults, because DEFAULT_SOUND within DEFAULT_ALL would
            // override the sound set on the builder.
            final String ringtoneUri = mDefPrefs.getString(mNotifMorning ? "morning_notif_sound" : "evening_notif_sound", null);
            if (!TextUtils.isEmpty(ringtoneUri)) {
                builder.setSound(Uri.parse(ringtoneUri));
                builder.defaults = 0;
            }

            builder.notification.icon = spec.parts.iconRes;
            final NotifIntentFactory notifIntentFactory = new NotifIntentFactory(this);
            notifIntentFactory.addIntentWithParents(accentIntent);
            // Only the evening notification marks the first intent of the stack with PAGE_WEEK.
            // Without that intent the notification is reported and not posted.
            if (next) {
                final Intent pageWeekIntent = notifIntentFactory.editIntentAt(0);
                if (pageWeekIntent == null) {
                    AppLog.report(new IllegalStateException("No intent"));
                    return;
                }
                pageWeekIntent.putExtra("pl.bralavia.funnyweather.extra.PAGE_WEEK", true);
            }

            // FLAG_UPDATE_CURRENT puts the latest extras into an existing matching PendingIntent,
            // and FLAG_IMMUTABLE prevents other apps from changing them.
            builder.contentIntent = notifIntentFactory.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm == null) {
                AppLogger.logFailure(EventType.FRAMEWORK_ERROR, "WeatherUpdaterService",
                        "prepareAndSendNotification: null NotificationManager",
                        new NullPointerException("getSystemService(Context.NOTIFICATION_SERVICE)"));
                return;
            }

            // Fixed ids 1 and 2, so a new morning or evening notification replaces an earlier one
            // of the same kind still on screen.
            final int id = mNotifMorning ? 1 : 2;
            final Notification compat = builder.build();
            final NotificationPoster completeTask = new NotificationPoster(nm, id, builder);
            final boolean posted = AppUtils.tryNotify(compat, id, completeTask);
            // The timestamp that limits notifications to once a day, and the analytics, are
            // recorded only when posting succeeded.
            if (posted) {
                mNoPersistPrefs.edit()
                        .putLong(mNotifMorning ? "last_notif_morning" : "last_notif_evening", System.currentTimeMillis())
                        .apply();

                AppLog.info("WeatherUpdaterService", "prepareAndSendNotification: sent " + sound);

                final boolean morning = mNotifMorning;
                final HitBuilders.EventBuilder baseEvent = new HitBuilders.EventBuilder()
                        .setCategory("Notification shown")
                        .setAction(morning ? "morning" : "evening");
                AnalyticsTracker.send(baseEvent);
                final String action = "notif_shown" + (morning ? "morning" : "evening");
                AnalyticsTracker.logFirebase(AppUtils.toEventName(action), null);
            }
        }
    }

    /**
     * Returns an array as long as the hourly list, with no size limit applied. A null raw entry
     * leaves a null slot at the same index. All builders share one WeatherCollector.
     */
    public final LFWeatherHourly[] buildHourlies(
            final String currentLoc,
            final ImmutableWeatherDataBundle data,
            final TextManagerHub.TextManagerSession textManager) {

        final List<ImmutableWeatherRaw> itemsSource = data.hourly;
        if (itemsSource.isEmpty()) {
            return new LFWeatherHourly[0];
        } else {
            final int hourliesSize = itemsSource.size();
            final LFWeatherHourly[] hourlies = new LFWeatherHourly[hourliesSize];
            final WeatherCollector caster = new WeatherCollector();
            for (int i = 0; i < hourliesSize; i++) {
                final ImmutableWeatherRaw raw = itemsSource.get(i);
                if (raw != null) {
                    hourlies[i] = (LFWeatherHourly) new HourlyWeatherBuilder(
                            raw, mFillModeForNotification, currentLoc, caster, textManager)
                            .build();
                }
            }
            return hourlies;
        }
    }

    /**
     * Downloads, tops up and delivers data for the query, working on a new Query built from the
     * argument. An empty query ends the run with ErrorCode.BUG and a null result.
     */
    public final void downloadAndSend(final Query query,
                                      final TextManagerHub.TextManagerSession session) {
        Query effectiveQuery = new Query(query);
        if (effectiveQuery.isEmpty()) {
            AppLog.report(new IllegalArgumentException(effectiveQuery.toString()));
            errCode = ErrorCode.BUG;
            sendWeather(null, null, session);
            return;
        }
        AppLog.info("WeatherUpdaterService", "downloadAndSendWeather: Trying sync from " +
                mSyncSource);
        final String firstRunDate = mDefPrefs.getString("first_run_date", null);
        if (firstRunDate != null)
            mFirstRunMillis = AppUtils.parseDate(firstRunDate);

        // Without a location the run ends with an empty result. The error code is the one
        // obtainLocation set.
        final LLocation LLoc = mLocObj;
        if (LLoc == null) {
            AppLog.error("WeatherUpdaterService", "downloadAndSendWeather: no location forLocation=" + mForLocation);
            sendWeather(null, null, session);
            return;
        }

        // When the stored provider is marked failing and has a successor, src moves to that
        // successor. Filling and analytics then treat src as the base provider.
        Provider.ProviderInfo providerInfo = Provider.getProviderInfo(mDefPrefs);
        Provider src = providerInfo.provider;
        if (providerInfo.failing && src.hasNext()) {
            AppLog.info("WeatherUpdaterService", "downloadAndSendWeather: falling back to next provider");
            src = src.next();
        }

        MutableWeatherDataBundle weather;
        try {
            weather = downloadWeather(providerInfo, LLoc, effectiveQuery);
        } catch (WeatherException e) {
            if (e.shouldReport()) {
                AppLog.report(e);
            } else {
                AppLogger.logFailure(EventType.WEATHER_EXCEPTION, "WeatherUpdaterService",
                        "downloadAndSendWeather: ", e);
            }
            errCode = ErrorCode.SERVER_DOWN;
            weather = null;
        }
        // An empty result, other than a server failure, on a background request while the UI is
        // hidden is retried later. Job runs return Retry. Other runs rebuild Args from the intent
        // and schedule them through LJobService. Either way the run ends with no result.
        if (weather == null && errCode != ErrorCode.SERVER_DOWN
                && mBackgroundRequest && SyncTracker.sUiHidden) {
            if (mRunningFromJob) {
                mWorkerResult = new ListenableWorker.Result.Retry();
            } else {
                Args args = null;
                Intent intent = mCurrentIntent;
                SyncSource source = mSyncSource;
                final Args candidate = new Args(intent.getAction(), source);
                if (candidate.action == null) {
                    AppLogger.logFailure(EventType.BUG, "WeatherUpdaterService", "fromIntent: no action: " + intent, null);
                } else if (candidate.source == null) {
                    AppLogger.logFailure(EventType.BUG, "WeatherUpdaterService", "fromIntent: no source: " + intent, null);
                } else {
                    // Boolean, Integer and CharSequence extras are copied, except the two
                    // sync-source keys. The source goes into Args itself instead. Other extra
                    // types are logged and dropped. An intent without extras produces no Args, so
                    // nothing is scheduled.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        for (final String key : extras.keySet()) {
                            final Object obj = extras.get(key);
                            if (obj instanceof Boolean) {
                                candidate.boolExtras.put(key, (Boolean) obj);
                            } else if (obj instanceof Integer) {
                                candidate.intExtras.put(key, (Integer) obj);
                            } else if (obj instanceof CharSequence) {
                                if (!AppUtils.equalsAny(key, new String[]{
                                        SyncSource.EXTRA_PARCELABLE_SYNC_SOURCE,
                                        SyncSource.EXTRA_STRING_SYNC_SOURCE
                                })) {
                                    candidate.stringExtras.put(key, String.valueOf(obj));
                                }
                            } else if (!AppUtils.equalsAny(key, new String[]{
                                    SyncSource.EXTRA_PARCELABLE_SYNC_SOURCE,
                                    SyncSource.EXTRA_STRING_SYNC_SOURCE
                            })) {
                                String str = "fromIntent: no source: unsupported data type @key: " + key + ", data: " + obj;
                                AppLogger.logFailure(EventType.MINOR_BUG, "WeatherUpdaterService", str, null);
                            }
                        }
                        args = candidate;
                    }
                }
                if (args != null) {
                    LJobService.scheduleTask(args, this);
                }
            }
            finishWithNoResult2();
            return;
        }

        // Set even when weather is still null, since the cases below can still deliver saved data
        // or an error.
        mWorkerResult = new ListenableWorker.Result.Success();

        final SharedPreferences.Editor defaultEditor = mDefPrefs.edit();

        // Offline runs deliver the saved data through combineData, and sendWeather passes the
        // NOT_CONNECTED code along with it.
        if (weather == null && errCode == ErrorCode.NOT_CONNECTED) {
            AppLogger.logEvent(EventType.NO_NETWORK, "WeatherUpdaterService", "downloadAndSendWeather: not connected, sending old data + error msg");
            final MutableWeatherDataBundle savedWeather = readSavedWeather(mWeatherFile);
            combineData(savedWeather, LLoc, session);
            return;
        }

        // Data without a forecast part takes its forecast from the saved file, when one can be
        // read.
        if (weather != null && !weather.query.hasForecast()) {
            final MutableWeatherDataBundle serializedWeather = readSavedWeather(mWeatherFile);
            if (serializedWeather != null) {
                AppLog.info("WeatherUpdaterService", "downloadAndSendWeather: supplying forecast from serial");
                weather.fill(serializedWeather);
            }
        }

        // No data at all asks the next provider for the whole query, marked necessary. Otherwise a
        // supplementation query lists only what is missing, and its empty result means no filling.
        FillRequest filling;
        if (weather == null) {
            filling = new FillRequest(effectiveQuery, true);
        } else {
            final boolean aerisFallback = mApp.isPremium()
                    || RemoteConfig.BoolSettings.POLAND_USE_BOTH_PROVIDERS.get();
            final boolean forceFallback = mSyncSource.isForceRefresh() && aerisFallback;
            final Query supplementation = new Query();

            filling = new FillRequest(supplementation);
            WeatherRaw currRaw = weather.current;
            List<MutableWeatherRaw> hRaws = weather.hourly;
            List<MutableWeatherRaw> dRaws = weather.daily;

            boolean insufficiency;
            // A missing current reading, or one failing its required check, asks for current and
            // marks the filling necessary.
            if (effectiveQuery.current && (currRaw == null || currRaw.checkRequired(filling))) {
                if (currRaw == null) {
                    InsufficiencyLogger.add("no current", TimeType.CURRENT, filling.insufficiencies);
                }
                supplementation.current = true;
                insufficiency = true;
            } else {
                insufficiency = false;
            }
            // Fewer than 7 days is necessary filling and asks for 15. A forced refresh with the
            // fallback allowed also asks for 15 when that provider is not yet in the bundle and
            // there are fewer than 14 days, but that alone is optional. For example 10 days on a
            // forced sync asks for 15 without marking it necessary.
            if (effectiveQuery.hasForecast() && (dRaws.size() < 7 || forceFallback
                    && !weather.providers.contains(Provider.AERIS) && dRaws.size() < 14)) {
                InsufficiencyLogger.add("insufficient days", TimeType.DAILY, filling.insufficiencies);
                supplementation.days = 15;
                if (dRaws.size() < 7) insufficiency = true;
            }
            // Fewer than 12 hours asks for Query.maxHours hours without making the filling
            // necessary.
            if (effectiveQuery.hasForecast() && hRaws.size() < 12) {
                filling.insufficiencies.add(new Insufficiency<>("insufficient hours", TimeType.HOURLY));
                supplementation.hours = Query.maxHours();
            }
            if (aerisFallback && effectiveQuery.hasForecast()) {
                for (WeatherRaw hour : hRaws) {
                    if (hour.checkOptional(filling)) {
                        supplementation.hours = Query.maxHours();
                    }
                }
            }
            // With the fallback allowed, a day failing only its optional check triggers a 15-day
            // request. Without it, a day failing its required check triggers the request and marks
            // it necessary.
            if (effectiveQuery.hasForecast()) {
                for (final WeatherRaw day : dRaws) {
                    if (aerisFallback) {
                        if (day.checkOptional(filling)) {
                            supplementation.days = 15;
                        }
                    } else {
                        if (day.checkRequired(filling)) {
                            supplementation.days = 15;
                            insufficiency = true;
                        }
                    }
                }
            }

            if (supplementation.isEmpty()) {
                filling = null;
            } else {
                filling.necessary = insufficiency;
            }
        }
        // The filling comes from src's successor. New data is merged into the existing bundle or
        // used as the bundle when there was none. A failed filling download sets SERVER_DOWN but
        // keeps the first provider's data.
        if (filling != null && src.hasNext()) {
            boolean necessary = filling.necessary;
            Provider newSrc = src.next();
            AppLogger.logEvent(EventType.WEATHER_FILLING, "WeatherUpdaterService", "downloadAndSendWeather: contacting another provider, " +
                    "previous=" + src + ", next=" + newSrc + ", filling=" + filling);
            MutableWeatherDataBundle newData;
            try {
                newData = downloadWeather(new Provider.ProviderInfo(newSrc), LLoc, filling.query);
            } catch (WeatherException e) {
                if (e.shouldReport()) {
                    AppLog.report(e);
                } else {
                    AppLogger.logFailure(EventType.WEATHER_EXCEPTION, "WeatherUpdaterService",
                            "downloadAndSendWeather: ", e);
                }
                errCode = ErrorCode.SERVER_DOWN;
                newData = null;
            }
            if (newData != null) {
                if (weather != null)
                    weather.fill(newData);
                else weather = newData;
            }
            // The HashSet sends each distinct insufficiency once. Firebase's "success" flag means
            // the filling was only optional.
            HashSet<Insufficiency> insufficiencies = new HashSet<>(filling.insufficiencies);
            for (Insufficiency insufficiency : insufficiencies) {
                final String name = insufficiency.first + "@" + insufficiency.second;
                final HitBuilders.EventBuilder baseEvent = new HitBuilders.EventBuilder()
                        .setCategory("WeatherDataInsufficiency")
                        .setAction(src.mCodeName)
                        .setLabel(name);
                AnalyticsTracker.send(baseEvent);
                final Bundle bundle = new Bundle();
                bundle.putString("method", src.mCodeName);
                bundle.putString("item_id", name);
                AnalyticsTracker.logFirebase(AppUtils.toEventName("WeatherDataInsufficiency"), bundle);
            }
            String name = "WeatherDataCombination";
            String label = src.mCodeName + " <- " + newSrc.mCodeName + " necessaryFilling=" + necessary;
            final long value = -1;

            final HitBuilders.EventBuilder baseEvent = AnalyticsEvents.event(name, "Filling")
                    .setLabel(label)
                    .setValue(value);
            AnalyticsTracker.send(baseEvent);

            name = AppUtils.toEventName(name);
            final Bundle bundle = new Bundle(4);
            bundle.putBoolean("success", !necessary);
            bundle.putString("base", src.mCodeName);
            bundle.putString("supplementer", newSrc.mCodeName);
            AnalyticsTracker.logFirebase(name, bundle);
        }

        // Gaps that remain are taken from the saved file: a missing current reading, fewer than 15
        // days, or fewer than Query.maxHours hours. Each step reads the file again and adds the
        // saved providers to the bundle.
        if (weather != null) {
            if (weather.current == null && effectiveQuery.current) {
                MutableWeatherDataBundle serializedWeather = readSavedWeather(mWeatherFile);
                if (serializedWeather != null) {
                    AppLog.info("WeatherUpdaterService", "downloadAndSendWeather: supplying current from serial");
                    weather.providers.addAll(serializedWeather.providers);
                    weather.current = serializedWeather.current;
                }
            }
            if (weather.daily.size() < 15) {
                MutableWeatherDataBundle serialized = readSavedWeather(mWeatherFile);
                if (serialized != null) {
                    AppLog.info("WeatherUpdaterService", "downloadAndSendWeather: supplying days from serial");
                    weather.providers.addAll(serialized.providers);
                    MutableWeatherDataBundle.merge(weather.daily,
                            serialized.daily, -1, TimeType.DAILY);
                }
            }
            final int hourliesLimit = Query.maxHours();
            if (hourliesLimit > 0 && weather.hourly.size() < hourliesLimit) {
                MutableWeatherDataBundle serialized = readSavedWeather(mWeatherFile);
                if (serialized != null) {
                    AppLog.info("WeatherUpdaterService", "downloadAndSendWeather: supplying hours from serial");
                    weather.providers.addAll(serialized.providers);
                    MutableWeatherDataBundle.merge(weather.hourly,
                            serialized.hourly, -1, TimeType.HOURLY);
                }
            }
        }
        // Delivery happens before saving, so a failed write only loses the file, not this run's
        // result.
        combineData(weather, LLoc, session);

        if (weather != null) {
            synchronized (IoLocks.LOCK) {
                try {
                    AppUtils.writeFile(mWeatherFile, weather.toLson());
                } catch (IOException e) {
                    AppLogger.logFailure(EventType.FILE_IO_EXCEPTION, "WeatherUpdaterService", "downloadNewWeather: write file", e);
                }
            }
            // The sync time is recorded only when data was actually downloaded this run. This also
            // clears "loc_changed", so the next shouldSyncNow stops forcing a sync.
            if (mDownloadedDataThisRun) {
                final SharedPreferences.Editor edit = mLastSyncPrefs.edit();
                mSyncPreferences.markSynced(mQuery);
                edit.putString(mLastSyncKey, mSyncPreferences.toLson())
                        .putBoolean("loc_changed", false)
                        .apply();
                mNextSyncMillis = mSyncPreferences.lastSyncMillis;
            }
        }
        // One-time preference analytics for users whose first run is more than 72 hours old. The
        // done flags go into defaultEditor, which is applied at the end of the method.
        if (mFirstRunMillis != 0 && mFirstRunMillis < mStaleDataThresholdMillis) {
            if (!mDefPrefs.getBoolean("ga20_done", false)) {
                final SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                AnalyticsTracker.send(AnalyticsEvents.event("User preferences", "Background")
                        .setLabel(defPrefs.getString("background", "d")));
                {
                    final HitBuilders.EventBuilder base = new HitBuilders.EventBuilder()
                            .setCategory("User preferences")
                            .setAction("Accent color");
                    final int value = defPrefs.getInt("accent_color", getColor(R.color.colorAccentRed));
                    base.setLabel(AppUtils.colorName(value, this, true));
                    AnalyticsTracker.send(base);
                }
                {
                    final HitBuilders.EventBuilder data = new HitBuilders.EventBuilder()
                            .setCategory("User preferences")
                            .setAction("Widget opacity [%]");
                    data.setValue(ForecastSpan.WIDGET_OPACITY.getValue(defPrefs));
                    AnalyticsTracker.send(data);
                }
                {
                    final HitBuilders.EventBuilder base = new HitBuilders.EventBuilder()
                            .setCategory("User preferences")
                            .setAction("Language");
                    String currentLanguageDetails = ValuePrefs.LANGUAGE.getValueRaw(defPrefs);
                    base.setLabel(currentLanguageDetails);
                    AnalyticsTracker.send(base);
                }
                {
                    final HitBuilders.EventBuilder base = new HitBuilders.EventBuilder()
                            .setCategory("User preferences")
                            .setAction("Changelog");
                    base.setLabel(String.valueOf(BoolPrefs.CHANGELOG_ENABLED.getValue(defPrefs)));
                    AnalyticsTracker.send(base);
                }
                {
                    final HitBuilders.EventBuilder data = new HitBuilders.EventBuilder()
                            .setCategory("User preferences")
                            .setAction("Temp preference");
                    data.setValue(ForecastSpan.TEMP_PREF.getValue(defPrefs));
                    AnalyticsTracker.send(data);
                }
                {
                    final HitBuilders.EventBuilder base = new HitBuilders.EventBuilder()
                            .setCategory("User preferences")
                            .setAction("Wind unit");
                    String windUnitString = AppSettings.fromPrefs(defPrefs).getCode();
                    base.setLabel(windUnitString);
                    AnalyticsTracker.send(base);
                }
                {
                    final HitBuilders.EventBuilder base = new HitBuilders.EventBuilder()
                            .setCategory("User preferences")
                            .setAction("Press unit");
                    String pressUnitString = PressureUnit.fromPrefs(defPrefs).getCode();
                    base.setLabel(pressUnitString);
                    AnalyticsTracker.send(base);
                }
                {
                    final HitBuilders.EventBuilder base = new HitBuilders.EventBuilder()
                            .setCategory("User preferences")
                            .setAction("Temperature unit");
                    String tempUnitString = TemperatureUnit.fromPrefs(defPrefs).getCode();
                    base.setLabel(tempUnitString);
                    AnalyticsTracker.send(base);
                }

                // Marks the first batch as sent and removes two older done-flag keys.
                defaultEditor.putBoolean("ga20_done", true);
                defaultEditor.remove("google_anal_done")
                        .remove("ganal2_done");
            }
            if (!mDefPrefs.getBoolean("ga30_done", false)) {
                {
                    final SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                    AnalyticsTracker.send(AnalyticsEvents.event("Color preferences", "Background")
                            .setLabel(Palette.getCurrent() != Palette.DYNAMIC_BLUE ? "true" : "false"));
                    {
                        final HitBuilders.EventBuilder data = new HitBuilders.EventBuilder()
                                .setCategory("Color preferences")
                                .setAction("Toolbars");

                        final int value = defPrefs.getInt("appbar_color", 0);
                        data.setLabel(value != 0 ? "true" : "false");
                        AnalyticsTracker.send(data);
                    }

                    {
                        final HitBuilders.EventBuilder data = new HitBuilders.EventBuilder()
                                .setCategory("Color preferences")
                                .setAction("Drawer");

                        final int value = defPrefs.getInt("drawer_color", 0);
                        data.setLabel(value != 0 ? "true" : "false");
                        AnalyticsTracker.send(data);
                    }
                    {
                        final HitBuilders.EventBuilder data = new HitBuilders.EventBuilder()
                                .setCategory("Color preferences")
                                .setAction("Card title");
                        final int value = defPrefs.getInt("card_title_color", 0);
                        data.setLabel(value != 0 ? "true" : "false");
                        AnalyticsTracker.send(data);
                    }
                    {
                        final HitBuilders.EventBuilder data = new HitBuilders.EventBuilder()
                                .setCategory("Color preferences")
                                .setAction("Card bkg");
                        final int value = defPrefs.getInt("cards_color", 0);
                        data.setLabel(value != 0 ? "true" : "false");
                        AnalyticsTracker.send(data);
                    }
                    {
                        final HitBuilders.EventBuilder data = new HitBuilders.EventBuilder()
                                .setCategory("Color preferences")
                                .setAction("Card text");
                        final int value = defPrefs.getInt("card_text_color", 0);
                        data.setLabel(value != 0 ? "true" : "false");
                        AnalyticsTracker.send(data);
                    }
                    {
                        final HitBuilders.EventBuilder data = new HitBuilders.EventBuilder()
                                .setCategory("Color preferences")
                                .setAction("Lists and widget");
                        final int value = defPrefs.getInt("recycler_text_color", 0);
                        data.setLabel(value != 0 ? "true" : "false");
                        AnalyticsTracker.send(data);
                    }
                }
                defaultEditor.putBoolean("ga30_done", true);
            }
        }
        // Applies every default-preference change made in this method at once. The earlier returns
        // skip it, but they make no changes to this editor.
        defaultEditor.apply();
    }

    /**
     * Returns null for a null or missing file. Existence is checked again under IoLocks.LOCK
     * because another task may delete the file between the two checks. An unreadable or empty file
     * sets errCode to OTHER. A file that fails to parse is deleted under the lock and logged,
     * leaving errCode as it was.
     */
    public final MutableWeatherDataBundle readSavedWeather(final File weatherFile) {
        MutableWeatherDataBundle savedWeather = null;

        if (weatherFile == null) return null;
        if (weatherFile.exists()) {
            String json = null;
            synchronized (IoLocks.LOCK) {
                if (!weatherFile.exists()) {
                    AppLog.warn("WeatherUpdaterService", "File doesn't exist: " + weatherFile);
                    json = null;
                } else {
                    try {
                        json = AppUtils.readFile(weatherFile);
                    } catch (IOException e) {
                        AppLogger.logFailure(EventType.FILE_IO_EXCEPTION, "WeatherUpdaterService", "deserializeWeather: read file", e);
                    }
                }
            }
            if (json == null || json.isEmpty()) {
                json = null;
                errCode = ErrorCode.OTHER;
            } else try {
                savedWeather = (MutableWeatherDataBundle) SerialDecoder.decode(json,
                        LsonTypes.WEATHER_BUNDLE, BundleDecoder.INSTANCE);
            } catch (LException e) {
                synchronized (IoLocks.LOCK) {
                    weatherFile.delete();
                }
                AppLogger.logFailure(EventType.BROKEN_DATA, "WeatherUpdaterService",
                        "deserializeWeather: parse", e);
            }
        }

        return savedWeather;
    }

    /**
     * Needs at least two days. Index 0 uses the today builder, index 1 the tomorrow builder, and
     * indexes 2 to size - 2 the forecast-day builder, so the last entry is left out. With 15 days
     * the result holds 14; with 2 days it holds both.
     */
    public final LFWeatherDaily[] buildDailies(final String currentLoc,
                                               final ImmutableWeatherDataBundle data,
                                               final TextManagerHub.TextManagerSession textManager) {
        final List<ImmutableWeatherRaw> itemsSource = data.daily;
        if (itemsSource.isEmpty()) return new LFWeatherDaily[0];

        final int size = itemsSource.size();
        if (size <= 1) return new LFWeatherDaily[0];
        final ArrayList<LFWeatherDaily> dailies = new ArrayList<>(size);
        {
            final ImmutableWeatherRaw todayRaw = itemsSource.get(0);
            final LFWeatherDaily todayDaily = (LFWeatherDaily) new DailyWeatherBuilder(
                    todayRaw, mFillModeForNotification, currentLoc, TextManagerHub.TODAY_TEXTS, textManager)
                    .build();
            dailies.add(todayDaily);
        }
        {
            final ImmutableWeatherRaw tomorrowRaw = itemsSource.get(1);
            {
                final TomorrowWeatherBuilder tomorrowWeatherBuilder = new TomorrowWeatherBuilder(
                        tomorrowRaw, mFillModeForNotification, currentLoc, TextManagerHub.TOMORROW_TEXTS, textManager);
                final LFWeatherDaily tomorrowDaily = (LFWeatherDaily) tomorrowWeatherBuilder.build();
                dailies.add(tomorrowDaily);
            }
        }
        for (int i = 2; i < size - 1; i++) {
            final ImmutableWeatherRaw dayRaw = itemsSource.get(i);
            final LFWeatherDaily day = (LFWeatherDaily) new ForecastDayBuilder(
                    dayRaw, i, mFillModeForNotification, currentLoc, TextManagerHub.DAY_TEXTS, textManager)
                    .build();
            dailies.add(day);
        }
        return dailies.toArray(new LFWeatherDaily[0]);
    }

    /**
     * For the current-location slot, a manual setting returns the stored custom location. If that
     * is missing, auto-location is switched on and the live lookup is used. A failed lookup falls
     * back to the saved last-known location. Other slots parse their stored string. Every null
     * return sets errCode.
     */
    public final LLocation obtainLocation() {
        final LocationSlot forLocation = mForLocation;
        String locationKey = forLocation.mLocNamePrefKey;
        if (forLocation == LocationSlot.CURRENT_LOCATION) {
            if (!BoolPrefs.AUTO_LOCATE_SWITCH.getValue(mDefPrefs)) {
                final String customStr = mDefPrefs.getString("custom_llocation", null);
                LLocation customLocation;
                if (customStr == null) {
                    customLocation = null;
                } else {
                    customLocation = LLocation.fromString(customStr);
                }
                if (customLocation != null) return customLocation;

                AppLogger.logEvent(EventType.USER_FAIL, "WeatherUpdaterService",
                        "obtainLLocation: tried to use custom loc data -> null! Enabling auto loc.");
                final SharedPreferences.Editor editor = mDefPrefs.edit();
                editor.putBoolean("auto_locate_switch", true);
                editor.apply();
            }
            LLocation currentLoc;
            try {
                // Waits at most 8192 ms. Timeout, interruption and failure of the lookup all give
                // null and move on to the saved location.
                currentLoc = mLocationFuture.get(8192L, TimeUnit.MILLISECONDS);
                if (currentLoc == null) {
                    AppLogger.logFailure(EventType.NO_LOCATION, "WeatherUpdaterService",
                            "getLLocationFromLLocationService: location is null", null);
                }
            } catch (TimeoutException | InterruptedException e) {
                AppLogger.logFailure(EventType.TIMEOUT, "WeatherUpdaterService",
                        "getLLocationFromLLocationService: timed out", null);
                currentLoc = null;
            } catch (ExecutionException e) {
                AppLogger.logFailure(EventType.FAIL, "WeatherUpdaterService", "getLLocationFromLLocationService: failed", e);
                currentLoc = null;
            }
            if (currentLoc != null) return currentLoc;

            AppLog.warn("WeatherUpdaterService", "LLocSvc failed, using saved last known location.");
            LLocation savedLastKnownLocation = LocationCache.getSavedLocation(mDefPrefs);
            if (savedLastKnownLocation != null) return savedLastKnownLocation;

            AppLogger.logEvent(EventType.FAIL, "WeatherUpdaterService", "obtainLLocation: all loc methods failed! Aborting sync");
            // The error code explains the failure to the UI: no permission comes first, then
            // NO_LOC_PERM is followed by AUTO_LOCATION_BROKEN for the location-settings-fixed
            // source, and LOCATION_SETTINGS for everything else.
            if (!PermissionChecker.hasLocationPermission(this)) {
                AppLogger.logEvent(EventType.NO_LOCATION_PERM, "WeatherUpdaterService", "obtainLLocation: no fucking location permission!");
                errCode = ErrorCode.NO_LOC_PERM;
            } else if (mSyncSource == SyncSource.MAIN_ACTIVITY_LOCATION_SETTINGS_FIXED) {
                AppLogger.logEvent(EventType.LOCATION_SETTINGS_BROKEN, "WeatherUpdaterService", "obtainLLocation: auto location doesn't work");
                errCode = ErrorCode.AUTO_LOCATION_BROKEN;
            } else {
                AppLogger.logEvent(EventType.LOCATION_SETTINGS_BROKEN, "WeatherUpdaterService", "obtainLLocation: loc settings broken");
                errCode = ErrorCode.LOCATION_SETTINGS;
            }
            return null;
        } else {
            final LLocation result = LLocation.fromString(mDefPrefs.getString(locationKey, null));
            if (result != null) return result;
            AppLogger.logEvent(EventType.USER_FAIL, "WeatherUpdaterService",
                    "obtainLLocation: null loc for key=" + locationKey);
            errCode = ErrorCode.OTHER;
            return null;
        }
    }

    /**
     * Checks run in order and the first match decides. Disabled sync never syncs. Special cases
     * that always sync are a flagged swipe refresh, a missing weather file, a custom-location
     * source, an added city and a location change. Anything else depends on the stored sync times.
     */
    public final boolean shouldSyncNow() {
        if (mDefPrefs.getBoolean("sync_disable", false)) {
            AppLog.warn("WeatherUpdaterService", "predecideToSync: sync disabled");
            return false;
        }
        if (mDefPrefs.getBoolean("additional_logging", false)
                && mSyncSource == SyncSource.SWIPE_REFRESH) {
            AppLog.info("WeatherUpdaterService", "predecideToSync: syncing – as Mirek");
            return true;
        }
        if (!mWeatherFile.exists()) {
            AppLog.info("WeatherUpdaterService", "predecideToSync: syncing – no serialized weather");
            return true;
        }
        if (mSyncSource == SyncSource.CUST_LOC) {
            AppLog.info("WeatherUpdaterService", "predecideToSync: syncing – cust loc");
            return true;
        }
        if (mCityAdded) {
            AppLog.info("WeatherUpdaterService", "predecideToSync: syncing – city added");
            return true;
        }
        if (mLastSyncPrefs.getBoolean("loc_changed", false)) {
            AppLog.info("WeatherUpdaterService", "predecideToSync: syncing – loc changed");
            return true;
        }
        // With a full query, only the stale part is kept. A fresh current with a due forecast
        // drops current. A due current with a fresh forecast drops days and hours (premium only
        // drops those within Query.of(false, true)'s lengths). The current flag is kept unless
        // that query asks for current.
        if (mQuery.isFull()) {
            if (!needsAutoSync(mApp, mSyncSource, mPeriodMinutes, mNowMillis, mDefPrefs,
                    mSyncPreferences.lastSync(SyncPreferences.DataType.CURRENT))
                    && needsAutoSync(mApp, mSyncSource, mPeriodMinutes, mNowMillis, mDefPrefs,
                    mSyncPreferences.lastSync(SyncPreferences.DataType.FORECAST))) {
                mQuery.current = false;
            } else if (needsAutoSync(mApp, mSyncSource, mPeriodMinutes, mNowMillis, mDefPrefs,
                    mSyncPreferences.lastSync(SyncPreferences.DataType.CURRENT))
                    && !needsAutoSync(mApp, mSyncSource, mPeriodMinutes, mNowMillis, mDefPrefs,
                    mSyncPreferences.lastSync(SyncPreferences.DataType.FORECAST))) {
                // drop the forecast part, it is still fresh
                final Query reduced = mQuery;
                final Query forecastQuery = Query.of(false, true);
                final boolean premium = mPremium;
                reduced.current = reduced.current && !forecastQuery.current;
                if (premium) {
                    if (reduced.days <= forecastQuery.days) {
                        reduced.days = 0;
                    }
                    if (reduced.hours <= forecastQuery.hours) {
                        reduced.hours = 0;
                    }
                } else if (reduced.hasForecast() && forecastQuery.hasForecast()) {
                    reduced.days = 0;
                    reduced.hours = 0;
                }
            }
        }

        // The decision uses the sync time stored for the possibly reduced query.
        mNextSyncMillis = mSyncPreferences.lastSyncFor(mQuery);

        {
            boolean shouldSyncText = needsAutoSync(mApp, mSyncSource, mPeriodMinutes, mNowMillis, mDefPrefs, mNextSyncMillis);
            // While the fill mode is 0, a due sync goes ahead only for a forced source and only
            // when a random boolean comes out true.
            if (mFillModeForNotification == 0) {
                if (shouldSyncText && SyncSource.getForceRefresh(mSyncSource) && new Random().nextBoolean()) {
                    shouldSyncText = true;
                } else shouldSyncText = false;
            }
            if (shouldSyncText) {
                AppLog.info("WeatherUpdaterService", "predecideToSync: syncing – proper time. LS='" + mSyncPreferences + ", S='" + mSyncSource + "', Q='" + mQuery + '\'');
                return true;
            } else {
                AppLog.info("WeatherUpdaterService", "predecideToSync: not syncing – LS='" + mSyncPreferences + ", S='" + mSyncSource + "', Q='" + mQuery + '\'');
                return false;
            }
        }
    }

    /**
     * Handles one queued intent on the background thread. The per-run state is reset and the queue
     * is read under the same lock as onStartCommand. The finally blocks report the job result,
     * signal a missing result and stop the watchdog, even when handleIntent throws. Foreground
     * promotion comes last.
     */
    @Override
    public void onHandleIntent(final Intent intent) {
        try {
            synchronized (this) {
                resetState();
                if (intent == pendingIntents.peek()) {
                    pendingIntents.poll();
                    final ServiceState state = ServiceHelper.readState(this, intent, true);
                    if (state != null) mServiceFlags = state.type;
                }
            }
            AsyncInitializer.await(InitStage.LLOG);
            // The watchdog watches this thread's looper with a limit of 131072. It is stopped and
            // interrupted in the finally block, so it never outlives the run.
            WatchDog watchDog = new WatchDog(Looper.myLooper(), 131072);
            watchDog.onTimeout = SerialTypeTokens.WATCHDOG_LIMIT;
            watchDog.start();
            try {
                handleIntent(intent);
            } finally {
                reportWorkerResult();
                if (mSyncTracker != null && !mResultSent)
                    mSyncTracker.onFinishedWithoutResult(intent);
                watchDog.stopped = true;
                watchDog.interrupt();
            }
        } finally {
            promoteToForeground();
        }
    }

    /**
     * Returns null with errCode set for an empty query, no network or a download failure. A
     * WeatherException from the client propagates, and the caller maps it to SERVER_DOWN. Success
     * sets mDownloadedDataThisRun.
     */
    public final MutableWeatherDataBundle downloadWeather(@NonNull final Provider.ProviderInfo providerInfo,
                                                          @NonNull final LLocation LLoc,
                                                          @NonNull final Query query) throws WeatherException {
        if (query.isEmpty()) {
            final Throwable throwable = new IllegalArgumentException("Empty query: " + query.toString());
            AppLog.report(throwable);
            errCode = ErrorCode.BUG;
            return null;
        }
        if (!AppUtils.isNetworkAvailable(this)) {
            AppLogger.logFailure(EventType.NET_IO_EXCEPTION, "WeatherUpdaterService", "downloadNewWeather: disconnected", null);
            errCode = ErrorCode.NOT_CONNECTED;
            mConnected = false;
            return null;
        }
        mConnected = true;

        final Provider src = providerInfo.provider;
        AppLog.info("WeatherUpdaterService", "Downloading weather data from " + src
                + " with query: " + query + " #info: " + providerInfo);

        // Scheduled notification syncs wait a random 0 to 4096 ms first, so devices with the same
        // alarm time do not all hit the provider at once.
        if (mSyncSource == SyncSource.SCHEDULED_NOTIFICATION_PRESYNC
                || mSyncSource == SyncSource.SCHEDULED_NOTIFICATION) {
            SystemClock.sleep((long) (Math.random() * 4 * 1024));
        }
        MutableWeatherDataBundle weather;
        String from = mSyncSource.toString();
        if (mSyncSource == SyncSource.SCHEDULED_NOTIFICATION) {
            from = from + ' ' + (mNotifMorning ? "morning" : "evening");
        }
        try {
            weather = src
                    .getClient(this, mForLocation)
                    .download(LLoc, new Query(query), null, mNowMillis, from,
                            mDefPrefs.getBoolean("use_dummy_weather", false),
                            providerInfo);

        } catch (Downloader.DownloadException e) {
            final int httpResponse = e.getHttpResponse();
            // On a connection timeout the query is still marked as synced and the thread sleeps
            // 8192 ms. needsAutoSync then treats the data as fresh, so the next run does not retry
            // at once.
            if (TextUtils.equals("Connection timeout!", e.getMessage())) {
                final SharedPreferences.Editor edit = mLastSyncPrefs.edit();
                mSyncPreferences.markSynced(mQuery);
                edit.putString(mLastSyncKey, mSyncPreferences.toLson())
                        .apply();
                mNextSyncMillis = mSyncPreferences.lastSyncMillis;
                SystemClock.sleep(8192L);
            }
            SystemClock.sleep(512L);
            Throwable throwable = e;
            // The connection is checked again after the failure. Offline gives NOT_CONNECTED and
            // logs without the exception. HTTP 403 gives API_KEY_INVALID and is reported. Any
            // other failure gives SERVER_DOWN.
            if (!AppUtils.isConnected(this)) {
                errCode = ErrorCode.NOT_CONNECTED;
                mConnected = false;
                throwable = null;
            } else {
                errCode = ErrorCode.SERVER_DOWN;
                if (httpResponse == 403) errCode = ErrorCode.API_KEY_INVALID;
            }
            AppLogger.logFailure(EventType.WEATHER_DOWNLOAD_FAIL, "WeatherUpdaterService",
                    "downloadNewWeather: Cannot download weather data from provider: " + src +
                            ", errorCode: " + errCode + ", rsp: " + httpResponse, throwable);
            if (errCode == ErrorCode.API_KEY_INVALID) {
                AppLog.report(new LRuntimeException("APIK invalid", throwable));
            }
            return null;
        }
        final Provider[] providers = {src};
        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        final String codeNames = Provider.getCodeNames(providers);
        // Custom dimension 7 carries the provider code names for this sync event. The Firebase
        // event sends the same names together with the source text.
        builder.setCustomDimension(7, codeNames);
        AnalyticsTracker.send(builder.setCategory("L Weather Sync").setAction("Sync").setLabel(from));
        final Bundle bundle = new Bundle(2);
        bundle.putString("sync_source", AppUtils.toEventName(from));
        bundle.putString("provider_real", codeNames);
        AnalyticsTracker.logFirebase("weather_sync", bundle);
        mDownloadedDataThisRun = true;
        AppLog.info("WeatherUpdaterService", "downloadNewWeather: downloaded");
        return weather;
    }

    /**
     * Returns the handler created in the static block, so every instance of the service shares
     * that one background thread.
     */
    @Override
    public Handler getHandler() {
        return backgroundHandler;
    }

    /**
     * Snapshot of a sync intent that LJobService.scheduleTask can replay: its action, its source
     * and its boolean, integer and string extras. The source is kept as a field rather than as an
     * extra.
     */
    public static class Args {
        public final Map<String, Boolean> boolExtras = new HashMap<>(8);
        public final Map<String, Integer> intExtras = new HashMap<>(8);
        public final Map<String, String> stringExtras = new HashMap<>(8);
        public final String action;
        public final SyncSource source;

        public Args(String action, SyncSource source) {
            this.action = action;
            this.source = source;
        }

        @NonNull
        @Override
        public String toString() {
            return "Args{" +
                    "action='" + action + '\'' +
                    ", source=" + source +
                    ", bools=" + boolExtras +
                    ", ints=" + intExtras +
                    ", strings=" + stringExtras +
                    '}';
        }
    }

    /**
     * Each constructor fixes whether a source is forced or background. The three-argument and
     * channel-only forms mark it background and not forced. For example NEW_WIDGET_ON_UPDATE is a
     * background source needing current and forecast, while HOURLY_ACTIVITY is forced and
     * foreground with forecast only.
     */
    public enum SyncSource implements ParcelableEnum<SyncSource> {
        NEW_WIDGET_ON_UPDATE("NewWidgetProvider onUpdate()", true, true),
        MAIN_ACTIVITY_ON_START("MainActivity onStart()", true, true, true),
        MAIN_ACTIVITY_CITY_SELECTOR("MainActivity city selector", true, true, true),
        MAIN_ACTIVITY_TOOLBAR("MainActivity Toolbar", true, true, true),
        MAIN_ACTIVITY_LOCATION_SETTINGS_FIXED("MainActivity loc settings fixed", false, true, true),
        MAIN_ACTIVITY_LOCATION_PERM_GRANTED("MainActivity loc perm grented", false, true, true),
        SWIPE_REFRESH("Swipe2Refresh", true, true, true),
        CUST_LOC("custLoc", false, true, true),
        SETTINGS_CHANGED("General settings changed", false, true, false),
        SCHEDULED_NOTIFICATION("Notification", false, true, NotificationChannelType.PERIODIC),
        SCHEDULED_NOTIFICATION_PRESYNC("Notification presync", false, true, NotificationChannelType.PERIODIC),
        PERSISTENT_NOTIFICATION_SETTING_CHANGED("Persistent notification setting changed", false, true, true, NotificationChannelType.PERSISTENT),
        WIDGET_SETTING_CHANGED("Widget setting changed", false, true, true),
        PERSISTENT_NOTIFICATION("Persistent notification", true, false, NotificationChannelType.PERSISTENT),
        HOURLY_ACTIVITY("Hourly activity", true, false, true);

        /**
         * The namespaced keys match the literals written by syncIntent and syncIntentWithString.
         * The short keys are only read in handleIntent's fallback lookup.
         */
        public static final String EXTRA_PARCELABLE_SYNC_SOURCE = "pl.bralavia.funnyweather.extra.LIntentSender";
        public static final String EXTRA_STRING_SYNC_SOURCE = "pl.bralavia.funnyweather.extra.LIntentSender_str";
        public static final String LINTENT_SENDER_STR_WITHOUT_NAMESPACE = "LIntentSender_str";
        public static final String LINTENT_SENDER_WITHOUT_NAMESPACE = "LIntentSender";
        public static final SyncSource[] VALUES = values();
        /**
         * Parcels carry the ordinal, so sender and receiver must share the same constant order. An
         * out-of-range ordinal throws ArrayIndexOutOfBoundsException.
         */
        public static final Creator<SyncSource> CREATOR = new Creator<SyncSource>() {
            @Override
            public SyncSource createFromParcel(Parcel in) {
                return VALUES[in.readInt()];
            }

            @Override
            public SyncSource[] newArray(int size) {
                return new SyncSource[size];
            }
        };
        /**
         * Used as the action suffix, as toString and for fromString lookup. fromString returns the
         * first constant with a matching key, so keys need to stay unique.
         */
        private final String mKey;
        private final boolean mForceRefresh;
        private final boolean mBackgroundRequest;
        private final boolean mRequiresCurrent;
        private final boolean mRequiresForecast;
        private final NotificationChannelType mNotification;

        /**
         * Four-argument form: foreground, with an explicit force flag and no notification channel.
         */
        SyncSource(String key, boolean forceRefresh, boolean currentReq, boolean forecastReq) {
            mKey = key;
            mForceRefresh = forceRefresh;
            mRequiresCurrent = currentReq;
            mRequiresForecast = forecastReq;
            mBackgroundRequest = false;
            mNotification = null;
        }

        /**
         * Three-argument form: background and never forced. The two booleans are the current and
         * forecast requirements, not a force flag.
         */
        SyncSource(String key, boolean currentReq, boolean forecastReq) {
            mKey = key;
            mForceRefresh = false;
            mBackgroundRequest = true;
            mRequiresCurrent = currentReq;
            mRequiresForecast = forecastReq;
            mNotification = null;
        }

        SyncSource(String key, boolean forceRefresh, boolean currentReq, boolean forecastReq, NotificationChannelType notification) {
            mKey = key;
            mForceRefresh = forceRefresh;
            mRequiresCurrent = currentReq;
            mRequiresForecast = forecastReq;
            mBackgroundRequest = false;
            mNotification = notification;
        }

        SyncSource(String key, boolean currentReq, boolean forecastReq, NotificationChannelType notification) {
            mKey = key;
            mForceRefresh = false;
            mBackgroundRequest = true;
            mRequiresCurrent = currentReq;
            mRequiresForecast = forecastReq;
            mNotification = notification;
        }

        /**
         * Linear search over VALUES by exact key. Null or empty input returns null without
         * searching.
         */
        public static SyncSource fromString(final String key) {
            if (key != null && !key.isEmpty()) {
                for (SyncSource e : VALUES) {
                    if (e.mKey.equals(key)) {
                        return e;
                    }
                }
            }
            return null;
        }

        @NonNull
        public static String getKey2(final SyncSource source) {
            return source.mKey;
        }

        public static boolean getRequiresCurrent(final SyncSource source) {
            return source.mRequiresCurrent;
        }

        public static NotificationChannelType getNotification(final SyncSource sender) {
            return sender.mNotification;
        }

        public static boolean getRequiresForecast(final SyncSource source) {
            return source.mRequiresForecast;
        }

        public static boolean getForceRefresh(final SyncSource sender) {
            return sender.mForceRefresh;
        }

        public boolean isBackgroundRequest() {
            return mBackgroundRequest;
        }

        public boolean isForceRefresh() {
            return mForceRefresh;
        }

        @NonNull
        @Override
        public String toString() {
            return mKey;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(getThis().ordinal());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @NonNull
        @Override
        public SyncSource getThis() {
            return this;
        }
    }

    /**
     * Result codes delivered with a sync. The short code doubles as key and toString, and parcels
     * carry the ordinal, so constant order must match on both sides.
     */
    public enum ErrorCode implements ParcelableEnum<ErrorCode>, CodeHolder {
        API_KEY_INVALID("apik"),
        NOT_CONNECTED("conn"),
        SERVER_DOWN("srv"),
        LOCATION_SETTINGS("locs"),
        AUTO_LOCATION_BROKEN("autoloc"),
        NO_LOC_PERM("noperm"),
        BUG("bug"),
        OTHER("othr");

        public static final ErrorCode[] VALUES = values();
        public static final Creator<ErrorCode> CREATOR = new Creator<ErrorCode>() {
            @Override
            public ErrorCode createFromParcel(Parcel in) {
                return VALUES[in.readInt()];
            }

            @Override
            public ErrorCode[] newArray(int size) {
                return new ErrorCode[size];
            }
        };
        private final String mDebugDescr;

        ErrorCode(String p) {
            mDebugDescr = p;
        }

        @Override
        public String getCode() {
            return mDebugDescr;
        }

        public String getKey() {
            return getCode();
        }

        @NonNull
        @Override
        public String toString() {
            return mDebugDescr;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(getThis().ordinal());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @NonNull
        @Override
        public ErrorCode getThis() {
            return this;
        }
    }
}
