/*
 * Provides the base Application that wires up global holders, crash handling, preferences and
 * staged background initialisation, and turns analytics and crash reporting on or off by premium
 * status. attachBaseContext publishes the instance to static holders before AppStarter runs.
 * onCreate then loads the default preferences, installs crash handlers and launches the init
 * stages on a background coroutine. It also stores random UUIDs under two keys if absent, applies
 * the stored night mode, and waits on the LLOG stage before calling setCrashlyticsEnabled. The
 * companion's checkLastAppUpdate waits for LCORE and LLOG, then compares the stored update record
 * with the constant 200151599.
 */
package pl.bralavia.funnyweather

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import delegates.ValueHolder
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import threading.handler.HandlerExecutor
import app.log.Logger2
import org.json.JSONException
import parsing.JsonParsing
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.support.LApplication
import app.util2.TraceDefaults
import app.prefs.BooleanPreference
import queue.TaskQueue
import app.timestamps.AppInstance
import serialization.UnitSerializer
import config.ConfigSource
import startup.AppStarter

abstract class BaseApplication : Application(), AppProvider {
    /**
     * Uptime in milliseconds taken during construction, which happens before attachBaseContext.
     */
    val startTime = SystemClock.uptimeMillis()

    /**
     * Uses SupervisorJob, so a failing child coroutine does not cancel the other work launched in
     * this scope.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 0 until the LORI stage sets it (2: verified, negative: the failed check's code); isLoriMode is read before then.
    var lori: Int = 0
    var installInfo: InstallInfo? by ValueHolder<InstallInfo?>().apply { value = null }

    @JvmField
    var crashLogger: ((String) -> Unit)? = null

    /**
     * verifySubclass sets this before its checks, so it reads true even if a check then throws.
     */
    var appInitialized: Boolean = false
        private set

    @Volatile
    var lastUpdate: AppUpdateInfo? = null

    @Volatile
    lateinit var prefs: SharedPreferences

	abstract fun isPremium(): Boolean

    @Volatile
    @JvmField
    var prefsReady: Boolean = false

	/**
	 * Returns the application itself rather than the base context, so callers get this subclass.
	 */
	override fun getApplicationContext(): Context = this

    override fun attachBaseContext(base: Context) {
		// The static holders already point at this instance when AppStarter.start runs below.
		appHolder.value = this
		AppProviderHolder.instance = this
		Logger2.app = this

		super.attachBaseContext(base)
		// The cast throws ClassCastException unless the concrete class is an LApplication.
		AppStarter.start(this as LApplication, false)
	}

    override fun onCreate() {
        super.onCreate()

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val currentThread = Thread.currentThread()

        Logger2.handler.post(TaskQueue::start)
        // The default handler covers every thread without its own handler; the current thread gets
        // a CrashHandler wrapping the handler it had.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.fallback)

        // Returns the thread's ThreadGroup when no handler was set on the thread itself.
        val previousHandler: Thread.UncaughtExceptionHandler = currentThread.uncaughtExceptionHandler
        currentThread.uncaughtExceptionHandler = CrashHandler(previousHandler)

		TraceDefaults.install()

		// Init stages run one after another off the main thread
		scope.launch(Dispatchers.Default) {
			AsyncInitManager.getOrStartInit(ConfigSource.LLOG, AppInitLambda(this@BaseApplication)::invoke)
			AsyncInitManager.getOrStartInit(ConfigSource.ERREG) { ErregInitLambda(this@BaseApplication).run() }
			AsyncInitManager.scheduleInit(ConfigSource.LORI) { ErregStateLambda(this@BaseApplication).run() }
			AsyncInitManager.getOrStartInit(ConfigSource.LCORE) { this@BaseApplication.coroutineOne() }
			AsyncInitManager.getOrStartInit(ConfigSource.LLOG_CENSOR) { it.configureLogging() }
			AsyncInitManager.getOrStartInit(ConfigSource.MISC) { it.logStartupInfo(this@BaseApplication) }
		}

		AppInstance.register(this)

		// Written only when absent, so each UUID stays the same across launches; cruuid later
		// becomes the Crashlytics user id.
		if (!prefs.contains("cruuid")) {
			prefs.edit { putString("cruuid", UUID.randomUUID().toString()) }
		}
		if (!prefs.contains("UA-00000000-0")) {
			prefs.edit { putString("UA-00000000-0", UUID.randomUUID().toString()) }
		}

		val stored = BooleanPreference.RESPECT_SYSTEM_DARK_THEME.read(prefs)
		// A stored true maps to MODE_NIGHT_FOLLOW_SYSTEM and false to MODE_NIGHT_UNSPECIFIED.
		val nightMode = if (stored) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
		AppCompatDelegate.setDefaultNightMode(nightMode)

		// Waits for the LLOG stage launched above, then enables collection only for non-premium
		// users.
		AsyncInitManager.awaitBlockingEntry(ConfigSource.LLOG)
		setCrashlyticsEnabled(!isPremium())
    }

	// Makes sure the class hierarchy is LApplication -> BaseApplication -> Application
	fun verifySubclass() {
		appInitialized = true
		val base = this::class.java.superclass
		if (base != BaseApplication::class.java) {
			throw JebanyException(-1, "LApplication : $base")
		}
		val platformBase = base.superclass
		if (platformBase != Application::class.java) {
			throw JebanyException(-1, "LAppBase : $base")
		}
	}

	/**
	 * Applies one flag to Crashlytics, Analytics and AnalyticsLogger's state. Enabling also sets
	 * the user id, sends unsent reports, installs the log forwarder and flushes pending analytics
	 * on the logger's executor.
	 */
	fun setCrashlyticsEnabled(enabled: Boolean) {
		val analytics = FirebaseAnalytics.getInstance(this)
		val crashlytics = FirebaseCrashlytics.getInstance()
		crashlytics.setCrashlyticsCollectionEnabled(enabled)
		analytics.setAnalyticsCollectionEnabled(enabled)

		val analyticsState = AnalyticsLogger.instance
		(analyticsState.state as AtomicBoolean).set(enabled)

		if (enabled) {
			prefs.getString("cruuid", null)?.let { crashlytics.setUserId(it) }

			crashlytics.sendUnsentReports()

            // The null check keeps a single forwarding logger across repeated enables; disabling
            // clears only crashLogger.
            if (crashLogger == null) {
                val logger: (String) -> Unit = { message -> crashlytics.log(message) }
				TaskQueue.crashLogger = logger
				crashLogger = logger
			}

			(analyticsState.sync as HandlerExecutor).execute {
				analyticsState.flushPending(this)
			}
		} else {
			crashLogger = null
		}
		TraceDefaults.install()
	}

    val isLoriMode: Boolean
        get() = lori == 2

    companion object {
		@JvmField
		val defaultLocale: Locale = Locale.getDefault() ?: throw IllegalStateException("Required value was null.")

		val appHolder: ValueHolder<BaseApplication?> = ValueHolder()
        /**
         * Handler bound to the main looper, usable from any thread to post work to the main
         * thread.
         */
        val mainHandler = Handler(Looper.getMainLooper())

        // Records the last app update, logging and persisting it when the app version changed
        suspend fun checkLastAppUpdate(context: BaseApplication) {
            AsyncInitManager.awaitNested(ConfigSource.LCORE, ConfigSource.LLOG)
            val raw = context.prefs.getString("last_app_update", null)
            // A null or empty stored value skips parsing and counts as no record.
            val parsed = if (!raw.isNullOrEmpty()) {
                try {
                    val json = JsonParsing.parse(raw)
                    AppUpdateInfo(json.getInt("fromVersion"), json.getInt("toVersion"), json.obj.getLong("timestamp"))
                } catch (e: JSONException) {
                    Logger2.reportException(true, e)
                    null
                }
            } else {
                null
            }
            // With no record, the update reads from lapp_last_version_code (default 200151599) to
            // 200151599. That record compares equal below and is kept but not persisted.
            val update = parsed ?: AppUpdateInfo(
                context.prefs.getInt("lapp_last_version_code", 200151599),
                200151599,
                System.currentTimeMillis()
            )
            // Example: a stored toVersion of 200151500 passes the check, so {200151500 ->
            // 200151599, now} is logged and saved; a stored toVersion of 200151599 keeps the old
            // record.
            val newUpdate = if (200151599 > update.toVersion) {
                // The logged "from" value is the version recorded as current before this upgrade.
                Logger2.info(
                    (context as LApplication).tag,
                    "Updated: ${update.toVersion} -> 200151599"
                )
                AppUpdateInfo(update.toVersion, 200151599, System.currentTimeMillis()).also { fresh ->
                    context.prefs.edit { putString("last_app_update", UnitSerializer.serialize(fresh)) }
                }
            } else {
                update
            }
            // Set on every path, including when nothing was stored or parsing failed.
            context.lastUpdate = newUpdate
        }
    }
}
