/*
 * One class implements many callback interfaces, and the integer kind given to the constructor
 * picks which branch each callback runs; every branch casts the untyped target to the type it
 * needs, so a kind paired with the wrong target fails with a ClassCastException. Several kinds
 * work together on an event store: kind 4 counts and deletes old events and passes its count
 * cursor to a kind 9 instance, kind 3 reads the dropped-event metrics, and kind 5 clears them and
 * stamps the upload time. The create branch builds a crash-reporting core, loads its settings from
 * cache or from a fetch, and starts it on a startup executor. Other kinds complete tasks, parse
 * registration bundles, pick a weather provider and forward input content to a view.
 */
package app.background

import analytics.AnalyticsSource
import analyticsproxy.AnalyticsProxy
import analyticsproxy.CrashHandle
import analyticsproxy.ProxyAdapter
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import builders.KindedBuilder
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import components.ErrorMessages
import configinterop.ConfigInterop
import container.ComponentLookup
import contexts.ContextQuery
import contexts.DeliveryContext
import continuations.LoggingContinuation
import connectors.EventConnector
import crashsupport.NativeComponentSource
import crashsupport.StartupCall
import cursorreaders.DroppedEventsReader
import defaults.DefaultTarget
import app.listeners.ResultHandler
import deferred.ValueProvider
import delegates.SessionHolder
import droplog.ClientMetricsData
import droplog.DropReason
import eventstore.EventCounter
import eventstore.ExportCallback
import files.FileStorage
import firebaseapp.AppHandle
import guard.ExceptionListener
import helpers.Checks
import holders.ClearableReference
import holders.MetricsBuilder
import holders.ProviderReference
import holders.SourceInfo
import app.ideas.IdeasAdapter
import inputcontent.InputContentSource
import installations.InstallationsApi
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicReference
import kotlin.text.Charsets
import locks.SimpleMutex
import app.log.Logger2 as AppLog
import mapping.SettingsCallback
import messaging.IntentHelper
import messaging.PendingCompletion
import nativecomponent.NativeComponentProxy
import nativecrash.NativeComponent
import app.db2.DbOpenConfig
import app.db2.OpenHelperFactory
import app.db2.OpenHelperProvider
import pl.bralavia.funnyweather.support.EmptyListener
import app.weather.forecast.WeatherProvider
import app.weather.forecast.WeatherProviderSelector
import scheduling.SettingsLoader
import scheduling.StartupWork
import scheduling.UploadTask
import sessiondeps.SessionDependencies
import sessiondeps.SubscriberName
import sessions.SessionEvent
import sessions.SessionEvents
import settings.CachedSettings
import settings.SettingsRequest
import settingsdefaults.DefaultSettings
import strings.StringUtil
import timeproviders.ServiceFactory
import tokens.TokenRequest
import tokens.TokenResult
import transform.ContentStore
import viewcontent.ContentBuilder
import viewcontent.ContentReceivers
import viewcontent.LegacyContentBuilder
import viewstate.ViewHolderState
import viewstate.ViewStateListener

/**
 * Shared callback object; [kind] selects which behaviour each callback performs on [target].
 */
@Suppress("UNCHECKED_CAST")
class TaskDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) : Continuation<Any?, Any?>, ViewStateListener, ContentStore,
  ExportCallback, SuccessContinuation<TokenRequest?, TokenResult>, ResultHandler
  , ExceptionListener, EmptyListener, OpenHelperProvider, SettingsCallback, OnCompleteListener<Any?>, ErrorMessages {

  // Kind 20 matches no explicit branch in any of the when blocks, so every dispatching method
  // falls to its else branch with this default target.
  constructor () : this(DefaultTarget.DEFAULT, 20)

  // Kind 12 sends handle to the branch that first requires the provided value.
  constructor(target: NativeComponent, source: NativeComponentSource) : this(target, 12)

  override fun onStateChanged(viewHolderState: ViewHolderState, n: Int) {
    val adapter = target as IdeasAdapter
    // Only state codes 3 and 6 call the helper with the adapter's preferences, the
    // idea_import_discovered key and true; any other code leaves the preferences untouched.
    if (n == 3 || n == 6) {
      androidx.recyclerview.widget.I_2.s(adapter.prefs, "idea_import_discovered", true)
    }
  }

  // The result depends on kind: kind 9 drains a cursor and returns null, kind 14 returns encoded
  // bytes, and any other kind maps a string key to a WeatherProvider.
  override fun apply(o: Any?): Any? {
    when (kind) {
      9 -> {
        val cursor = o as Cursor
        val eventStore = target as EventCounter
        // The rows come from the kind 4 query, so column 0 is the count and column 1 is the
        // transport name. For example, a row (7, "t") records 7 events dropped as MESSAGE_TOO_OLD
        // under "t".
        while (cursor.moveToNext()) {
          eventStore.recordDroppedEvents(cursor.getInt(0), DropReason.MESSAGE_TOO_OLD, cursor.getString(1))
        }
        return null
      }
      14 -> {
        val event: SessionEvent = o as SessionEvent
        val encoded: String = SessionEvents.SESSION_EVENT_ENCODER.encode(event)
        // The encoder returns a String, and the caller receives its UTF-8 bytes.
        return encoded.toByteArray(Charsets.UTF_8)

      }
      else -> {
        // A null key skips the lookup and goes straight to the default provider.
        val str = o as String?
        if (str != null) {
          for (provider in WeatherProvider.entries) {
            if (provider.key == str) {
              return provider
            }
          }
          // An unknown key always falls back to the default provider. Only keys other than "aeris"
          // and "darksky" are also reported as an IllegalArgumentException that carries the key.
          if (str != "aeris" && str != "darksky") {
            AppLog.reportException(false, java.lang.IllegalArgumentException(str))
          }
        }
        return WeatherProviderSelector.defaultProvider()
      }
    }
  }

  fun commitContent(content: ValueWrapper, n: Int, bundle: Bundle?): Boolean {
    var ibundle = bundle
    // The permission request and the extra bundle are made only on API 25 and above, and only when
    // bit 0 of n is set. For example, n = 3 takes this path and n = 2 does not.
    if (Build.VERSION.SDK_INT >= 25 && n and 1 != 0) {
      try {
        (content.wrapped as InputContentSource).requestPermission()
      }catch (e: Exception) {
        // If the permission request throws, the content is not forwarded and the caller gets
        // false.
        return false
      }
      val obj = (content.wrapped as InputContentSource).unwrap()
      // The Bundle copy constructor copies the caller's bundle, so adding the extra does not
      // change the caller's object.
      ibundle = if (ibundle == null) Bundle() else Bundle(ibundle)
      ibundle!!.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", obj as Parcelable)
    }
    val inputContentInfoCompat = content.wrapped as InputContentSource
    val clipData = ClipData(
      inputContentInfoCompat.description,
      ClipData.Item(inputContentInfoCompat.contentUri())
    )
    // API 31 and above use KindedBuilder with kind 2. Older versions fill a LegacyContentBuilder
    // by hand, with the source set to 2.
    val builder: ContentBuilder = if (Build.VERSION.SDK_INT >= 31)
      KindedBuilder(clipData, 2)
    else {
      val legacyBuilder = LegacyContentBuilder()
      legacyBuilder.clip = clipData
      legacyBuilder.source = 2
      legacyBuilder
    }

    builder.setLinkUri(inputContentInfoCompat.linkUri())

    builder.setExtras(ibundle)

    // The result is true only when performReceiveContent returns null for the built payload.
    return ContentReceivers.performReceiveContent(target as View, builder.build()) == null
  }

  override fun createOpenHelper(config: DbOpenConfig): OpenHelperFactory {
    val context: Context = target as Context
    val callback = config.callback
    val name = config.name
    // A null or empty name throws before any helper is built. Otherwise the context, name and
    // callback go to the factory together with two true flags.
    return if (name == null || name.length == 0) throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.") else androidx.sqlite.db.framework.E_2(
      context,
      name,
      callback,
      true,
      true
    )
  }

  // Each store branch runs its statements in one transaction. setTransactionSuccessful comes right
  // before the return, so if an exception is thrown earlier, endTransaction in the finally block
  // ends the transaction without marking it successful.
  override fun execute(): Any? {
    return when(kind) {
      3 -> {
        val eventStore = target as EventCounter
        val metricsBuilder = MetricsBuilder(2)
        val hashMap = HashMap<Any, Any>()
        val database: SQLiteDatabase = eventStore.openDatabase()
        database.beginTransaction()
        try {
          // The reader fills hashMap and metricsBuilder while it walks every row of the
          // dropped-events table, and its result is the ClientMetricsData that this branch
          // returns.
          val metrics = EventCounter.tryWithCursor(database.rawQuery(
            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
            arrayOf<String>()
          )
            , DroppedEventsReader(eventStore, hashMap, metricsBuilder, 3)) as ClientMetricsData
          database.setTransactionSuccessful()
          return metrics
        } finally {
          database.endTransaction()
        }
      }
      4 -> {
        val eventStore = target as EventCounter
        // For example, if now is 1,000,000 ms and cleanUpAge is 600,000 ms, the cutoff is 400,000,
        // and only events stamped before 400,000 are counted and deleted.
        val cutoff = eventStore.clock.now() - eventStore.config.cleanUpAge
        val database: SQLiteDatabase = eventStore.openDatabase()
        database.beginTransaction()
        try {
          val strArr = arrayOf<String>(cutoff.toString())
          // The counts are recorded as dropped events through a kind 9 apply before the delete.
          // Both steps run in the same transaction, so the recorded counts cover the same rows
          // that are removed.
          EventCounter.tryWithCursor(database.rawQuery(
            "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
            strArr
          )
            , TaskDispatcher(eventStore, 9))
          // The branch returns the number of deleted rows, and the strArr cutoff is shared by both
          // statements.
          val delete = database.delete("events", "timestamp_ms < ?", strArr)
          database.setTransactionSuccessful()
          return delete
        } finally {
          database.endTransaction()
        }
      }
      5 -> {
        val uploadTask = target as UploadTask
        val eventStore = uploadTask.eventStore as EventCounter
        val database: SQLiteDatabase = eventStore.openDatabase()
        database.beginTransaction()
        try {
          // Clearing the drop log and stamping last_metrics_upload_ms happen in one transaction,
          // so either both take effect or neither does.
          database.compileStatement("DELETE FROM log_event_dropped").execute()
          database.compileStatement(
            "UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.clock.now()
          ).execute()
          database.setTransactionSuccessful()
          return null
        } finally {
          database.endTransaction()
        }
      }
      else -> {
        val startupWork = target as StartupWork
        // Each context returned for ContextQuery(9) is handed to the scheduler with 1 and false,
        // and the branch returns null.
        val list = (startupWork.store as EventCounter).loadContexts(ContextQuery(9)) as Iterable<DeliveryContext>

        val iterator = list.iterator()

        while (iterator.hasNext()) {
          val deliveryContext: DeliveryContext = iterator.next()
          startupWork.scheduler.schedule(deliveryContext, 1, false)
        }
        return null
      }
    }
  }

  override fun handle(provider: ValueProvider) {
    when (kind) {
      // Kind 11 checks the provided value through Checks.requireValue and then clears the holder's
      // reference to null.
      11 -> {
        val holder = target as ClearableReference
        Checks.requireValue(provider.get())
        (holder.reference as AtomicReference<Any?>).set(null)
      }
      12 -> {
        Checks.requireValue(provider.get())
        throw NullPointerException()
      }
      else -> {
        // For any other kind, the provided EventConnector is published into the holder's
        // AtomicReference.
        val holder = target as ProviderReference
        val connector: EventConnector = provider.get() as EventConnector
        (holder.reference as AtomicReference<Any?>).set(connector)
      }
    }
  }

  override fun create(lookup: ComponentLookup): Any? {
    when (kind) {
      // Kind 27 ignores the lookup and returns the target object as the component itself.
      27 -> return target
      else -> {
        val app = lookup.get(AppHandle::class.java) as AppHandle
        val nativeComponent = lookup.getDeferred(NativeComponentProxy::class.java)
        val analyticsConnector = lookup.getDeferred(AnalyticsSource::class.java)
        val installations = lookup.get(InstallationsApi::class.java) as InstallationsApi
        val remoteConfig = lookup.getDeferred(ConfigInterop::class.java)

        // The app handle is checked before its context is read, and it is checked again before its
        // options are read.
        app.checkNotDeleted()
        val context: Context = app.applicationContext
        val packageName = context.packageName

        val fileStore = FileStorage(context)
        val arbiter = CollectionArbiter(app)
        val idProvider = InstallIdProvider(context, packageName, installations, arbiter)
        val nativeProxy = NativeComponentProxy(nativeComponent)
        val analyticsProxy = AnalyticsProxy(analyticsConnector)
        val exceptionExecutor: ExecutorService = CommonHelpers.newSingleThreadExecutor("Crashlytics Exception Handler")
        val sessionListener = QualitySessionListener(arbiter, fileStore)

        // Register the session listener once; release the waiting lock on first registration
        val subscriberName = SubscriberName.CRASHLYTICS
        // Only the first registration stores this listener as the subscriber and unlocks the
        // dependency's mutex; if a subscriber already exists, it is kept.
        val dependency = SessionDependencies.dependencyFor(subscriberName)
        if (dependency.subscriber != null) {
          subscriberName.toString()
        } else {
          dependency.subscriber = sessionListener
          subscriberName.toString()
          (dependency.mutex as SimpleMutex).unlock(null)
        }

        val remoteConfigProxy = com.google.android.material.navigation.I_2(remoteConfig, 21)
        // The same analytics proxy is wrapped in two separate ProxyAdapter instances for the core.
        val core = CrashCore(
          app, idProvider, nativeProxy, arbiter, ProxyAdapter(analyticsProxy), ProxyAdapter(analyticsProxy),
          fileStore, exceptionExecutor, sessionListener, remoteConfigProxy
        )

        app.checkNotDeleted()
        val applicationId = app.options.applicationId

        // Resource id 0 means the resource is absent. The mapping-file id is tried first, then the
        // build_id string, and if both are missing mappingFile is null.
        var mappingFileId = CommonHelpers.resourceId(context, "com.google.firebase.crashlytics.mapping_file_id", "string")
        if (mappingFileId == 0) {
          mappingFileId = CommonHelpers.resourceId(context, "com.crashlytics.android.build_id", "string")
        }
        val mappingFile: String? = if (mappingFileId != 0) context.resources.getString(mappingFileId) else null

        val buildIds = ArrayList<BuildIdEntry>()
        val libsId = CommonHelpers.resourceId(context, "com.google.firebase.crashlytics.build_ids_lib", "array")
        val archsId = CommonHelpers.resourceId(context, "com.google.firebase.crashlytics.build_ids_arch", "array")
        val buildIdsId = CommonHelpers.resourceId(context, "com.google.firebase.crashlytics.build_ids_build_id", "array")
        // Build ids are kept only when all three arrays exist and have equal lengths; entries are
        // then paired by index. For example, lengths 2, 2 and 3 leave buildIds empty.
        if (libsId != 0 && archsId != 0 && buildIdsId != 0) {
          val libs = context.resources.getStringArray(libsId)
          val archs = context.resources.getStringArray(archsId)
          val ids = context.resources.getStringArray(buildIdsId)
          if (libs.size == ids.size && archs.size == ids.size) {
            for (index in ids.indices) {
              buildIds.add(BuildIdEntry(libs[index], archs[index], ids[index]))
            }
          } else {
            String.format("Lengths did not match: %d %d %d", libs.size, archs.size, ids.size)
            Log.isLoggable("FirebaseCrashlytics", 3)
          }
        } else {
          String.format("Could not find resources: %d %d %d", libsId, archsId, buildIdsId)
          Log.isLoggable("FirebaseCrashlytics", 3)
        }
        Log.isLoggable("FirebaseCrashlytics", 3)
        for (entry in buildIds) {
          val libraryName = entry.libraryName
          Log.isLoggable("FirebaseCrashlytics", 3)
        }

        val platformInfo = SourceInfo(context)
        lateinit var versionCode: String
        lateinit var versionName: String
        lateinit var appInfo: AppInfo
        try {
          val appPackageName = context.packageName
          val installerPackage = idProvider.installerPackageName()
          val packageInfo: PackageInfo = context.packageManager.getPackageInfo(appPackageName, 0)
          // API 28 and above read longVersionCode; older versions fall back to the int
          // versionCode.
          versionCode = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode.toString()
          else packageInfo.versionCode.toString()
          // A missing versionName becomes "0.0", and that value also feeds the instance id below.
          versionName = packageInfo.versionName ?: "0.0"
          appInfo = AppInfo(applicationId, mappingFile, buildIds, installerPackage, appPackageName, versionCode, versionName, platformInfo)
        } catch (e: PackageManager.NameNotFoundException) {
          // If the app's own package cannot be found, create returns null and no core is started.
          return null
        }
        Log.isLoggable("FirebaseCrashlytics", 2)

        val startupExecutor: ExecutorService = CommonHelpers.newSingleThreadExecutor("com.google.firebase.crashlytics.startup")
        val requestFactory = ServiceFactory(5)
        val installerPackage = idProvider.installerPackageName()
        val timeProvider = ServiceFactory(2)
        val jsonParser = KindedBuilder(timeProvider, 6)
        val settingsCache = ValueWrapper(fileStore)
        // The settings endpoint path includes the applicationId between a fixed prefix and
        // "/settings".
        val settingsUrl = StringUtil.concat(
          "https://firebase-settings.crashlytics.com/spi/v2/platforms/android/gmp/", applicationId,
          "/settings"
        )
        val settingsCall = SourceInfo(settingsUrl, requestFactory)

        val slashPattern = Regex(InstallIdProvider.SLASH_REGEX)
        // Matches of InstallIdProvider.SLASH_REGEX are removed from each field before the model
        // and OS values go into the settings request.
        val deviceModel = Checks.joinParts(
          Build.MANUFACTURER.replace(slashPattern, ""), "/", Build.MODEL.replace(slashPattern, "")
        )
        val osBuildVersion = Build.VERSION.INCREMENTAL.replace(slashPattern, "")
        val osDisplayVersion = Build.VERSION.RELEASE.replace(slashPattern, "")

        var mappingId = CommonHelpers.resourceId(context, "com.google.firebase.crashlytics.mapping_file_id", "string")
        if (mappingId == 0) {
          mappingId = CommonHelpers.resourceId(context, "com.crashlytics.android.build_id", "string")
        }
        val idParts = arrayOf(
          if (mappingId != 0) context.resources.getString(mappingId) else null,
          applicationId,
          versionName,
          versionCode
        )
        // The instance id keeps only the non-null parts, removes hyphens, lowercases them and
        // sorts them, so the result does not depend on the order of the parts. For example, "10",
        // "1.0" and "1:2:ab" sort to "1.0", "10", "1:2:ab" and join to "1.0101:2:ab".
        val normalizedParts = ArrayList<String>()
        for (index in 0 until 4) {
          val part = idParts[index]
          if (part != null) {
            normalizedParts.add(part.replace("-", "").lowercase(Locale.US))
          }
        }
        Collections.sort(normalizedParts)
        val builder = StringBuilder()
        for (part in normalizedParts) {
          builder.append(part)
        }
        val joined = builder.toString()
        // If no parts remain, the joined string is empty and instanceId is null; otherwise it is
        // the SHA-1 of the joined string.
        val instanceId = if (joined.length > 0) CommonHelpers.sha1(joined) else null
        // Mechanism 4 is used when an installer package is known, and 1 otherwise.
        val mechanism = if (installerPackage != null) 4 else 1
        val request = SettingsRequest(
          applicationId, deviceModel, osBuildVersion, osDisplayVersion, idProvider, instanceId, versionName,
          versionCode, StringUtil.deliveryMechanism(mechanism)
        )

        val settingsLoader = SettingsLoader()
        val currentSettings = AtomicReference<Any?>()
        settingsLoader.settings = currentSettings
        settingsLoader.pendingSettings = AtomicReference<Any?>(TaskCompletionSource<Any?>())
        settingsLoader.context = context
        settingsLoader.request = request
        settingsLoader.timeProvider = timeProvider
        settingsLoader.jsonParser = jsonParser
        settingsLoader.cache = settingsCache
        settingsLoader.spiCall = settingsCall
        settingsLoader.arbiter = arbiter
        // Default settings are stored before any load, so the settings reference always holds a
        // value.
        currentSettings.set(DefaultSettings.create(timeProvider))

        // The cache is trusted only while the stored existing_instance_identifier matches the new
        // instanceId; if they differ, the branch goes straight to a fetch.
        val instanceChanged = (settingsLoader.context as Context)
          .getSharedPreferences("com.google.firebase.crashlytics", 0)
          .getString("existing_instance_identifier", "") != (settingsLoader.request as SettingsRequest).instanceId
        val pendingRef = settingsLoader.pendingSettings as AtomicReference<Any?>
        val settingsRef = settingsLoader.settings as AtomicReference<Any?>

        val task: Task<Any?>
        // When valid cached settings exist, they are published at once, the pending source is
        // completed, and task is an already finished task.
        val cachedSettings: CachedSettings? = if (!instanceChanged) settingsLoader.loadCached(1) else null
        if (cachedSettings != null) {
          settingsRef.set(cachedSettings)
          (pendingRef.get() as TaskCompletionSource<Any?>).trySetResult(cachedSettings)
          task = Tasks.forResult<Any?>(null)
        } else {
          // Settings loaded with 3 are published only for the time being; the fetch that follows
          // still runs.
          val expiredSettings: CachedSettings? = settingsLoader.loadCached(3)
          if (expiredSettings != null) {
            settingsRef.set(expiredSettings)
            (pendingRef.get() as TaskCompletionSource<Any?>).trySetResult(expiredSettings)
          }
          val loaderArbiter = settingsLoader.arbiter as CollectionArbiter
          val approvalTask = (loaderArbiter.explicitApproval as TaskCompletionSource<Any?>).task
          // The enabled source is read under taskLock, so the task is taken from one consistent
          // source.
          val enabledTask = synchronized(loaderArbiter.taskLock) {
            (loaderArbiter.enabledSource as TaskCompletionSource<Any?>).task
          }
          // Whichever of the two tasks finishes first completes the source
          val raceSource = TaskCompletionSource<Any?>()
          val raceContinuation = RaceContinuation(0, raceSource)
          approvalTask.continueWith(startupExecutor, raceContinuation)
          enabledTask.continueWith(startupExecutor, raceContinuation)
          // The fetch step, SessionHolder kind 4, runs on the startup executor only after the race
          // source succeeds.
          task = raceSource.task.onSuccessTask(startupExecutor, SessionHolder(settingsLoader, 4)) as Task<Any?>
        }
        // Both paths get the same LoggingContinuation(13) on the startup executor.
        task.continueWith(startupExecutor, LoggingContinuation(13))

        // prepare runs on the calling thread, and its result is handed to the StartupCall queued
        // on the same executor.
        val shouldFinish = core.prepare(appInfo, settingsLoader)
        Tasks.call(startupExecutor, StartupCall(shouldFinish, core, settingsLoader))
        return CrashHandle(core)
      }
    }
  }

  override fun onComplete(task: Task<Any?>){
    when (kind) {
      24 -> {
        val intent = target as Intent
        IntentHelper.completeIntent(intent)
      }
      25 -> {
        val pending = target as PendingCompletion
        // trySetResult returns false instead of throwing when the source is already complete, so
        // repeated callbacks are harmless.
        pending.completion.trySetResult(null)
      }
      else ->  (target as ScheduledFuture<*>).cancel(false)
    }

  }

  override fun then (task: Task<Any?>): Any? {
    var result: Any? = null
    when (kind) {
      0 -> {
        // For kind 0, any successful task yields true, even when deleting the report file fails; a
        // failed task yields false.
        if (task.isSuccessful) {
          val reportResult = task.result as ReportResult

          val sessionId = reportResult.sessionId
          Log.isLoggable("FirebaseCrashlytics", 3)
          val reportFile: File = reportResult.reportFile
          if (reportFile.delete()) {
            reportFile.path
            Log.isLoggable("FirebaseCrashlytics", 3)
          } else {
            reportFile.path
          }

          result = true
        } else {
          task.exception
          result = false
        }
      }

      1 -> {
        val latch = target as CountDownLatch
        // Kind 1 only releases one latch count, and then returns null.
        latch.countDown()
      }

      else -> {
        // getResult(IOException::class.java) throws the task's IOException unchanged; a missing
        // bundle is treated as the service being unavailable.
        val b = task.getResult(IOException::class.java) as Bundle?
        if (b == null) {
          throw IOException("SERVICE_NOT_AVAILABLE")
        }

        // Keys are checked in this order: registration_id, then unregistered, then error. The
        // first one present decides the outcome.
        var string = b.getString("registration_id")
        if (string != null) {
          result = string
        } else {
          string = b.getString("unregistered")
          if (string != null) {
            result = string
          } else {
            val string2: String? = b.getString("error")
            // The error value "RST" maps to INSTANCE_ID_RESET, any other error text becomes the
            // IOException message, and a bundle with none of the keys falls through to
            // SERVICE_NOT_AVAILABLE.
            if ("RST" == string2) {
              throw IOException("INSTANCE_ID_RESET")
            }
            if (string2 != null) {
              throw IOException(string2)
            }
            b.toString()
            Throwable()

            throw IOException("SERVICE_NOT_AVAILABLE")
          }
        }
      }
    }

    return result
  }

  override fun then(request: TokenRequest?): Task<TokenResult> {
    // The request is ignored, and the result is an already completed task that holds the target as
    // the TokenResult.
    return Tasks.forResult(target as TokenResult)
  }
}
