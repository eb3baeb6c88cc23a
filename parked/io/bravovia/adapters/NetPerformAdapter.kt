/*
 * Brings up the NetPerform measurement core behind a consent-gated network adapter and switches it
 * on and off. onInitialize builds the SDK context, checks that both services are declared in the
 * manifest, and fills in app metadata. It then wires the config store, data handler, repository
 * and processing controller into the shared TMCoreMediator instance. Unless VersionCheck reports a
 * downgrade, it restores usage counters and anonymization modes and starts monitoring; otherwise
 * it throws. onStart and onStop flip the persisted opt-in flag under the core lock and report back
 * through the single stateListener.
 */
package io.bravovia.adapters

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import android.util.Base64

import com.tm.components.DeviceInfo
import com.tm.components.Monitor
import com.tm.components.OptInManager
import com.tm.monitoring.RepositoryObserver
import com.tm.monitoring.TMCoreMediator
import com.tm.monitoring.VersionCheck
import com.vodafone.netperform.NetPerformContext
import com.vodafone.netperform.NetPerformException
import com.vodafone.netperform.StateListener
import com.vodafone.netperform.runtime.NetPerformJobService
import com.vodafone.netperform.runtime.NetPerformService

import io.bravovia.BravoviaLog
import io.bravovia.models.Extras
import io.bravovia.networks.ConsentNetworkAdapter
import io.bravovia.networks.iab.TcfConfig

import org.json.JSONArray
import org.json.JSONException

import pl.bralavia.funnyweather.common.ByteCipher
import pl.bralavia.funnyweather.config.ConfigStore
import pl.bralavia.funnyweather.core.AppInfo
import pl.bralavia.funnyweather.core.ConfigListener
import pl.bralavia.funnyweather.core.CrashHandler
import pl.bralavia.funnyweather.core.ListenerRegistry
import pl.bralavia.funnyweather.core.StateForwarder
import pl.bralavia.funnyweather.core.UsageCounters
import pl.bralavia.funnyweather.events.EventCollector
import pl.bralavia.funnyweather.handler.DataHandler
import pl.bralavia.funnyweather.platform.PackageManagerWrapper
import pl.bralavia.funnyweather.platform.Platform
import pl.bralavia.funnyweather.policy.AnonMode
import pl.bralavia.funnyweather.policy.BuildFlags
import pl.bralavia.funnyweather.policy.GroupMode
import pl.bralavia.funnyweather.policy.PermissionChecker
import pl.bralavia.funnyweather.policy.UserOnlyMode
import pl.bralavia.funnyweather.prefs.CorePrefs
import pl.bralavia.funnyweather.prefs.Prefs
import pl.bralavia.funnyweather.prefs.PrefsEditor
import pl.bralavia.funnyweather.processing.ProcessingController
import pl.bralavia.funnyweather.repository.Repository
import pl.bralavia.funnyweather.scheduling.Scheduler
import pl.bralavia.funnyweather.source.DataSource
import pl.bralavia.funnyweather.state.StateManager
import pl.bralavia.funnyweather.state.StateModel
import pl.bralavia.funnyweather.tasks.HandlerInstallTask
import pl.bralavia.funnyweather.trace.PerfTrace
import pl.bralavia.funnyweather.util.SystemUtils

/**
 * Passes its identifier, display name and version strings to ConsentNetworkAdapter. onInitialize
 * must have completed before onStart or onStop touch TMCoreMediator.instance. onStop also checks
 * isInitialized() first, while onStart does not.
 */
class NetPerformAdapter : ConsentNetworkAdapter("netperform", "NetPerform", "7.0.4.1") {

    companion object {
        /**
         * Used only for non-debuggable builds; debuggable apps get PRE_PRODUCTION mode instead of
         * this bundled file.
         */
        private const val CONFIG_FILE =
            "bravovia_netperform_android_2020121501_lz_sdk1_ext_v700.cfg"
    }

    /**
     * Supplies the purposes and special feature declared in NetPerformTcfConfig to the base
     * adapter.
     */
    override val tcfConfig: TcfConfig = NetPerformTcfConfig

    /**
     * onInitialize discards the returned context and reads TMCoreMediator.instance afterwards, so
     * building the context is what must happen first.
     */
    private fun getInstance(context: Context): NetPerformContext {
        return if (context.isDebug()) {
            NetPerformContext(context, NetPerformContext.Mode.PRE_PRODUCTION)
        } else {
            NetPerformContext(context, CONFIG_FILE)
        }
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the manifest flags. For example, flags 0x2 give a nonzero
     * AND, so this is true; flags 0x0 give false.
     */
    private fun Context.isDebug(): Boolean {
        val flags = applicationInfo.flags
        return flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    override suspend fun onInitialize(context: Context, extras: Extras) {
        getInstance(context)
        // A null mediator means the core was not set up by the context constructed above, so
        // initialization stops here.
        val core = TMCoreMediator.instance
            ?: throw NetPerformException("Invalid NetPerform initialization.")

        // Both NetPerform services have to be declared in the manifest
        val packageName = core.context.packageName
        // Any exception during the package lookup is logged and counts as "not declared". Both
        // NetPerformService and NetPerformJobService must be present; missing either one records a
        // failure trace and throws below.
        val servicesDeclared = run {
            val packageInfo = try {
                (Platform.packageManager() as PackageManagerWrapper).getPackageInfo(packageName, 4)
            } catch (e: Exception) {
                TMCoreMediator.logException(e)
                return@run false
            }
            val hasService = NetPerformContext.hasService(packageInfo, NetPerformService::class.java)
            Platform.sdkVersion()
            hasService && NetPerformContext.hasService(packageInfo, NetPerformJobService::class.java)
        }
        if (!servicesDeclared) {
            PerfTrace.logFailure("NetPerformContext", "init", "missing service", SystemClock.elapsedRealtime())
            throw NetPerformException("Missing service declaration(s), Check if all required services are declared in your Manifest file.")
        }

        val permissionChecker = TMCoreMediator.getPermissionChecker() as PermissionChecker
        // True only when every required permission is in the granted set; an exception while
        // reading either list counts as missing. Missing permissions only record a failure trace,
        // and initialization continues.
        val permissionsGranted = try {
            val granted = permissionChecker.grantedPermissions()
            permissionChecker.requiredPermissions().all { granted.contains(it) }
        } catch (e: Exception) {
            false
        }
        if (!permissionsGranted) {
            PerfTrace.logFailure("NetPerformContext", "init", "missing permission", SystemClock.elapsedRealtime())
        }
        PerfTrace.logCall("NetPerformContext", "init", SystemClock.elapsedRealtime())

        val appContext = core.context
        val appInfo = AppInfo()
        // If any lookup throws, all four fields are reset to "unknown"/0. Nulls from a successful
        // lookup are replaced one by one below, so core.appInfo never carries a null string.
        try {
            val packageInfo = (Platform.packageManager() as PackageManagerWrapper)
                .getPackageInfo(appContext.packageName, 0)
            appInfo.versionName = packageInfo.versionName
            appInfo.versionCode = packageInfo.versionCode
            appInfo.label = (Platform.packageManager() as PackageManagerWrapper)
                .getApplicationInfo(appContext.packageName, 128).label
            appInfo.installer = packageInfo.installer
        } catch (e: Exception) {
            TMCoreMediator.logException(e)
            appInfo.versionName = "unknown"
            appInfo.versionCode = 0
            appInfo.label = "unknown"
            appInfo.installer = "unknown"
        }
        if (appInfo.versionName == null) {
            appInfo.versionName = "unknown"
        }
        if (appInfo.label == null) {
            appInfo.label = "unknown"
        }
        if (appInfo.installer == null) {
            appInfo.installer = "unknown"
        }
        core.appInfo = appInfo

        // The order matters here: Repository wraps the DataHandler, so the handler must exist
        // first. All of these are stored on core before the monitoring branch reads them.
        val configStore = ConfigStore(core.context, core.stateManager)
        core.configStore = configStore
        val configListener = ConfigListener(core)
        configStore.events.subscribe(configListener)
        val dataHandler = DataHandler(DataSource(core.database))
        core.dataHandler = dataHandler
        core.repository = Repository(dataHandler)
        core.processingController = ProcessingController(BuildFlags.enabled, core)

        val optInManager = core.optInManager
        val sessionListeners = ListenerRegistry.listeners
        // The contains check under the registry's lock keeps registration to one entry even if
        // initialization runs more than once.
        synchronized(sessionListeners) {
            if (!sessionListeners.contains(optInManager)) {
                sessionListeners.add(optInManager)
            }
        }
        val scheduler = core.scheduler
        // Same idempotent guard for the scheduler's client list, under the shared Scheduler lock.
        synchronized(Scheduler.lock) {
            if (!scheduler.clients.contains(core)) {
                scheduler.clients.add(core)
            }
        }

        // Any outcome other than DOWNGRADED takes this branch, which ends in return; a downgrade
        // falls through to the exception at the end.
        if (VersionCheck.check() != VersionCheck.Outcome.DOWNGRADED) {
            core.monitor = Monitor(core.context, core.database)

            // Every counter falls back to 0 when its key is absent.
            val counters = UsageCounters()
            val preferences = Prefs.get()
            counters.lastTime = preferences.getLong("prf.lt", 0L)
            counters.usageTime = preferences.getInt("prf.ut", 0)
            counters.appRestarts = preferences.getInt("prf.rsa", 0)
            counters.deviceRestarts = preferences.getInt("prf.rsd", 0)
            counters.mpValue = preferences.getInt("prf.mp", 0)
            counters.lastElapsedTime = preferences.getLong("prf.ldrt", 0L)
            counters.aggregationTime = preferences.getLong("tx.l.aggmp", 0L)
            // A smaller elapsed time than the stored one means the device has rebooted
            val elapsedTime = SystemUtils.elapsedTime()
            // Example: a stored 500000 and a current 12000 means the clock restarted, so
            // deviceRestarts goes up by one. appRestarts goes up on every initialization. Only the
            // two restart counts and the new elapsed time are written back.
            if (elapsedTime < counters.lastElapsedTime) {
                counters.deviceRestarts++
            }
            counters.lastElapsedTime = elapsedTime
            counters.appRestarts++
            val countersEditor = PrefsEditor()
            countersEditor.putInt("prf.rsa", counters.appRestarts)
            countersEditor.putInt("prf.rsd", counters.deviceRestarts)
            countersEditor.putLong("prf.ldrt", counters.lastElapsedTime)
            countersEditor.editor.apply()
            core.usageCounters = counters

            try {
                // Wraps whichever default uncaught-exception handler is current at this moment.
                // The install task runs on a new thread.
                val crashHandler = CrashHandler(Thread.getDefaultUncaughtExceptionHandler())
                Thread(HandlerInstallTask(core, crashHandler)).start()
            } catch (e: Exception) {
            }
            core.backgroundTask.start()
            core.repositoryObserver = RepositoryObserver(core.repository)

            // Stored anonymization modes are Base64 encoded and enciphered
            val anonModeRegistry = core.anonModeRegistry
            try {
                // The whole byte array is deciphered in place, then parsed as a JSON array. The
                // registry is cleared only after parsing succeeds, so an undecodable stored value
                // leaves the previous modes untouched. Any exception is logged without rethrowing.
                val storedModes = Prefs.getString("KEY_ANON_MODES", "")
                if (!storedModes.isNullOrEmpty()) {
                    val bytes = Base64.decode(storedModes.toByteArray(), Base64.NO_WRAP)
                    ByteCipher.decrypt(bytes, 0, bytes.size, -8526607216885045059L)
                    val array = JSONArray(String(bytes))
                    anonModeRegistry.modes.clear()
                    if (array.length() > 0) {
                        for (i in 0 until array.length()) {
                            val json = array.getJSONObject(i)
                            var mode: AnonMode? = null
                            if (json != null || json.has("t")) {
                                // A missing or non-integer "t" is read as 0 and matched against
                                // the ordinals like any other value.
                                val type = try {
                                    json.getInt("t")
                                } catch (e: JSONException) {
                                    e.message
                                    0
                                }
                                // Only USER_ONLY and GROUP ordinals produce a mode. Other types
                                // are skipped, so the registry can end up shorter than the stored
                                // array.
                                val parsed: AnonMode? = when (type) {
                                    AnonMode.Type.USER_ONLY.ordinal -> UserOnlyMode()
                                    AnonMode.Type.GROUP.ordinal -> GroupMode()
                                    else -> null
                                }
                                if (parsed != null) {
                                    parsed.readJson(json)
                                    mode = parsed
                                }
                            }
                            if (mode != null) {
                                anonModeRegistry.modes.add(mode)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                TMCoreMediator.logException(e)
            }
            Platform.sdkVersion()
            core.suspended = false
            core.deviceInfo = DeviceInfo(core.context)
            core.eventCollector = EventCollector(core.monitor)

            // Stores this core's version code and name whenever the saved code differs. The
            // downgrade message at the end reads these same keys.
            if (CorePrefs.lastVersionCode() != 1064) {
                val versionEditor = PrefsEditor()
                versionEditor.putInt("KEY_LAST_CORELIB_VERSION_CODE", 1064)
                versionEditor.putString("KEY_LAST_CORELIB_VERSION", "7.0.4")
                versionEditor.editor.apply()
            }

            // Maps the nullable stored flag to three states. When nothing is stored and the
            // configuration's "core.flag.optin.auto" is true, OPT_IN is persisted without any call
            // to onStart.
            val optInState = when (CorePrefs.optInState()) {
                null -> OptInManager.State.UNKNOWN
                true -> OptInManager.State.OPT_IN
                false -> OptInManager.State.OPT_OUT
            }
            if (optInState == OptInManager.State.UNKNOWN) {
                val configuration = TMCoreMediator.getTMConfiguration()
                if (configuration.getBoolean("core.flag.optin.auto", false)) {
                    if (CorePrefs.optInState() != true) {
                        Prefs.putValue("KEY_OPT_INOUT", OptInManager.State.OPT_IN.value())
                    }
                }
            }
            core.scheduler?.schedule(10121984, 3600000L)
            core.startMonitoring()
            TMCoreMediator.getTMConfiguration().refresh()
            try {
                CorePrefs.optInState()
            } catch (e: Exception) {
                TMCoreMediator.logException(e)
            }

            // If reading the current state throws, the mode is treated as not heartbeat, so the
            // personalization check still runs. Its duration is traced in finally, even when the
            // check throws.
            var heartbeat = false
            try {
                if (StateManager.registry.current.mode == StateModel.Mode.HEARTBEAT) {
                    heartbeat = true
                }
            } catch (e: Exception) {
                TMCoreMediator.logException(e)
            }
            if (!heartbeat) {
                val start = SystemClock.elapsedRealtime()
                try {
                    TMCoreMediator.checkPersonalization()
                } catch (e: Exception) {
                    TMCoreMediator.logException(e)
                } finally {
                    PerfTrace.logDuration("NetPerformContext", "isPersonalized", start, SystemClock.elapsedRealtime())
                }
            }

            val checker = TMCoreMediator.getPermissionChecker() as PermissionChecker
            if (SystemUtils.isDebuggable(checker.context)) {
                try {
                    val granted = checker.grantedPermissions()
                    for (permission in checker.requiredPermissions()) {
                        granted.contains(permission)
                    }
                    val optional = ArrayList<String>()
                    TMCoreMediator.loadFeatureFlags()
                    optional.add("android.permission.WAKE_LOCK")
                    optional.add("android.permission.READ_CALL_LOG")
                    Platform.sdkVersion()
                    optional.add("android.permission.PACKAGE_USAGE_STATS")
                    optional.add("android.permission.READ_NETWORK_USAGE_HISTORY")
                    optional.add("android.permission.BLUETOOTH")
                    for (permission in optional) {
                        if (!granted.contains(permission)) {
                            permission == "android.permission.WAKE_LOCK"
                        }
                    }
                } catch (e: Exception) {
                    TMCoreMediator.logException(e)
                }
            }

            val missing = (TMCoreMediator.getPermissionChecker() as PermissionChecker).missingPermissions()
            val builder = if (missing.isEmpty()) StringBuilder()
            else StringBuilder("Permissions required but not granted: \n")
            for (permission in missing) {
                builder.append("   -> ").append(permission).append(" \n")
            }
            NetPerformContext.Personalization.status()
            // Normal completion. Reaching the code below means VersionCheck reported a downgrade.
            return
        }

        // Example: a stored version "7.1.0" with code 1100 produces a message naming v7.1.0
        // (vc=1100) against v7.0.4 (vc=1064).
        val lastVersionCode = CorePrefs.lastVersionCode()
        val lastVersion = Prefs.getString("KEY_LAST_CORELIB_VERSION", "")
        throw NetPerformException(
            "Invalid downgrade of NetPerform SDK: previous SDK: v$lastVersion (vc=$lastVersionCode), new SDK: v7.0.4 (vc=1064)!"
        )
    }

    /**
     * Only start, stop and error events are logged; the personalization callbacks do nothing.
     * onStart and onStop pass this object to StateForwarder as the receiver of state changes.
     */
    private val stateListener = object : StateListener {
        override fun onStarted() {
            BravoviaLog.d("NetPerform SDK started")
        }

        override fun onStopped() {
            BravoviaLog.d("NetPerform SDK stopped")
        }

        override fun onPersonalizedStarted() {
        }

        override fun onPersonalizedStopped() {
        }

        override fun onPersonalizationUpdated() {
        }

        override fun onError(error: StateListener.ErrorCode) {
            BravoviaLog.e("NetPerform SDK notified an error: ${error.name}")
        }
    }

    /**
     * If the state manager is already active, this reports onStarted directly. Otherwise, under
     * the core lock, it queues a forwarder, persists OPT_IN unless it is already true, and starts
     * monitoring. If tryLock fails, nothing happens and no callback fires.
     */
    override suspend fun onStart(context: Context) {
        with(stateListener) {
            PerfTrace.logCall("NetPerformContext", "start", SystemClock.elapsedRealtime())
            if (TMCoreMediator.getStateManager().isActive())
                onStarted()
            else {
                val core = TMCoreMediator.instance
                if (core.lock.tryLock()) {
                    try {
                        val forwarder = StateForwarder(core.stateManager, this)
                        StateManager.registry.pendingListeners.add(forwarder)
                        if (CorePrefs.optInState() != true) {
                            Prefs.putValue("KEY_OPT_INOUT", OptInManager.State.OPT_IN.value())
                        }
                        core.startMonitoring()
                    } finally {
                        core.lock.unlock()
                    }
                }
            }
        }
    }

    /**
     * Mirrors onStart. When active and the lock is free, it queues a forwarder, persists OPT_OUT
     * only if currently opted in, and dispatches DEACTIVATE. When already inactive, it reports
     * onStopped directly.
     */
    override suspend fun onStop(context: Context) {
        if (isInitialized()) {
            with(stateListener) {
                PerfTrace.logCall("NetPerformContext", "stop", SystemClock.elapsedRealtime())
                if (TMCoreMediator.getStateManager().isActive()) {
                    val core = TMCoreMediator.instance
                    if (core.lock.tryLock()) {
                        try {
                            val forwarder = StateForwarder(core.stateManager, this)
                            StateManager.registry.pendingListeners.add(forwarder)
                            if (CorePrefs.optInState() == true) {
                                Prefs.putValue("KEY_OPT_INOUT", OptInManager.State.OPT_OUT.value())
                            }
                            core.stateManager.dispatch(StateModel.Action.DEACTIVATE)
                        } finally {
                            core.lock.unlock()
                        }
                    }
                } else
                    onStopped()
            }
        }
    }

}
