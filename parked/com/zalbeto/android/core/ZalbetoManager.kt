package com.zalbeto.android.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log

import com.zalbeto.android.core.activities.PrivacyPolicyActivity
import com.zalbeto.android.core.extensions.doAsync
import com.zalbeto.android.core.extensions.doOnMainThread
import com.zalbeto.android.core.extensions.isPermissionGranted
import com.zalbeto.android.core.model.Clock
import com.zalbeto.android.core.model.ZalbetoConfiguration
import com.zalbeto.android.core.model.ZalbetoLifecycleListener
import com.zalbeto.android.core.model.ZalbetoStoppedReason
import com.zalbeto.android.core.model.GDPRQuestionResponse
import com.zalbeto.android.core.model.PrivacyOption
import com.zalbeto.android.core.model.SdkAction
import com.zalbeto.android.core.model.Shopper
import com.zalbeto.android.core.services.CheckOptInResult
import com.zalbeto.android.core.services.ZalbetoCallbacksService
import com.zalbeto.android.core.services.ZalbetoLogger
import com.zalbeto.android.core.services.ZalbetoManagerBuilder
import com.zalbeto.android.core.services.ZalbetoModulesContextService
import com.zalbeto.android.core.services.ZalbetoStateHolder
import com.zalbeto.android.core.services.GDPRComplianceService
import com.zalbeto.android.core.services.JobService
import com.zalbeto.android.core.services.RepoService
import com.zalbeto.android.core.services.SynchronizedLazyBuilder
import com.zalbeto.shadow.arrow.core.None
import com.zalbeto.shadow.arrow.core.Some
import com.zalbeto.shadow.com.evernote.android.job.util.JobCat

/**
 * Main class to operate with.
 *
 *
 * You can set your preferred {@link LogLevel} to provide more or less detailed logs on
 * your activities.
 */
class ZalbetoManager internal constructor(private val config: ZalbetoConfiguration,
                                         internal val logger: ZalbetoLogger,
                                         internal val state: ZalbetoStateHolder,
                                         internal val gdprService: GDPRComplianceService,
                                         private val repoService: RepoService,
                                         internal val modulesService: ZalbetoModulesContextService,
                                         internal val callbacksService: ZalbetoCallbacksService,
                                         internal val jobService: JobService) {

    /**
     * Each call obtains the shared instance through getInstance(context). That instance is built
     * by ZalbetoManagerBuilder.buildFromAppCtx.
     */
    companion object : SynchronizedLazyBuilder<ZalbetoManager, Context>(
            newInstance = ZalbetoManagerBuilder::buildFromAppCtx) {

        init {
            // This runs when the companion is first accessed. Job-library logcat output stays off
            // until setLogLevel(DEBUG) turns it on.
            JobCat.setLogcatEnabled(false)
        }

        private const val TAG = "ZalbetoManager"

        /**
         * Sets your preferred #{LogLevel} to provide more or less detailed logs on your activities.
         *
         * @param ctx application context.
         * @param level the level of logging required.
         */
        @JvmStatic
        fun setLogLevel(ctx: Context, level: LogLevel) {
            doWithInstance(ctx, "Failed to set log level $level", Unit) {
                it.logger.i(TAG, "Setting log level to $level")
                it.setLogLevel(level)
            }
        }

        /**
         * Opens the privacy policy screen.
         *
         * @param ctx application context.
         */
        @JvmStatic
        fun showPrivacyPolicy(ctx: Context) {
            // Unlike the other entry points, this does not go through doWithInstance. It needs no
            // instance, and any exception reaches the caller.
            val intent = Intent(ctx, PrivacyPolicyActivity::class.java)
            ContextCompat.startActivity(ctx, intent, null)
        }

        /**
         * Handles GDPR OptIn. Saves the GDPR permission for the current user, creates privacy jobs,
         * and synchronizes GDPR permissions state.
         *
         * @param ctx application context.
         */
        @JvmStatic
        fun allowProcessingOfPersonalData(ctx: Context) {
            // The opt-in is saved and synchronized on a background task, so this returns before
            // that work is done.
            doAsyncWithInstance(ctx, "Failed to handle GDPR OptIn", {
                it.allowProcessingOfPersonalData()
            })
        }

        /**
         * Handles GDPR OptOut.
         *
         * @param ctx application context.
         */
        @JvmStatic
        fun disallowProcessingOfPersonalData(ctx: Context) {
            doAsyncWithInstance(ctx, "Failed to handle GDPR OptOut. Attempting to abort all activity", {
                it.disallowProcessingOfPersonalData()
            })
        }

        /**
         * Returns list of permissions required by current set of modules
         *
         * @param ctx application context.
         * @return list of required permissions
         */
        @JvmStatic
        fun getPermissions(ctx: Context): Array<String> =
                doWithInstance(ctx, "Failed to get permissions", emptyArray()) {
                    // If no modules are registered, modules found on the classpath are added
                    // before their permissions are read.
                    it.getPermissions()
                }

        /**
         * Request required by SDK permissions from User
         *
         *  @param activity activity to be used as base for requesting permissions
         *  @param requestCode code used for requesting permissions
         */
        @JvmStatic
        fun requestPermissions(activity: Activity, requestCode: Int) {
            doWithInstance(activity, "Failed to request permissions", Unit, {
                // This goes back through the companion, so its own failure yields an empty array
                // rather than an exception. The request is then made with no permissions.
                val permissions = getPermissions(activity)
                it.logger.i(TAG, "Requesting permissions: ${permissions.joinToString()}")
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
            })
        }

        /**
         * Checks if all required by SDK permissions were granted by the User
         *
         * @param ctx application context
         * @return all requested by SDK permissions are granted
         */
        @JvmStatic
        fun checkPermissions(ctx: Context): Boolean =
                doWithInstance(ctx, "Failed to check permissions", false) {
                    // all() on an empty array is true. When the modules require no permissions,
                    // this check passes.
                    it.getPermissions().apply {
                        it.logger.i(TAG, "Checking permissions ${joinToString()}")
                    }.all {
                        ctx.isPermissionGranted(it)
                    }
                }

        /**
         * Starts all enabled modules, JobSchedules
         *
         * @param ctx application context
         * @param listener see {@link ZalbetoLifecycleListener}
         */
        @JvmStatic
        fun start(ctx: Context, listener: ZalbetoLifecycleListener) {
            doAsyncWithInstance(ctx, "Failed to start Zalbeto") {
                it.logger.i(TAG, "Starting Zalbeto")
                // The listener is set before start() runs, so a stop reason raised during this
                // start reaches it. Both steps run on the background task.
                it.requestLifecycleUpdates(listener)
                it.start()
            }
        }

        /**
         * Starts all enabled modules, JobSchedules
         *
         * @param ctx application context
         */
        @JvmStatic
        fun start(ctx: Context) {
            doAsyncWithInstance(ctx, "Failed to start Zalbeto") {
                it.logger.i(TAG, "Starting Zalbeto")
                it.start()
            }
        }

        /**
         * Sets lifecycle listener.
         *
         * @param ctx application context
         * @param listener see {@link ZalbetoLifecycleListener}
         * */
        @JvmStatic
        fun requestLifecycleUpdates(ctx: Context, listener: ZalbetoLifecycleListener) =
                doWithInstance(ctx, "Failed to set lifecycle listener", Unit) {
                    it.logger.i(TAG, "Setting lifecycle listener")
                    it.requestLifecycleUpdates(listener)
                }

        /**
         * Removes lifecycle listener.
         *
         * @param ctx application context
         */
        @JvmStatic
        fun removeLifecycleUpdates(ctx: Context) =
                doWithInstance(ctx, "Failed to remove lifecycle listener", Unit) {
                    it.logger.i(TAG, "Removing lifecycle listener")
                    it.removeLifecycleUpdates()
                }

        /**
         * Stops all enabled jobPrototypes, JobSchedules
         *
         * @param ctx application context
         */
        @JvmStatic
        fun stop(ctx: Context) {
            doAsyncWithInstance(ctx, "Failed to stop Zalbeto") {
                it.logger.i(TAG, "Stopping Zalbeto")
                it.stop()
            }
        }

        /**
         * Delete all stored user related data.
         */
        @JvmStatic
        fun clearData(ctx: Context) {
            doAsyncWithInstance(ctx, "Failed to clear user data") {
                it.logger.i(TAG, "Deleting used data")
                it.clearData()
            }
        }

        /**
         * Add module to the list of used services.
         *
         * @param module Module to be added.
         */
        @JvmStatic
        fun registerModule(ctx: Context, module: ZalbetoModule): ZalbetoManager? {
            // This returns null when the instance or registration fails. Otherwise it returns the
            // instance, which allows chaining.
            return doWithInstance(ctx, "Failed to register module", null) {
                it.logger.i(TAG, "Registering module $module")
                it.registerModule(module)
            }
        }

        /**
         * Checks whether processing of personal data is allowed.
         *
         * @param ctx application context used for obtaining dependencies
         * @return Unit. Listener result should be checked instead
         */
        @JvmStatic
        fun checkProcessingOfPersonalDataAllowed(ctx: Context, resultListener: ZalbetoResultListener<Boolean>) {
            doAsyncWithInstance(ctx, "Failed to check permissions for processing of personal data") {
                it.logger.i(TAG, "Checking permissions for processing of personal data")
                val allowed = it.checkProcessingOfPersonalDataAllowed()
                // The result is delivered on the main thread. If the check throws, onReady is
                // never called.
                doOnMainThread(it.logger, "Failed to run listener for processing of personal data") {
                    resultListener.onReady(allowed)
                }
            }
        }

        /**
         * Checks whether processing of personal data is allowed.
         *
         * @param ctx application context used for obtaining dependencies
         * @return Boolean. Result of GDPR processing permissions check
         */
        @JvmStatic
        fun checkProcessingOfPersonalDataAllowed(ctx: Context): Boolean {
            // This runs on the caller's thread. It returns false both when processing is
            // disallowed and when the check fails.
            return doWithInstance(ctx, "Failed to check permissions for processing of personal data", false) {
                it.logger.i(TAG, "Checking permissions for processing of personal data")
                it.checkProcessingOfPersonalDataAllowed()
            }
        }

        // Runs the action in the background on the shared instance.
        private fun doAsyncWithInstance(context: Context, errorMsg: String, action: (ZalbetoManager) -> Unit) {
            // Only failures in obtaining the instance are caught here. Errors thrown inside action
            // happen on the background task and are left to doAsync, which is given the same
            // message.
            doWithInstance(context, errorMsg, Unit) {
                doAsync(it.logger, errorMsg) {
                    action(it)
                }
            }
        }

        // Runs the action on the shared instance; on failure logs errorMsg and returns default.
        private fun <A> doWithInstance(context: Context, errorMsg: String, default: A, action: (ZalbetoManager) -> A): A {
            // This catches every Throwable, including errors from getInstance(), and returns the
            // caller's default. It never rethrows.
            return try {
                action(getInstance(context))
            } catch (e: Throwable) {
                // Log is used directly because the instance, and with it the logger, may be what
                // failed.
                Log.e(TAG, errorMsg, e)
                default
            }
        }

        internal fun pauseIfNeeded(ctx: Context) {
            doWithInstance(ctx, "Failed to restart if needed", Unit) {
                it.pauseIfNeeded()
            }
        }

        internal fun restartIfNeeded(ctx: Context) {
            doWithInstance(ctx, "Failed to restart if needed", Unit) {
                it.restartIfNeeded()
            }
        }
    }


    /**
     * Starts all enabled modules, JobSchedules
     */
    fun start() {
        state.handleAction(SdkAction.START_CALLED)
        withShopper { shopper ->
            when (val result = gdprService.checkOptIn(shopper)) {
                // Both values of AcceptedOptIn are listed, so any accepted opt-in starts the SDK.
                // Every other result ends in a listener callback or a warning, with no jobs
                // started.
                CheckOptInResult.AcceptedOptIn(true), CheckOptInResult.AcceptedOptIn(false) -> {
                    // START_CALLED is handled before this check, so isStarted() reflects the state
                    // after that action. Privacy jobs, core jobs, modules and privacy sync run
                    // only in that branch.
                    if (state.isStarted()) {
                        jobService.createPrivacyJobs()
                        jobService.startCoreJobs()
                        modulesService.startModules()
                        gdprService.synchronizePrivacy(shopper)
                        // JOBS_STARTED is recorded only after every start step has returned. If
                        // one of them throws, the state is not advanced.
                        state.handleAction(SdkAction.JOBS_STARTED)
                    } else {
                        logger.i(TAG, "Already started")
                    }
                }
                // A changed ad id, a revoked opt-in and a missing opt-in each reach the listener
                // as a different stop reason.
                CheckOptInResult.AdIdChangedOptIn -> callbacksService.notifyLifecycleListeners(ZalbetoStoppedReason.AD_ID_CHANGED)
                CheckOptInResult.RevokedOptIn -> callbacksService.notifyLifecycleListeners(ZalbetoStoppedReason.GDPR_PERMISSION_REVOKED)
                CheckOptInResult.NoPermissions -> callbacksService.notifyLifecycleListeners(ZalbetoStoppedReason.GDPR_PERMISSION_MISSING)
                else -> Log.w("ZalbetoManager", "Unable to start. When checking for GDPR permissions the result was: $result")

            }
        }
    }

    /**
     * Sets lifecycle listener.
     * In case SDK can not be started with current or changed permissions,
     * provided callback {@link ZalbetoStoppedReason.AD_ID_CHANGED},
     * {@link ZalbetoStoppedReason.GDPR_PERMISSION_REVOKED}
     * or {@link ZalbetoStoppedReason.GDPR_PERMISSION_MISSING} will be executed.
     *
     * @param listener see {@link ZalbetoLifecycleListener}
     * */
    fun requestLifecycleUpdates(listener: ZalbetoLifecycleListener) =
        callbacksService.setLifecycleListener(listener)

    /**
     * Removes lifecycle listener
     * */
    fun removeLifecycleUpdates() = callbacksService.removeLifecycleListener()

    /**
     * Unlike stop(), this records JOBS_STOPPED rather than STOP_CALLED. restartIfNeeded() can then
     * start again when the state still reports started.
     */
    private fun pause() {
        logger.i(TAG, "Pausing Zalbeto")
        stopJobs()
        state.handleAction(SdkAction.JOBS_STOPPED)
    }

    internal fun pauseIfNeeded() {
        // Pausing is skipped when nothing is running, so repeated calls do no work.
        if (state.isRunning()) {
            pause()
        }
    }

    /**
     * Checks whether processing of personal data is allowed.
     *
     * @return Boolean. Result of GDPR processing permissions check
     */
    fun checkProcessingOfPersonalDataAllowed(): Boolean {
        // With no shopper, orNull() yields null, which matches neither accepted result, so this
        // returns false.
        return repoService.shopper()
            .map(gdprService::checkOptIn)
            .orNull().let {
                it == CheckOptInResult.AcceptedOptIn(true) ||
                it == CheckOptInResult.AcceptedOptIn(false)
            }
    }

    private fun requestPrivacy(option: PrivacyOption, now: Long) {
        withShopper { shopper ->
            jobService.createPrivacyJobs()
            // The response carries the shopper's ad id hash and the timestamp passed in. Privacy
            // jobs are created before it is saved and synchronized.
            gdprService.savePrivacy(GDPRQuestionResponse(-1, shopper.adIdHash(), now, option, false))
            gdprService.synchronizePrivacy(shopper)
        }
    }

    internal fun restartIfNeeded() {
        // start() runs again only when the state reports started. Its own checks then decide
        // whether jobs are created.
        if (state.isStarted()) {
            start()
        }
    }

    /**
     * Sets the log level, enabling job logs to logcat only for DEBUG.
     *
     * @param level the level of logging required.
     */
    fun setLogLevel(level: LogLevel) {
        // Job-library logcat output is enabled only for DEBUG. Every other level turns it off.
        if (level == LogLevel.DEBUG) {
            JobCat.setLogcatEnabled(true)
        } else {
            JobCat.setLogcatEnabled(false)
        }
        config.setLogLevel(level)
    }

    /**
     * Stops all modules and cancels all jobs.
     */
    fun stop() {
        stopJobs()
        // STOP_CALLED is recorded only after the modules are stopped and the jobs cancelled.
        state.handleAction(SdkAction.STOP_CALLED)
    }

    private fun stopJobs() {
        // Modules are stopped before all jobs are cancelled.
        modulesService.stopAllWithCtx()
        jobService.cancelAllJobs()
    }

    private fun withShopper(action: (Shopper) -> Unit) {
        when (val shopper = repoService.shopper()) {
            is Some -> action(shopper.t)
            // With no shopper, nothing is run. The SDK is paused instead, but only if it is
            // running.
            None -> {
                logger.w(TAG, "Unable to determine user ad id")
                pauseIfNeeded()
            }
        }
    }

    /**
     * Handles GDPR OptIn. Saves the GDPR permission for the current user, creates privacy jobs,
     * and synchronizes GDPR permissions state.
     */
    fun allowProcessingOfPersonalData() {
        // The response is timestamped with the current Clock time.
        requestPrivacy(PrivacyOption.GDPROptIn, Clock.now())
    }

    /**
     * Handles GDPR OptOut.
     */
    fun disallowProcessingOfPersonalData() {
        // Opting out still creates privacy jobs, saves the response and synchronizes it, just as
        // opting in does.
        requestPrivacy(PrivacyOption.GDPROptOut, Clock.now())
    }

    /**
     * Add module to the list of used services.
     *
     * @param module Module to be added.
     */
    fun registerModule(module: ZalbetoModule): ZalbetoManager {
        // This returns the same instance so registrations can be chained.
        modulesService.addModule(module);
        return this
    }

    /**
     * Delete all stored user related data.
     */
    fun clearData() = repoService.deleteAllUserData()

    /**
     * Returns list of permissions required by current set of modules
     *
     * @return list of required permissions
     */
    fun getPermissions(): Array<String> =
            modulesService.addFromClasspathIfEmpty().permissions().toTypedArray()
}
