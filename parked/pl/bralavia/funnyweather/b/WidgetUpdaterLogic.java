/*
 * Keeps the widget supplied with weather. LFWidgetWeather bundles current conditions with daily
 * forecasts and can be parcelled, written as LSON or JSON, and read back. sendWidgetWeather2
 * renders complete data and caches it in a file in the cache directory; partial data is merged
 * into the cached copy, which is rendered only if the merge comes out complete. call() renders
 * whatever the cache holds, then requests a sync for the current location when there was no cached
 * data or WeatherUpdaterServiceLogic.shouldSync agrees. A cache file that fails to deserialize is
 * deleted on read.
 */
package pl.bralavia.funnyweather.b;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.work.ListenableWorker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import pl.bralavia.funnyweather.b.LException;
import pl.bralavia.commons.lson.VersionException;
import pl.bralavia.commons.lson.legacylserial.CompatibilityException;
import pl.bralavia.commons.lson.legacylserial.MalformedSerializedDataException;
import pl.bralavia.funnyweather.SelectableLocation;
import pl.bralavia.funnyweather.SyncSource;
import pl.bralavia.funnyweather.core.SerialDefaults;
import pl.bralavia.funnyweather.debug.DebugNotice;
import logging.LogLevel;
import reporting.ErrorReporter;
import pl.bralavia.funnyweather.files.CharConstants;
import pl.bralavia.funnyweather.init.InitStep;
import pl.bralavia.funnyweather.init.InitStepTracker;
import pl.bralavia.funnyweather.legacyserial.SerialInput;
import pl.bralavia.funnyweather.legacyserial.SerialValue;
import pl.bralavia.funnyweather.lfweather.LFWeather;
import pl.bralavia.funnyweather.lfweather.LFWeatherCurrent;
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily;
import pl.bralavia.funnyweather.logging.LLog;
import pl.bralavia.funnyweather.lson.LsonSerializer;
import pl.bralavia.funnyweather.lson.SerialObject;
import pl.bralavia.funnyweather.lson.SerialReaderSource;
import pl.bralavia.funnyweather.lson.SerialWriter;
import pl.bralavia.funnyweather.serial.JsonSerializer;
import pl.bralavia.funnyweather.support.CurrentWeatherReader;
import pl.bralavia.funnyweather.sync.LastSyncStore;
import pl.bralavia.funnyweather.weatherproviders.Query;
import pl.bralavia.funnyweather.widget.WidgetRenderer;

/**
 * Returns a ListenableWorker.Result, so it can act as the body of an androidx.work worker. context
 * is used for cache access, rendering and sync requests; reason only reaches the debug notice at
 * the end of call().
 */
public final class WidgetUpdaterLogic implements Callable<ListenableWorker.Result> {

    public final Context   context;
    public final String    reason;

    public WidgetUpdaterLogic(Context context, String reason){this.context = context; this.reason = reason;}

    /**
     * Widget payload of one current-conditions object plus an array of daily forecasts. Three
     * constructors always set dailies to an array (empty when nothing is given) so isComplete()
     * can read its length; the SerialReaderSource constructor takes whatever readArray returns.
     */
    public static class LFWidgetWeather implements Parcelable, SerialValue, SerialObject {
        public static final Creator<LFWidgetWeather>
                CREATOR = new Creator<LFWidgetWeather>() {
                    @Override
                    public final LFWidgetWeather createFromParcel(Parcel parcel) {
                        return new LFWidgetWeather(parcel);
                    }

                    @Override
                    public final LFWidgetWeather[] newArray(int i) {
                        return new LFWidgetWeather[i];
                    }
                };
        /**
         * May be null; merge and sendWidgetWeather2 treat a null current as missing.
         */
        public LFWeatherCurrent current;
        public LFWeatherDaily[] dailies;

        /**
         * toArray with a zero-length array builds a fresh array, so later changes to the list do
         * not reach this object; a null list gives an empty array.
         */
        public LFWidgetWeather(LFWeatherCurrent current, List<LFWeatherDaily> dailies) {
            this.current = current;
            if (dailies != null) this.dailies = dailies.toArray(new LFWeatherDaily[0]);
            else                 this.dailies = new LFWeatherDaily[0];
        }

        /**
         * Mutates and returns toMerge. A non-null source.current overwrites its current, but
         * source.dailies replaces its dailies only when source is complete, so a partial forecast
         * is never copied in. Example: cached {current A, 7 days} merged with {current B, 2 days}
         * gives {B, 7 days}. source must not be null, since its fields are read directly.
         */
        public static LFWidgetWeather merge(LFWidgetWeather toMerge, LFWidgetWeather source) {
            Objects.requireNonNull(toMerge);
            if (source.current != null) toMerge.current = source.current;
            if (source.isComplete()) toMerge.dailies = source.dailies;
            return toMerge;
        }

        @Override
        public final void writeSerialData(SerialWriter destination) {
            destination.writeObject("current", current);
            destination.writeArray("dailies", dailies);
        }

        @Override
        public final void writeToParcel(Parcel parcel, int i) {
            // The order must match the Parcel constructor: current first, then the dailies array.
            parcel.writeParcelable(current, i);
            parcel.writeParcelableArray(dailies, i);
        }

        @Override
        public final void readSerialData(SerialInput source) throws MalformedSerializedDataException {
            current = source.readObject(new LFWeatherCurrent());
            final int
                    dailiesCount = (int) source.readLong();
            LFWeatherDaily[]
                    array = null;
            // A count of -1 means no array and yields an empty one, and any other negative count
            // is rejected. For example, a count of 3 reads exactly three LFWeatherDaily objects in
            // order.
            if (dailiesCount != - 1) {
                if (dailiesCount < 0) throw new CompatibilityException("Invalid array length");

                array = new LFWeatherDaily[dailiesCount];
                for (int i = 0; i < dailiesCount; i++) array[i] = source.readObject(new LFWeatherDaily());
            }
            // Reached only in the -1 case; it keeps dailies non-null for isComplete().
            if (array == null){
                array = new LFWeatherDaily[0];
            }
            dailies = array;
        }

        /**
         * Complete means at least four daily entries, none of them null: seven entries with one
         * null gives false, and so do three entries. current is not checked here, so callers test
         * it separately.
         */
        public final boolean isComplete() {
            if (dailies.length < 4) return false;

            for (LFWeatherDaily d : dailies){if (d == null) return false;}

            return true;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final String toLson() {
            return LsonSerializer.serialize(this);
        }

        @Override
        public final JSONObject serializeToJsonObject() {
            return JsonSerializer.toJsonObject(this);
        }

        @Override
        public final long getSerialVersion() {
            return 1;
        }

        @Override
        public final String getSerialName() {
            return "LFWidgetWeather";
        }

        public LFWidgetWeather() {
            this.dailies = new LFWeatherDaily[0];
        }

        public LFWidgetWeather(Parcel in) {
            // Reads fields in the order writeToParcel wrote them, using LFWeather's class loader
            // for current.
            this.current = in.readParcelable(LFWeather.class.getClassLoader());
            final Parcelable[]
                    parcelables = in.readParcelableArray(LFWeatherDaily.class.getClassLoader());
            // readParcelableArray returns Parcelable[], so Arrays.copyOf re-types the elements
            // into an LFWeatherDaily[]; a null array becomes an empty one.
            if (parcelables == null) dailies = new LFWeatherDaily[0];
            else dailies = Arrays.copyOf(parcelables, parcelables.length, LFWeatherDaily[].class);
        }

        /**
         * Reads current by name through CurrentWeatherReader, then casts the next array straight
         * to LFWeatherDaily[].
         */
        public LFWidgetWeather(SerialReaderSource reader) {
            current = (LFWeatherCurrent) reader.readObject("current", CurrentWeatherReader.INSTANCE);
            dailies = (LFWeatherDaily[]) reader.readArray();
        }
    }

    /**
     * Cache-directory file holding the last saved LFWidgetWeather as LSON text; written by
     * saveToCache and read by loadFromCache.
     */
    private static final String
            CACHE_FILE_NAME = "wdgt_srl.txt";

    /**
     * Overwrites the cache file with the LSON form of weather. Write failures are reported rather
     * than thrown, but a null weather throws from requireNonNull, which the IOException handler
     * does not catch.
     */
    public static void saveToCache(Context context, LFWidgetWeather weather){
        try {
            CharConstants.writeText(
                    new File(context.getCacheDir(), CACHE_FILE_NAME),
                    LsonSerializer.serialize(Objects.requireNonNull(weather)));
        } catch(IOException e){
            ErrorReporter.reportException(
                    LogLevel.FILE_IO_EXCEPTION, "WidgetUpdater", "serialize()", e);
        }
    }

    /**
     * Null renders the widget with null data and leaves the cache untouched. Data with a current
     * and complete dailies is rendered and cached. Anything else is merged into the cached copy,
     * which is saved and rendered only if the result has a current and is complete; otherwise
     * nothing is rendered.
     */
    public static void sendWidgetWeather2(Context context, LFWidgetWeather widgetWeather){
        if (widgetWeather == null){
            LLog.debug("WidgetUpdater", "sendWidgetWeather(): dummy weather");
            WidgetRenderer.update(context, null);
        } else {
            LLog.debug("WidgetUpdater", "sendWidgetWeather()");


            if (widgetWeather.current != null && widgetWeather.isComplete()) {
                WidgetRenderer.update(context, widgetWeather);
                saveToCache(context, widgetWeather);
                LLog.debug("WidgetUpdater", "sendWidgetWeather: full & success");
            } else {
                // FileNotFoundException has to be caught before its superclass IOException. A
                // missing cache just means nothing is rendered.
                try {
                    final LFWidgetWeather previousWeather = loadFromCache(context);
                    // merge mutates previousWeather in place, so from here on it holds the merged
                    // result.
                    LFWidgetWeather.merge(previousWeather, widgetWeather);

                    final boolean
                            previousExisty = previousWeather.current != null,
                            previousIsFull = previousExisty && previousWeather.isComplete();

                    // Only a complete merge is written back, so this path never puts partial data
                    // into the cache.
                    if (previousIsFull) {
                        saveToCache(context, previousWeather);
                        LLog.debug("WidgetUpdater", "sendWidgetWeather: deserialize & success");
                    } else {
                        LLog.warn("WidgetUpdater", "sendWidgetWeather: not full, not serializing");
                    }


                    if (previousExisty && previousIsFull) WidgetRenderer.update(context, previousWeather);
                } catch (FileNotFoundException ignored) {
                } catch (LException e){
                    // A VersionException cause ends the call silently. loadFromCache has already
                    // deleted the file, so the next complete update writes a fresh one.
                    if (e.getCause() instanceof VersionException) {
                        return;
                    }
                    ErrorReporter.reportException(LogLevel.BROKEN_DATA, "WidgetUpdater", "sendWidgetWeather()", e);
                } catch (IOException e){
                    ErrorReporter.reportException(LogLevel.FILE_IO_EXCEPTION, "WidgetUpdater", "sendWidgetWeather()", e);
                }
            }
        }
    }

    /**
     * Deserializes the cache file's text using SerialDefaults.CONTEXT and the LFWidgetWeather::new
     * factory. Callers treat a FileNotFoundException as an absent cache.
     */
    public static LFWidgetWeather loadFromCache(Context context) throws IOException, LException {
        final File file = new File(context.getCacheDir(), CACHE_FILE_NAME);
        try{
            return (LFWidgetWeather) LsonSerializer.deserialize(
                    CharConstants.readText(file),
                    SerialDefaults.CONTEXT, LFWidgetWeather::new);
        } catch(LException e){
            // A broken cache file is dropped so it is not read again
            file.delete();
            // Rethrown after the delete so callers can still inspect the cause, such as a
            // VersionException.
            throw e;
        }
    }

    @Override
    public final ListenableWorker.Result call() {

        LLog.debug("WidgetUpdater", "updateWidgets: " + SyncSource.NEW_WIDGET_ON_UPDATE);

        switch (SyncSource.NEW_WIDGET_ON_UPDATE) {
            case NEW_WIDGET_ON_UPDATE:
            case WIDGET_SETTING_CHANGED: {
                // Stays false unless the cache rendered; without data, a sync is requested
                // unconditionally.
                boolean
                        hasDataBeenFound = false;

                final LApplication
                        app = LApplication.instance;

                try {
                    WidgetRenderer.update(context, loadFromCache(context));
                    hasDataBeenFound = true;
                } catch (FileNotFoundException ignored) {
                } catch (LException e) {
                    // A VersionException cause goes unreported, while any other deserialization
                    // error is reported; in both cases loadFromCache has already deleted the file.
                    if (! (e.getCause() instanceof VersionException)){
                        ErrorReporter.reportException(LogLevel.BROKEN_DATA, "WidgetUpdater",
                                "updateWidget: " + SyncSource.NEW_WIDGET_ON_UPDATE, e);
                    }
                } catch (IOException e) {
                    ErrorReporter.reportException(LogLevel.FILE_IO_EXCEPTION, "WidgetUpdater",
                            "updateWidget: " + SyncSource.NEW_WIDGET_ON_UPDATE, e);
                }

                if (hasDataBeenFound) {
                    // The last-sync time is read from the "lastsync" preferences under
                    // "new_lastsync_accurate", for a query that needs current data if the source
                    // requires it, and forecast data if the source requires it or
                    // WidgetProvider.needsForecast reports it.
                    final long
                            timeOfNextUpdate = LastSyncStore.from(
                                    app.getSharedPreferences("lastsync", Context.MODE_PRIVATE),
                                    "new_lastsync_accurate").getTime(
                                    Query.create(
                                            SyncSource.NEW_WIDGET_ON_UPDATE.doesRequireCurrent(),
                                            SyncSource.NEW_WIDGET_ON_UPDATE.doesRequireForecast() || WidgetProvider.needsForecast(app)));

                    if (! WeatherUpdaterServiceLogic.shouldSync(
                            app, SyncSource.NEW_WIDGET_ON_UPDATE,
                            WeatherUpdaterServiceLogic.resolveSyncOptions(SyncSource.NEW_WIDGET_ON_UPDATE, app),
                            System.currentTimeMillis(),
                            app.syncState,
                            timeOfNextUpdate)) {
                        // The only way this branch ends without calling requestSync below.
                        break;
                    }
                }

                // Logs "time" when the sync is due by schedule, and "no data" when the cache gave
                // nothing.
                LLog.debug("WidgetUpdater", "updateWidgets: requesting WUS sync: " + (hasDataBeenFound ? "time" : "no data"));

                WeatherUpdaterServiceLogic.requestSync(context, SyncSource.NEW_WIDGET_ON_UPDATE, SelectableLocation.CURRENT_LOCATION);
                break;
            }

            // Any other source is reported as a bug once logging is ensured initialised, and no
            // sync is requested.
            default: {
                InitStepTracker.ensure(InitStep.LLOG);
                ErrorReporter.reportError(LogLevel.BUG, "WidgetUpdater",
                        "updateWidget: unknown src: " + SyncSource.NEW_WIDGET_ON_UPDATE);
            }
        }

        final String
                reason = this.reason;

        // Runs after the switch whatever the source; when WidgetProvider.Debug.enabled is set, it
        // posts a notice carrying the caller-supplied reason.
        if (WidgetProvider.Debug.enabled) {
            LApplication.post(new DebugNotice(reason, 1));
        }

        return new ListenableWorker.Result.h();
    }
}
