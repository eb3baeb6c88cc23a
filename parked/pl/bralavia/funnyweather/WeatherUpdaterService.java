/*
 * Runs as an IntentService that handles two actions. SYNC decides, for one of three locations,
 * whether to download a fresh forecast or reuse the stored JSON file. It then parses that file and
 * sends the results as local broadcasts and to the widget. MIGRATE moves the second city's file
 * onto the first city's file name. A sync request flows onHandleIntent → loadOrSyncWeather →
 * shouldDownload → optionally fetchAndStoreWeather (resolveCoordinates, downloadWeather) →
 * parseWeatherFile → broadcast and widget push. Per-request state lives in instance fields that
 * the early steps fill and the later steps read, and file access is serialised on
 * AppState.fileLock.
 */
package pl.bralavia.funnyweather;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;

import pl.bralavia.common.DateFormats;
import pl.bralavia.common.LFWeatherPortable;
import pl.bralavia.common.PortableWeatherBundle;
import pl.bralavia.funnyweather.lfweather.LFWeather;
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily;
import pl.bralavia.funnyweather.lfweather.LFWeatherHourly;
import pl.bralavia.funnyweather.tools.ActivityUtils;
import pl.bralavia.funnyweather.tools.Analytics;
import pl.bralavia.funnyweather.tools.ApiKeyBuilder;
import pl.bralavia.funnyweather.tools.CompatUtils;
import pl.bralavia.funnyweather.tools.HttpDownloader;
import pl.bralavia.funnyweather.b.LException;
import pl.bralavia.funnyweather.tools.ParseContext;
import pl.bralavia.funnyweather.tools.Prefs;
import pl.bralavia.funnyweather.tools.UnreachableStatementReachedError;
import pl.bralavia.funnyweather.tools.WatchDog;

/**
 * IntentService handles one intent at a time on a worker thread, so these fields are reused across
 * requests. loadOrSyncWeather resets weatherDownloaded and usingCustomLocation for each request;
 * lastSyncDate, cutoffDate and lastSyncValue change only where isSyncDue or downloadWeather assign
 * them.
 */
public class WeatherUpdaterService extends IntentService {

    /**
     * True when the sender is "LAlarmManager" or "FunnyWeatherWidget onUpdate()". It makes
     * isSyncDue apply the frequency and night limits, lets parseMode become 0, can send the widget
     * the hourly entry for the current hour, and suppresses the in-app UI broadcasts.
     */
    private boolean fromAlarmOrWidget;
    /**
     * Set only after downloadWeather has written the file and stored the sync time.
     * parseWeatherFile uses it to choose parseMode -1 and to decide between the hourly and the
     * current widget data.
     */
    private boolean weatherDownloaded;
    /**
     * Path of the JSON file for the current location, chosen in loadOrSyncWeather. Both
     * readFileText and the download write use it, always under AppState.fileLock.
     */
    private File weatherFile;

    /**
     * Bound to the main looper so that the toasts posted from consumeCustomLocHit run on the UI
     * thread rather than on the IntentService worker thread.
     */
    private Handler handler;
    private SharedPreferences prefs;

    /**
     * Hour of day, 0 to 23, captured once per sync request. The night window check and the choice
     * of the hourly widget entry both compare against it.
     */
    private int currentHour;
    /**
     * 1 and 2 select the saved cities; any other value, including the default 0, selects the
     * device or custom location. It drives the sync key, the file name, the coordinate source and
     * the displayed city name.
     */
    private int locationIndex;
    /**
     * Preference key under which this location's last sync timestamp is stored, for example
     * "lastsync_accurate1" for location 1.
     */
    private String lastSyncKey;
    private Date lastSyncDate;
    /**
     * Raw stored timestamp string. The widget bundle receives it as is, and downloadWeather
     * replaces it with the new sync time.
     */
    private String lastSyncValue;
    private String requestSource;
    private boolean usingCustomLocation;
    /**
     * Set to 0, -1 or 1 in parseWeatherFile and handed unchanged to every weather builder.
     */
    private int parseMode;
    /**
     * Moment one hour before isSyncDue ran; a stored sync older than this counts as stale, both
     * there and in the widget branch of parseWeatherFile.
     */
    private Date cutoffDate;
    private AppState appState;

    /**
     * Tags the intent with the SYNC action, the sender string and the location index, and starts
     * the service only when start is true; the intent is returned in both cases. The sender must
     * match one of the strings compared in this class ("LAlarmManager", "custLoc", "Weather
     * share", "Swipe2Refresh", ...) to get that sender's behaviour.
     */
    public static Intent buildSyncIntent(Context context, String LIntentRequester, boolean start, int forLocation) {
        Intent intent = new Intent(context, WeatherUpdaterService.class);
        intent.setAction("pl.bralavia.funnyweather.action.SYNC");
        intent.putExtra("LIntentSender", LIntentRequester);
        intent.putExtra("forLocation", forLocation);
        if(start) {
            context.startService(intent);
        }
        return intent;
    }

    /**
     * Queues the MIGRATE action, which onHandleIntent routes to migrateWeatherFiles.
     */
    public static void startMigration(Context context) {
        Intent intent = new Intent(context, WeatherUpdaterService.class);
        intent.setAction("pl.bralavia.funnyweather.action.MIGRATE");
        context.startService(intent);
    }

    public WeatherUpdaterService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("WeatherUpdaterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The watchdog observes this worker's looper and reports a detected deadlock to the log
        // and to crash reporting. It is disarmed before both returns of this method.
        WatchDog wd = new WatchDog(Looper.myLooper()).setDeadLockHandler(error -> {
            Logger.report("WeatherUpdaterService", error);
            FirebaseCrash.report(error);
        });
        wd.start();
        appState = AppState.fromContext(this);
        if(intent!= null) {
            if ("pl.bralavia.funnyweather.action.SYNC".equals(intent.getAction())) {
                // Holds the sync lock and re-checks isBusy after every wakeup, so the sync only
                // continues once the app state reports not busy.
                synchronized(AppState.syncLock) {
                    while(appState.isBusy()) {
                        CompatUtils.waitFor(AppState.syncLock);
                    }
                }
                Logger.info("WeatherUpdaterService", "started");
                // In the undefined state it broadcasts the same "lasapii" action that
                // downloadWeather sends on a rejected API key, then stops without touching any
                // files.
                if(AppState.undefinedState) {
                    Intent correctApiInt  = new Intent();
                    correctApiInt.setAction("lasapii");
                    LocalBroadcastManager.getInstance(this)
                            .a(correctApiInt);
                    Logger.error("WeatherUpdaterService", "Undefined state!");
                    wd.disarm();
                    return;
                }

                // These initialisations and the handler, prefs and hour fields must be set before
                // loadOrSyncWeather, because every later step reads them.
                LocationSetup.init();
                Prefs.init();
                handler = new Handler(Looper.getMainLooper());
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                ActivityUtils.prepare(this);
                String source = intent.getStringExtra("LIntentSender");
                // A request without a sender tag is logged and reported but never processed, since
                // the later steps compare requestSource without null checks.
                if(source != null) {
                    requestSource = source;
                    Logger.startSection();
                    Logger.info("WeatherUpdaterService", "onHandleIntent: Received weather sync request from "+requestSource);
                    fromAlarmOrWidget = source.contentEquals("LAlarmManager") || source.contentEquals("FunnyWeatherWidget onUpdate()");
                    locationIndex = intent.getIntExtra("forLocation", 0);
                    // Maps the location index to its sync key: forLocation 2 gives
                    // "lastsync_accurate2", while 0 or an unexpected value such as 5 gives
                    // "lastsync_accurate".
                    switch (locationIndex) {
                        case 1:
                            lastSyncKey = "lastsync_accurate1";
                            break;
                        case 2:
                            lastSyncKey = "lastsync_accurate2";
                            break;
                        default:
                            lastSyncKey = "lastsync_accurate";
                            break;
                    }
                    // A sync requested from MainActivity onStart() is delayed by 512 ms before it
                    // starts.
                    if("MainActivity onStart()".contentEquals(source)) {
                        CompatUtils.sleep(512);
                    }
                    loadOrSyncWeather();
                } else {
                    Logger.warn("WeatherUpdaterService", "Received weather sync request from unknown source!");
                    FirebaseCrash.report(new LException("Received weather sync request from unknown source!"));
                }
            } else if ("pl.bralavia.funnyweather.action.MIGRATE".equals(intent.getAction())) {
                migrateWeatherFiles();
            }
        }
        wd.disarm();
    }

    /**
     *  Checks time since last sync to determine if it should be performed.
     * @return true - if a sync should be performed <br />
     *                    false - if weather can just be loaded from the existing local json
     */

    private boolean isSyncDue() {
        // A missing timestamp always triggers a sync. Otherwise the sync is due when the last sync
        // is older than one hour: with the last sync at 10:00 and the check at 11:30, the cutoff
        // is 10:30, so it returns true. Alarm and widget requests must also pass
        // isWithinFrequencyLimit. Besides returning, it leaves lastSyncDate and cutoffDate set for
        // parseWeatherFile.
        lastSyncValue = CompatUtils.getLastSyncPrefs(this).getString(lastSyncKey, null);
        boolean shouldSync;
        if(lastSyncValue == null) {
            shouldSync = true;
        } else {
            lastSyncDate = DateFormats.parse(lastSyncValue);
            Calendar currentDate = Calendar.getInstance();
            currentDate.add(Calendar.HOUR, -1);
            cutoffDate = currentDate.getTime();
            shouldSync = lastSyncDate.before(cutoffDate);
            if(shouldSync && fromAlarmOrWidget) {
                shouldSync = isWithinFrequencyLimit();
            }
        }
        return shouldSync;
    }

    /**
     * Called only after the one-hour test has passed. It requires the last sync to be older than
     * widget_frequency_limit minutes (default 360) and currentHour to lie in the inclusive range
     * night_end_hour..night_begin_hour (default 8..23). With the defaults, a sync made 5 hours
     * ago, or a check at hour 7, returns false.
     */
    private boolean isWithinFrequencyLimit() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -Prefs.getInt("widget_frequency_limit", 360));
        Date minutesBeforeOrSo = calendar.getTime();
        return lastSyncDate.before(minutesBeforeOrSo)
                && currentHour <= Prefs.getInt("night_begin_hour", 23)
                && currentHour >= Prefs.getInt("night_end_hour", 8);
    }

    /**
     * Consumes one of the remaining custom location sync hits.
     * @return true if a hit was left and a sync should be performed
     */
    private boolean consumeCustomLocHit() {

        boolean itFailed;
        int newVal;
        // The counter starts at 16 and drops by one on each custom-location request that still has
        // hits left. At 0 the request reuses the stored file. fetchAndStoreWeather sets it back to
        // 16 after any successful download that did not come from "custLoc".
        int customLocSyncHits = prefs.getInt("cust_loc_sync_h_l",16);
        if(customLocSyncHits > 0) {
            itFailed = false;
            // Toasts must be shown on the main thread, so they are posted through the handler
            // rather than shown from the worker.
            handler.post(this::notifyCustomLocationChanged);
            newVal = customLocSyncHits - 1;
            prefs.edit().putInt("cust_loc_sync_h_l", newVal).apply();
        } else {
            itFailed = true;
            handler.post(this::notifyNoLocationChangeHitsLeft);
        }
        return !itFailed;
    }

    /**
     * Shows a toast that the custom location changed and weather is syncing.
     */
    void notifyCustomLocationChanged() {
        // Toast used with the service as context; it runs from the handler post in
        // consumeCustomLocHit.
        Toast.makeText(this, this.getString(R.string.cust_loc_changed_so_syncing),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a toast that no custom location sync hits are left.
     */
    void notifyNoLocationChangeHitsLeft() {
        Toast.makeText(this, this.getString(R.string.no_loc_changed_hits_left),
                Toast.LENGTH_LONG).show();
    }

    private boolean isAdditionalLogging() {
        // Read only by shouldDownload, where it lets a swipe-to-refresh bypass the sync-age
        // checks.
        return prefs.getBoolean("additional_logging", false);
    }

    /**
     *
     * @return true if weather should be downloaded, false if the existing file should be parsed
     */
    private boolean shouldDownload() {
        // A missing file always forces a download. When the file exists, "Weather share" never
        // downloads, and "Swipe2Refresh" downloads unconditionally only while additional_logging
        // is on. "custLoc" spends a custom-location hit, and every other sender goes through
        // isSyncDue. For example, Swipe2Refresh with additional_logging off still waits for the
        // one-hour rule.
        boolean downloadNow = true;
        if(weatherFile.exists()) {
            if (requestSource.contentEquals("Weather share")) {
                downloadNow = false;
            } else if(!isAdditionalLogging() || !requestSource.contentEquals("Swipe2Refresh")) {
                if (requestSource.contentEquals("custLoc")) {
                    downloadNow = consumeCustomLocHit();
                } else {
                    downloadNow = isSyncDue();
                }
            }
        }
        return downloadNow;
    }

    private void loadOrSyncWeather() {
        String fileName;
        switch (locationIndex) {
            case 1:
                fileName = "weather1.json";break;
            case 2:
                fileName = "weather2.json";break;
            default:
                fileName = "weather.json";break;
        }
        // Location 1 maps to weather1.json, location 2 to weather2.json, and any other index to
        // weather.json, all in the app's private files directory.
        weatherFile = new File(getFilesDir().getAbsolutePath() + "/" + fileName);
        // Cleared here because the service instance and its fields outlive a single request.
        weatherDownloaded = false;
        usingCustomLocation = false;

        // On the download path, notifyDone runs after fetchAndStoreWeather returns, whether or not
        // the download succeeded.
        if (shouldDownload()) {
            fetchAndStoreWeather();
            CompatUtils.notifyDone(this);
        } else {
            parseWeatherFile(weatherFile);
        }
    }

    private void fetchAndStoreWeather() {
        Logger.info("WeatherUpdaterService", "prepareAndSyncWeather(): Syncing from "+requestSource);

        // A null result means no coordinates were found. In that case no key is built and no
        // download happens, and the user has already been notified by a broadcast from
        // resolveCoordinates.
        String[] locationData = resolveCoordinates(false, false);
        ApiKeyBuilder apiKey = null;
        boolean downloadSuccess = false;

        if (locationData != null) {
            /* rebuild the api key from its stored form */
            apiKey = CompatUtils.buildApiKey(new String(Base64.decode("A1oEBVQAAwADDAYGBlAEAFVSUVAEAwQGBFkNU1VTA1E=\n", Base64.DEFAULT)), AppConfig.getApiKeyPart());
            // Must run right after buildApiKey so the key is complete before downloadWeather turns
            // it into the URL.
            fillApiKeyChars(apiKey);
        }

        /* download weather and store it into a file; */
        if(apiKey != null) {
            downloadSuccess = downloadWeather(apiKey, locationData[0], locationData[1]);
        }

        // One editor collects the hit-counter reset and the analytics flags, which are committed
        // together by the single apply at the end.
        SharedPreferences.Editor editor = prefs.edit();
        /* on success, parse the downloaded file */
        if (downloadSuccess) {
            parseWeatherFile(weatherFile);
            /* reset the remaining custom location sync hits */
            if(!"custLoc".equals(requestSource)) {
                editor.putInt("cust_loc_sync_h_l", 16);
            }
        } else if("MainActivity city selector".equals(requestSource) || "MainActivity loc settings fixed".equals(requestSource)) {
            parseWeatherFile(null);
        }
        // Runs after every download attempt. The user is tracked once, once the first run is more
        // than 72 hours old; for example, a first run four days ago passes. ga20_done then blocks
        // any repeat, and the older flags are removed.
        Date first_run_date = DateFormats.parse(prefs.getString("first_run_date", null));
        GregorianCalendar edited = new GregorianCalendar();
        edited.add(Calendar.HOUR, -72);
        Date time = edited.getTime();

        if(first_run_date != null && first_run_date.before(time)
                && !prefs.getBoolean("ga20_done", false)) {
            Analytics.trackUser(appState.getTracker(), this);
            editor.putBoolean("ga20_done", true);
            editor.remove("google_anal_done").remove("ganal2_done");
        }
        editor.apply();
    }

    /**
     * @param forceAuto will not use custom location
     * @return an array of latitude and longitude, or null if no location could be obtained
     */
    private String[] resolveCoordinates(boolean forceAuto, boolean useFuckingNativeMethod) {
        // Saved city coordinates for location 1 or 2 take precedence; when they are missing, the
        // code falls through to the automatic or custom location. In auto mode the fused Play
        // Services location is tried first, and if it fails the method calls itself with
        // useFuckingNativeMethod true to use LocationManager. Either way the result is read back
        // from current_loc_lat and current_loc_lon, so coordinates stored by an earlier sync are
        // used when both providers fail.
        String[] locationData = null;
        switch (locationIndex) {
            case 1: {
                String city1Latitude = prefs.getString("city1_lat",null);
                String city1Longitude = prefs.getString("city1_lon",null);
                if(city1Latitude != null && city1Longitude != null) {
                    return new String[] {city1Latitude, city1Longitude};
                }
                break;
            }
            case 2: {
                String city2Latitude = prefs.getString("city2_lat",null);
                String city2Longitude = prefs.getString("city2_lon",null);
                if(city2Latitude != null && city2Longitude != null) {
                    return new String[] {city2Latitude, city2Longitude};
                }
                break;
            }
            default:break;
        }
        // forceAuto lets useCustomLocation reach the automatic path even when auto_locate_switch
        // is off.
        boolean autoLocate = prefs.getBoolean("auto_locate_switch",true) || forceAuto;
        if(autoLocate) {
            if(!useFuckingNativeMethod) {
                if (!fetchGoogleLocation()) {
                    // The recursive call starts again at the saved-city switch and then takes the
                    // LocationManager branch.
                    return resolveCoordinates(false, true);
                }
            } else {
                if(!fetchDefaultLocation()) {
                    Logger.warn("WeatherUpdaterService", "Native location failed, using OUR last known location, if present.");
                }
            }
            String lonAuto = prefs.getString("current_loc_lon", null);
            String latAuto = prefs.getString("current_loc_lat", null);
            // Latitude comes first in the returned pair, matching the order that downloadWeather
            // expects.
            if (latAuto != null && lonAuto != null) {
                locationData = new String[] {latAuto, lonAuto};
            } else {
                Logger.error("WeatherUpdaterService", "All location methods failed! Aborting weather sync...");
                // When no location is known, a "loc settings fixed" request gets the
                // custom-location picker broadcast; every other sender gets "sth_failed". The
                // method then returns null.
                if ("MainActivity loc settings fixed".equals(requestSource)) {
                    Logger.info("WeatherUpdaterService", "Will propmpt to manually pick location!");
                    Intent mapPromptIntent  = new Intent();
                    mapPromptIntent.setAction("showCustLocDialog");
                    LocalBroadcastManager.getInstance(this)
                            .a(mapPromptIntent);
                } else {
                    Logger.info("WeatherUpdaterService", "Will display that loc settings popup!");
                    Intent correctApiInt  = new Intent();
                    correctApiInt.setAction("sth_failed");
                    LocalBroadcastManager.getInstance(this)
                            .a(correctApiInt);
                }
            }
        } else {    // manual switch is on

            locationData = useCustomLocation();
        }

        return locationData;
    }

    /**
     * Uses custom location data; falls back to auto location if it is missing.
     * @return array of location data, or null if no location could be obtained
     */
    private String[] useCustomLocation() {
        String[] locationData;
        // Set early so that downloadWeather, after a successful download, copies the custom city
        // name into city_name_auto. It is cleared again if the custom coordinates are missing.
        usingCustomLocation = true;
        String lonCust = prefs.getString("custom_loc_lon",null);
        String latCust = prefs.getString("custom_loc_lat", null);
        if(lonCust != null && latCust != null) {
            locationData = new String[] {latCust, lonCust};
        } else {
            // Missing custom coordinates permanently switch auto_locate_switch back on, and the
            // location is then resolved through the forced automatic path.
            Logger.warn("WeatherUpdaterService", "Tried to use custom location data -> null! Using auto location.");
            usingCustomLocation = false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("auto_locate_switch", true);
            editor.apply();
            locationData = resolveCoordinates(true, false);
        }
        return locationData;
    }

    /**
     * Obtains location using the Google fused location provider from Play Services and stores
     * it in SharedPreferences.
     * @return
     * true if WeatherUpdaterService should get the saved coordinates from SharedPreferences<br/>
     * false if there was a need to fall back to the default Android API for obtaining location
     *
     */
    private boolean fetchGoogleLocation() {
        // Returns true only when a last location was obtained and stored. Missing permission, no
        // client, a connection check that yields a ConnectionResult, or a null last location all
        // return false, which makes resolveCoordinates fall back to LocationManager.
        if(!CompatUtils.hasLocationPermission(this)) {
            Logger.error("WeatherUpdaterService", "getGoogleLocation(): no perm granted!");
        } else {
            GoogleLocationClient glc = new GoogleLocationClient(this);
            GoogleApiClient client = glc.buildClient();
            if(client == null) {
                Logger.error("WeatherUpdaterService", "Couldn't connect to Google API - no GMS");
            } else {
                if(!client.e()) {
                    ConnectionResult connectionResult = glc.getConnectionResult();
                    if(connectionResult != null) {
                        Logger.error("WeatherUpdaterService", "Couldn't connect to Google API: " + connectionResult.e());
                        return false;
                    }
                }
                // The fused provider's last known location can be null even on a connected client.
                // Non-null coordinates are stored at full precision and also handed to
                // CoordinatesTask as latitude and longitude.
                Location lastLoc = LocationServices.FusedLocationApi.getLastLocation(client);
                if(lastLoc != null) {
                    Double lat = lastLoc.getLatitude();
                    Double lon = lastLoc.getLongitude();
                    String lonAuto = String.valueOf(lon);
                    String latAuto = String.valueOf(lat);
                    SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putString("current_loc_lat", latAuto).putString("current_loc_lon", lonAuto);
                    editor.apply();
                    new LocationTasks.CoordinatesTask().execute(lat, lon);
                    Logger.info("WeatherUpdaterService", "Using Google location provider!");
                    client.d();
                    return true;
                } else {
                    Logger.error("WeatherUpdaterService", "Cannot use Google location provider: location is null!");
                    client.d();
                }
            }
        }
        return false;
    }

    /**
     * Obtains location using the standard Android location API; used as a fallback option.
     *
     */
    private boolean fetchDefaultLocation() {
        // Chooses the best enabled provider for low-accuracy criteria and uses its last known
        // location without requesting a new fix. Returns false when there is no permission, no
        // provider or no cached location.
        if(CompatUtils.hasLocationPermission(this)) {
            LocationManager locMen = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria fuckingLocationCriteria = new Criteria();
            fuckingLocationCriteria.setAccuracy(Criteria.ACCURACY_LOW);
            String provider = locMen.getBestProvider(fuckingLocationCriteria,true);
            if(provider == null) {
                Logger.error("WeatherUpdaterService", "Cannot use fucking default Android location provider: no location provider found!");
                return false;
            }
            Location fLoc = locMen.getLastKnownLocation(provider);
            if(fLoc!=null) {
                Logger.info("WeatherUpdaterService", "Using fucking default Android location provider!");
                // Coordinates pass through CompatUtils.roundCoord with 3. The resulting strings
                // are parsed back to doubles for CoordinatesTask, so the task and the stored
                // preferences get the same values.
                String lon_auto = String.valueOf(CompatUtils.roundCoord(fLoc.getLongitude(), 3));
                String lat_auto = String.valueOf(CompatUtils.roundCoord(fLoc.getLatitude(), 3));

                new LocationTasks.CoordinatesTask().execute(
                        Double.parseDouble(lat_auto),
                        Double.parseDouble(lon_auto));

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

                editor.putString("current_loc_lat", lat_auto).putString("current_loc_lon", lon_auto);
                editor.apply();
                return true;
            } else {
                Logger.error("WeatherUpdaterService", "Cannot use fucking default Android location provider: location is fucking null!");
                return false;
            }
        } else {
            Logger.error("WeatherUpdaterService", "handleAlternativeLocation(): no perm granted!");
            return false;
        }
    }

    @SuppressLint("NewApi")
    private boolean downloadWeather(final ApiKeyBuilder apiKey, String latitude, String longitude) {
        // While the active network is still connecting, it waits up to three times 1024 ms, about
        // 3 seconds, re-reading the state each time. A network that is still not connected after
        // that ends the attempt.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        int attempts = 0;
        while(activeNetwork != null && (activeNetwork.isConnectedOrConnecting() && !activeNetwork.isConnected())) {
            CompatUtils.sleep(1024);
            // NetworkInfo is a snapshot, so fetch the current state again
            activeNetwork = manager.getActiveNetworkInfo();
            if(++attempts >= 3) {
                break;
            }
        }
        if (activeNetwork != null && !activeNetwork.isConnected()) {
            Logger.warn("WeatherUpdaterService", "downloadNewWeather(): Not connected! <- " + activeNetwork.toString());
            // reset is called on this early return and right after the URL is built, in both cases
            // before any network request.
            apiKey.reset();
            return false;
        }
        CompatUtils.prepareDownload(this);
        Logger.info("WeatherUpdaterService", "Downloading weather data");
        String url;
        // The use_dummy_weather preference swaps in a fixed download URL, and the coordinates are
        // then ignored.
        if(prefs.getBoolean("use_dummy_weather", false)) {
            url = "https://onedrive.live.com/download?resid=EXAMPLE_RESOURCE_ID&authkey=!AUTH_KEY_PLACEHOLDER&ithint=file%2cjson";
        } else {
            // The request asks for SI units and excludes the minutely, alerts and flags blocks.
            // The parsed data comes from the current, hourly and daily sections read through
            // WeatherJson.
            url = "https://api.darksky.net/forecast/" + apiKey.toString() + "/" + latitude + "," + longitude + "?units=si&exclude=minutely,alerts,flags";
        }
        apiKey.reset();
        HttpDownloader downer;
        try {
            downer = new HttpDownloader(url);
        } catch(MalformedURLException ex) {
            // Both URLs start from a fixed https prefix, so a malformed URL is treated as
            // impossible and turned into an error instead of a failed sync.
            throw new UnreachableStatementReachedError();
        }

        String input;
        try {
            input = downer.download();
            int responseCode = downer.getResponseCode();
            // Status 400, 401 or 403 broadcasts "lasapii" and then throws. The throw lands in the
            // catch below, so these responses return false without writing the file.
            if(responseCode == 400 || responseCode == 403 || responseCode == 401) {
                Intent correctApiInt  = new Intent();
                correctApiInt.setAction("lasapii");
                LocalBroadcastManager.getInstance(this)
                        .a(correctApiInt);
                throw new IOException("Forecast API key invalid");
            }
            if (input == null) {
                return false;
            }
        } catch (IOException e) {
            Logger.exception("WeatherUpdaterService", "downloadNewWeather(): Cannot download weather data: " + downer.getResponseCode(), e);
            return false;
        }
        // Writing under fileLock keeps readFileText from reading a half-written file. The previous
        // file contents are overwritten only once a response has been received.
        synchronized(AppState.fileLock) {
            try (FileOutputStream stream = new FileOutputStream(weatherFile);
                 OutputStreamWriter output = new OutputStreamWriter(stream)) {
                output.write(input);

            } catch (IOException e) {
                Logger.exception("WeatherUpdaterService", "downloadNewWeather(): write file -> Fucking IOException", e);
                return false;
            }
        }

        // The sync time is stored only after the file was written. A failed download therefore
        // leaves the old timestamp, and the next request is still due.
        String syncDate = DateFormats.format(System.currentTimeMillis());
        /* store last sync date */
        SharedPreferences.Editor editor = getSharedPreferences("lastsync", MODE_PRIVATE).edit();
        editor.putString(lastSyncKey, syncDate);
        editor.apply();
        lastSyncValue = syncDate;

        weatherDownloaded = true;
        // After a download for the custom location, the custom city name becomes the displayed
        // name, and city_name_auto is overwritten with it when it exists.
        if(usingCustomLocation) {
            editor = prefs.edit();
            editor.putBoolean("use_city_name_cust", true);
            String city = prefs.getString("city_name_cust", null);
            if (city != null) {
                editor.putString("city_name_auto", city);
            }
            editor.apply();
        }
        Analytics.trackSync(appState.getTracker(), Tracking.ContextInfo.from(this), requestSource);
        Logger.info("WeatherUpdaterService", "downloadNewWeather(): success");
        return true;
    }

    /**
     * A null file sends an hourly reload with null extras and nothing else. Otherwise the file is
     * parsed into current, hourly and daily data, which go to in-app broadcasts, the share
     * broadcast or the widget, depending on the sender.
     */
    private void parseWeatherFile(File weatherFile) {
        LFWeatherPortable portable = null;
        if(weatherFile == null) {
            broadcastHourly((LFWeather) null, (LFWeatherHourly[]) null);
            return;
        }
        Logger.info("WeatherUpdaterService", "Parsing weather data!");
        // Checked in this order, so an alarm or widget request with a recent sync gets 0 even when
        // it has just downloaded, -1 marks fresh data, and 1 marks reused data.
        if(fromAlarmOrWidget && CompatUtils.isRecentSync(this)) {
            parseMode = 0;
        } else if(weatherDownloaded) {
            parseMode = -1;
        } else {
            parseMode = 1;
        }

        String content = readFileText(weatherFile);
        // An unreadable or empty file only signals completion. No broadcast or widget update
        // happens in that case.
        if (content == null || content.contentEquals("")) {
            CompatUtils.notifyDone(this);
            return;
        }
        String currentLocName = null;
        LFWeather todaysWeather;
        LFWeatherDaily[] dailyFcs;
        WeatherJson weather;
        try {
            weather = new WeatherJson(content);
        } catch (JSONException e) {
            Logger.exception("WeatherUpdaterService", "parseWeather(File): cannot parse weather", e);
            CompatUtils.notifyDone(this);
            return;
        }

        // Saved cities fall back to string resources when no name is stored. For the default
        // location, the custom name is shown only while auto location is off and
        // use_city_name_cust is on; otherwise the automatic name is used.
        switch(locationIndex) {
            case 1:
                currentLocName = prefs.getString("city1_name",getString(R.string.city1));break;
            case 2:
                currentLocName = prefs.getString("city2_name",getString(R.string.city2));break;
            case 0:
            default:
                boolean autoLocate = prefs.getBoolean("auto_locate_switch",true);
                boolean useCityName = prefs.getBoolean("use_city_name_cust", true);

                if(!autoLocate && useCityName) {
                    currentLocName = prefs.getString("city_name_cust",getString(R.string.city3));
                } else {
                    currentLocName = prefs.getString("city_name_auto",getString(R.string.city4));
                }
        }


        // Parse current forecast

        todaysWeather = buildCurrentWeather(weather, currentLocName);

        // Parse daily forecasts

        dailyFcs = buildDailyForecasts(weather, currentLocName);



        // Prepare hourly forecast

        LFWeatherHourly[] hourly = buildHourlyWeather(weather, currentLocName);


        boolean dynamicBackground = prefs.getBoolean("dynamic_background",true);
        boolean darkBackground = prefs.getBoolean("dark_background",false);

        // ------------------ prepare weather for widget ------------------ //

        if(!weatherDownloaded && fromAlarmOrWidget && lastSyncDate.before(cutoffDate)) {
            LFWeather dhourly = null;
            if(hourly != null) {
                for (LFWeatherHourly h : hourly) {
                    if (CompatUtils.hourOf(h.getForecastTime())==currentHour) {
                        dhourly = h;
                        break;
                    }
                }
            } else {
                dhourly = todaysWeather;
            }
            if(dhourly!=null) portable = PortableConverter.convert(dhourly,darkBackground,dynamicBackground);
        } else {
            portable = PortableConverter.convert(todaysWeather,darkBackground,dynamicBackground);
        }

        // -------- broadcast weather forecast as long as it's meant to go in-app -------- //

        if(requestSource.contentEquals("Weather share")) {

            broadcastShareable(todaysWeather, dailyFcs);

        } else {
            // widget and wear requests do not update UI components
            if (!fromAlarmOrWidget && !requestSource.equals("WearListenerService")) {
                if(todaysWeather != null && hourly != null)
                    broadcastHourly(todaysWeather, hourly);
                broadcastDaily(dailyFcs);
            }

            CompatUtils.notifyDone(this);
            // -------------------------- daily forecast and data packaging -------------------------- //
            if (portable != null) {
                // The widget data carries the raw stored last-sync string. It is null when
                // isSyncDue never ran and nothing was downloaded.
                portable.setLastSyncAccurate(lastSyncValue);


                // The bundle holds the current-or-hourly portable first, then one portable per
                // non-null daily forecast, so at most eight entries.
                PortableWeatherBundle dBundle = new PortableWeatherBundle();

                dBundle.add(portable);
                if (dailyFcs != null && dailyFcs.length > 0) {
                    for (LFWeatherDaily wd : dailyFcs) {
                        if(wd != null) {
                            LFWeatherPortable wp = PortableConverter.convert(wd, darkBackground, dynamicBackground);
                            dBundle.add(wp);
                        }
                    }
                }
                pushToWidget(dBundle);
            }
        }
    }

    private LFWeather buildCurrentWeather(WeatherJson weather, String currentLocName) {
        // A fresh ParseContext is used for each call, so the current conditions share no parsing
        // state with the hourly or daily builders.
        ParseContext parseContext = new ParseContext();
        return (LFWeather) new CurrentWeatherBuilder(
                weather.getCurrent(),
                parseMode,
                currentLocName,
                parseContext)
                .forLocation(locationIndex)
                .build();
    }

    private LFWeatherHourly[] buildHourlyWeather(WeatherJson weather, String currentLocName) {
        // Builds 28 consecutive hours starting at index 0, sharing one ParseContext. A
        // JSONException for any hour discards the whole array and returns null, so partial hourly
        // data is never broadcast.
        LFWeatherHourly[] hourly = new LFWeatherHourly[28];
        ParseContext parseContext = new ParseContext();
        for(int i = 0; i < 28; ++i) {
            try {
                hourly[i] = (LFWeatherHourly) new HourlyWeatherBuilder(
                                    weather.getHour(i),
                                    parseMode,
                                    currentLocName,
                                    parseContext)
                                    .forLocation(locationIndex)
                                    .build();
            } catch(JSONException e) {
                Logger.exception("WeatherUpdaterService", "parseWeather(File): Cannot get weather for an hour: " + i + "!", e);
                return null;
            }
        }
        return hourly;
    }

    private LFWeatherDaily[] buildDailyForecasts(WeatherJson weather, String currentLocName) {
        // Slot 0 holds tomorrow, built from day 1 with its own ParseContext. Slots 1 to 6 come
        // from days 2 to 7 with a shared context; for example, i = 3 reads getDay(4). Failed days
        // stay null, and the array itself is never null.
        LFWeatherDaily[] dailyFcs = new LFWeatherDaily[7];
        try {
            dailyFcs[0] = (LFWeatherDaily) new TomorrowWeatherBuilder(
                                        weather.getDay(1),
                                        parseMode,
                                        currentLocName,
                                        new ParseContext())
                    .forLocation(locationIndex).build();
        } catch(JSONException e) {
            Logger.exception("WeatherUpdaterService", "Cannot get weather for tomorrow!", e);
        }
        ParseContext parseContext = new ParseContext();
        for(int i = 1; i < 7; ++i) {
            try {
                dailyFcs[i] = (LFWeatherDaily) new DailyWeatherBuilder(
                        weather.getDay(i + 1),
                        i,
                        parseMode,
                        currentLocName,
                        parseContext)
                        .forLocation(locationIndex).build();
            } catch(JSONException e) {
                Logger.exception("WeatherUpdaterService", "Cannot get weather for day: " + i + "!", e);
                dailyFcs[i] = null;
            }
        }
        return dailyFcs;
    }

    private void broadcastHourly(LFWeather todaysWeather, LFWeatherHourly[] hourly) {
        // Null extras are allowed here; parseWeatherFile(null) uses this to send an empty reload.
        Intent i  = new Intent();
        i.setAction("pl.bralavia.funnyweather.action.ACTION_RELOAD_W_FRAG_HOURLY");
        i.putExtra("pl.bralavia.funnyweather.lfweather.LFWeather", todaysWeather);
        i.putExtra("pl.bralavia.funnyweather.LFWeatherHourly", hourly);
        LocalBroadcastManager.getInstance(this).a(i);
    }

    private void broadcastDaily(LFWeatherDaily[] dailyFcs) {
        // A null array sends nothing; individual null days inside the array are passed on
        // unchanged.
        if(dailyFcs != null) {
            Intent i = new Intent();
            i.setAction("pl.bralavia.funnyweather.action.ACTION_RELOAD_W_FRAG_NEXT");
            i.putExtra("pl.bralavia.funnyweather.lfweather.LFWeatherDaily", dailyFcs);
            LocalBroadcastManager.getInstance(this).a(i);
        }
    }

    private void pushToWidget(PortableWeatherBundle dBundle) {
        // The widget is fed along two paths: WidgetUpdaterService receives the bundle's portable
        // through an intent, and WidgetPusher receives the whole bundle.
        Intent wi = new Intent(this, WidgetUpdaterService.class);
        wi.setAction("pl.bralavia.funnyweather.action.UPDATE_WIDGET_SETWEATHER");
        wi.putExtra("pl.bralavia.liblfweather.LFWeatherPortable", (Parcelable) dBundle.getPortable());
        startService(wi);
        new WidgetPusher().push(dBundle);
    }

    private void broadcastShareable(LFWeather todaysWeather, LFWeatherDaily[] dailyFcs) {
        // Sends nothing unless both current and daily data exist.
        if(todaysWeather != null && dailyFcs != null) {
            Intent weatherDataBroadcastToS = new Intent();
            weatherDataBroadcastToS.setAction("shareable_weather");
            weatherDataBroadcastToS.putExtra("pl.bralavia.funnyweather.lfweather.LFWeatherDaily", dailyFcs);
            weatherDataBroadcastToS.putExtra("pl.bralavia.funnyweather.lfweather.LFWeather", todaysWeather);
            LocalBroadcastManager.getInstance(this).a(weatherDataBroadcastToS);
        }
    }

    @SuppressLint("NewApi")
    private static String readFileText(File weatherFile) {
        String content;
        // Reads the whole file under fileLock in 1024-char chunks into a buffer presized to 153600
        // chars. Any IOException, including a missing file, is logged and turns into a null
        // result.
        StringBuilder txtRead = new StringBuilder(153600);
        BufferedReader bufferedReader;
        synchronized (AppState.fileLock) {
            try (BufferedReader r = new BufferedReader(new FileReader(weatherFile));) {
                bufferedReader = r;
                int n;
                char[] buf = new char[1024];
                while ((n = bufferedReader.read(buf)) > 0) {
                    txtRead.append(buf, 0, n);
                }
                content = txtRead.toString();
                return content;
            } catch (IOException e) {
                Logger.exception("WeatherUpdaterService", "Cannot read json file", e);
                content = null;
            }
        }
        return content;
    }

    private void migrateWeatherFiles() {
        // Under fileLock it deletes weather1.json and renames weather2.json to that name. The
        // weatherFile field is left pointing at weather1.json.
        synchronized (AppState.fileLock) {
            File fileWeather2 = new File(getFilesDir().getAbsolutePath() + "/weather2.json");
            weatherFile = new File(getFilesDir().getAbsolutePath() + "/weather1.json");
            weatherFile.delete();
            fileWeather2.renameTo(weatherFile);
        }
    }

    /**
     * Overwrites fixed character positions of the assembled key, the last one counted from its
     * length. It must run after buildApiKey and before downloadWeather calls toString.
     */
    private static void fillApiKeyChars(ApiKeyBuilder apiKey) {
        apiKey.setChar(10, '6');
        apiKey.setChar(11, '6');
        apiKey.setChar(12, '6');
        apiKey.setChar(13, '2');

        apiKey.setChar(16, 'e');

        apiKey.setChar(20, 'e');
        apiKey.setChar(21, 'd');

        apiKey.setChar(26, '8');


        apiKey.setChar(apiKey.length()-1, 'a');
    }




}
