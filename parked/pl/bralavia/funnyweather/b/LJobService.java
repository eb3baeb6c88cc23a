/*
 * Bridges WeatherUpdaterService.Args and a deferred work request. scheduleTask flattens Args into
 * the request's input data and enqueues it with a network constraint. When the worker runs,
 * startWork rebuilds Args from that data and starts WeatherUpdaterService with an Intent carrying
 * the same extras. When the service is started, the worker leaves the returned future pending and
 * parks its completer in the static sMap, keyed by sync source. getController hands a completer
 * out once, and onStopped removes and cancels the one for the stopped worker's source.
 */
package pl.bralavia.funnyweather.b;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import pl.bralavia.funnyweather.asyncinit.AsyncInitStep;
import pl.bralavia.funnyweather.base.ServiceHelper;
import pl.bralavia.funnyweather.common.AppUtils;
import pl.bralavia.funnyweather.common.JobController;
import pl.bralavia.funnyweather.concurrent.ListenableFuture;
import pl.bralavia.funnyweather.debuglog.AppLog;
import pl.bralavia.funnyweather.helpers.RunnableWrapper;
import pl.bralavia.funnyweather.init.AsyncInitializer;
import pl.bralavia.funnyweather.logging.AppLogger;
import pl.bralavia.funnyweather.logging.EventType;
import pl.bralavia.funnyweather.work.Constraints;
import pl.bralavia.funnyweather.work.OneTimeWorkRequest;

@Keep
public class LJobService extends ListenableWorker {
	private static final String TAG = "LJobService";
	/**
	 * Shared by the worker, getController callers and onStopped, so every access synchronizes on
	 * the map itself. The enum keys allow one completer per source, so a later startWork for the
	 * same source overwrites the earlier entry.
	 */
	private static final Map<WeatherUpdaterService.SyncSource, WorkFuture.Completer> sMap = new EnumMap<>(WeatherUpdaterService.SyncSource.class);
	private static final String KEY_INTENT_ACTION = "pl.bralavia.funnyweather.INTENT_ACTION";
	/**
	 * Put as true on every Intent that startWork builds.
	 */
	public static final String EXTRA_RUNNING_FROM_JOB = "pl.bralavia.funnyweather.extra.runningFromJob";

	/**
	 * Takes the completer out of the map. The first call for a source returns it, and later calls
	 * return null until startWork registers a new one. The caller must complete it to finish the
	 * future that WorkManager waits on.
	 */
	public static WorkFuture.Completer getController(WeatherUpdaterService.SyncSource source) {
		synchronized (sMap) {
			return sMap.remove(source);
		}
	}

	/**
	 * Puts the action and the source string under fixed keys, then the int, bool and string extras
	 * under their own keys, all in one map. An extra whose key equals a fixed key, or a key
	 * repeated across the extra maps, overwrites the earlier put. argsFromInputData reads back
	 * exactly these fixed keys.
	 */
	private static Data.Builder inputDataFromArgs(WeatherUpdaterService.Args args) {
		Data.Builder dataBuilder = new Data.Builder();

		String action = args.action;
		dataBuilder.mValues.put(KEY_INTENT_ACTION, action);

		// Stored in toString form; argsFromInputData turns it back with SyncSource.fromString.
		String sourceStr = args.source.toString();
		dataBuilder.mValues.put("pl.bralavia.funnyweather.extra.LIntentSender_str", sourceStr);

		for (Map.Entry<String, Integer> intExtra : args.intExtras.entrySet()) {
			String key = intExtra.getKey();
			int d = intExtra.getValue();
			dataBuilder.mValues.put(key, d);
		}
		
		for (Map.Entry<String, Boolean> boolExtra : args.boolExtras.entrySet()) {
			String key = boolExtra.getKey();
			boolean d = boolExtra.getValue();
			dataBuilder.mValues.put(key, d);
		}

		for (Map.Entry<String, String> stringExtra : args.stringExtras.entrySet()) {
			String key = stringExtra.getKey();
			String d = stringExtra.getValue();
			dataBuilder.mValues.put(key, d);
		}

		return dataBuilder;
	}

	public static void scheduleTask(WeatherUpdaterService.Args args, Context context) {
		WeatherUpdaterService.SyncSource source = args.source;

		Data.Builder dataBuilder = inputDataFromArgs(args);

		Constraints.Builder con = new Constraints.Builder();
		// Only connectivity is required here; startWork still checks connectivity itself before
		// doing anything.
		con.mRequiredNetworkType = NetworkType.CONNECTED;

		Constraints constraints = new Constraints(con);

		// The first run waits at least 60 seconds. 30 000 ms (30 seconds) is the base delay used
		// with BackoffPolicy.LINEAR whenever startWork returns Retry.
		final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(LJobService.class)
				.setInputData(dataBuilder.build())
				.setInitialDelay(60, TimeUnit.SECONDS)
				.setBackoffCriteria(BackoffPolicy.LINEAR, 30_000, TimeUnit.MILLISECONDS)
				.setConstraints(constraints);

		OneTimeWorkRequest workRequest = builder.build();

		AppLog.debug(TAG, "scheduleTask: enqueuing job: " + args);

		pl.bralavia.funnyweather.d2.B.Ǝ(context)
				.š(source.toString(), ExistingWorkPolicy.REPLACE, Collections.singletonList(workRequest));
	}

	public LJobService(Context appContext, WorkerParameters params) {
		super(appContext, params);
	}

	/**
	 * Inverse of inputDataFromArgs. It logs a BUG event and returns null when the action or source
	 * key is absent, or when fromString does not recognise the source string. Every other entry
	 * goes by runtime type into boolExtras, intExtras or stringExtras; any other type is dropped.
	 */
	private static WeatherUpdaterService.Args argsFromInputData(Data inputData) {
		String action = inputData.getString(KEY_INTENT_ACTION);
		if (action == null) {
			AppLogger.log(EventType.BUG, TAG, "argsFromInputData: no intent action");
			return null;
		}

		String sourceStr = inputData.getString("pl.bralavia.funnyweather.extra.LIntentSender_str");
		if (sourceStr == null) {
			AppLogger.log(EventType.BUG, TAG, "argsFromInputData: no SyncSource");
			return null;
		}
		WeatherUpdaterService.SyncSource source = WeatherUpdaterService.SyncSource.fromString(sourceStr);
		if (source == null) {
			AppLogger.log(EventType.BUG, TAG, "argsFromInputData: invalid source: " + sourceStr);
			return null;
		}

		WeatherUpdaterService.Args args = new WeatherUpdaterService.Args(action, source);
		// The fixed keys are in this map too. The two sender keys are skipped, but the action key
		// is not, so the action string is also copied into stringExtras under KEY_INTENT_ACTION.
		for (Map.Entry<String, Object> entry : inputData.getKeyValueMap().entrySet()) {
			String key = entry.getKey();
			Object data = entry.getValue();

			if (data instanceof Boolean) {
				args.boolExtras.put(key, (boolean) data);
			} else if (data instanceof Integer) {
				args.intExtras.put(key, (int) data);
			} else if (data instanceof CharSequence) {
				if (!AppUtils.contains(key, "pl.bralavia.funnyweather.extra.LIntentSender",
						"pl.bralavia.funnyweather.extra.LIntentSender_str")) {
					args.stringExtras.put(key, String.valueOf(data));
				}
			} else {
				// Non-string values under the fixed keys are dropped without logging; only other
				// keys produce a MINOR_BUG entry.
				if (!AppUtils.contains(key, KEY_INTENT_ACTION, "pl.bralavia.funnyweather.extra.LIntentSender",
						"pl.bralavia.funnyweather.extra.LIntentSender_str")) {
					AppLogger.log(EventType.MINOR_BUG, TAG, "argsFromInputData: unsupported data type @key: " + key + ", data: " + data);
				}
			}
		}
		return args;
	}

	/**
	 * Cancels the future still waiting for this worker's source only and removes it from the map.
	 */
	@Override
	public void onStopped() {
		// The worker keeps no field for its source, so it is parsed again from the input data. A
		// missing or unrecognised string gives null, and nothing is removed.
		String sourceStr = getInputData().getString("pl.bralavia.funnyweather.extra.LIntentSender_str");
		WeatherUpdaterService.SyncSource source = sourceStr == null ? null : WeatherUpdaterService.SyncSource.fromString(sourceStr);
		// Uses the same lock as getController, so a completer is either handed out there or
		// cancelled here, never both.
		synchronized (sMap) {
			WorkFuture.Completer completer = source == null ? null : sMap.remove(source);
			if (completer != null) {
				((WorkFuture) completer.getFuture()).cancel(true);
			}
		}
	}

	@Override
	public ListenableFuture<ListenableWorker.Result> startWork() {
		Data inputData = getInputData();

		AsyncInitializer.run(AsyncInitStep.CORE_INIT);

		// The inner-class instance ties the completer to this new future, so completing the
		// completer completes the future returned below.
		WorkFuture future = new WorkFuture();
		WorkFuture.Completer controller = future.new Completer();

		Context capp = getApplicationContext();
		// With no network it returns Retry at once, without touching sMap, so the request reruns
		// under the backoff set in scheduleTask.
		if (!AppUtils.isConnected(capp)) {
			AppLogger.log(EventType.NO_NETWORK, TAG, "startWork: not connected, rescheduling");
			controller.complete(new ListenableWorker.Result.Retry());
			return future;
		}

		WeatherUpdaterService.Args args = argsFromInputData(inputData);
		// Undecodable input gets Failure rather than Retry, because a rerun would read the same
		// data.
		if (args == null) {
			AppLogger.log(EventType.BUG, TAG, "startWork: no args");
			controller.complete(new ListenableWorker.Result.Failure());
			return future;
		}

		// Registered before the service is started, so a getController call for this source made
		// after the service starts finds it.
		synchronized (sMap) {
			sMap.put(args.source, controller);
		}

		Intent intentToStartService = new Intent(capp, WeatherUpdaterService.class);
		intentToStartService.setAction(WeatherUpdaterService.buildSyncAction(args.source));
		// Here the source goes in as a Parcelable under the plain sender key, whereas the
		// scheduled data held its string form under the _str key.
		intentToStartService.putExtra("pl.bralavia.funnyweather.extra.LIntentSender", (Parcelable) args.source);

		// Extras are copied as bool, then int, then string; for a repeated key, the later put
		// wins.
		for (Map.Entry<String, Boolean> boolExtra : args.boolExtras.entrySet()) {
			intentToStartService.putExtra(boolExtra.getKey(), boolExtra.getValue().booleanValue());
		}
		for (Map.Entry<String, Integer> intExtra : args.intExtras.entrySet()) {
			intentToStartService.putExtra(intExtra.getKey(), intExtra.getValue().intValue());
		}
		for (Map.Entry<String, String> stringExtra : args.stringExtras.entrySet()) {
			intentToStartService.putExtra(stringExtra.getKey(), stringExtra.getValue());
		}

		// Put after every copied extra, so it overrides any extra with the same key.
		intentToStartService.putExtra(EXTRA_RUNNING_FROM_JOB, true);

		AppLog.debug(TAG, "startWork: starting work: " + intentToStartService.getAction());

		// With the compat helper, no exception is caught here. With plain startService, a failure
		// turns into Retry. Otherwise the future stays pending until the completer taken via
		// getController is completed or onStopped cancels it.
		if (AppUtils.useForegroundService())
			ServiceHelper.startServiceCompat(capp, intentToStartService);
		else {
			try {
				capp.startService(intentToStartService);
			} catch (Exception e) {
				AppLog.error(e);
				controller.complete(new ListenableWorker.Result.Retry());
			}
		}

		return future;
	}

	/**
	 * The ListenableFuture handed to WorkManager from startWork; results arrive only through its
	 * Completer.
	 */
	public static class WorkFuture extends JobController<ListenableWorker.Result> implements ListenableFuture<ListenableWorker.Result> {
		public WorkFuture() {
			super(true);
		}

		@Override
		public void addListener(Runnable command, Executor executor) {
			// Each listener is wrapped in a RunnableWrapper before it is registered to run on the
			// given executor.
			registerListener(new RunnableWrapper(command), executor);
		}

		/**
		 * Completes the enclosing {@link WorkFuture}.
		 */
		public class Completer extends JobControllerHandle {

			@Override
			public JobController getFuture() {
				return WorkFuture.this;
			}

		}
	}
}
