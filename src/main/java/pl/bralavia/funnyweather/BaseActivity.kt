/*
 * Base activity that themes itself, shows snackbars and dialogs, builds the options menu and asks
 * for permissions for every screen that extends it. onCreate reads a color snapshot, picks a
 * matching accent theme and sets up the window before super.onCreate. It then runs the subclass
 * hooks initContent, setupActionBar and onSetupViews, and posts the first color pass. The first
 * onCreateOptionsMenu runs the queued pendingActions and completes the shared deferred. That
 * unblocks reportFullyDrawn and the back-callback update. onStart refreshes the colors again and
 * binds the FeedbackSender view model once per instance.
 */
package pl.bralavia.funnyweather

import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.TransitionManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

import app.reward.RewardedAdManager
import config.ConfigSource
import app.consent.ConsentManager
import app.compat.ContextServices
import app.core.DialogQueue
import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import app.log.Logger2
import app.platform.isAndroid11OrLater
import app.placement.ActiveLocation
import app.network.InterstitialPresenter
import snackbar.internal.Snackbar
import snackbar.internal.SnackbarCallback
import snackbar.LSnackbar
import snackbar.SnackbarSpec
import app.theme.AppColors
import app.theme.AppearancePrefsListener
import app.theme.ColorSetter
import app.theme.ThemeManager
import app.theme.WindowColorController
import app.util2.LocationState
import app.util2.AppUtils2
import app.launcher.PermissionLauncher
import app.util2.MenuItems
import app.util.Hex
import ui.SystemBars
import app.util4.AppUtils
import windows.WindowInsetsHelper
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.FrameworkInvalidBehaviorException
import pl.bralavia.funnyweather.support.HourlyActivity
import pl.bralavia.funnyweather.support.LApplication

/**
 * Subclasses must supply initContent and getScreenTitle. They override coordinator and toolbar to
 * place snackbars and to get toolbar and menu coloring.
 */
abstract class BaseActivity : AppCompatActivity(), ColorSetter {

    /**
     * Stays 0 until applyAccentTheme finds a match. setColors maps it to a toolbar popup theme and
     * reports "none" when it is still 0.
     */
    private var themeResId: Int = 0
    /**
     * The snackbar currently attached. attachSnackbar replaces it, and its dismissal callback
     * clears it only if it is still this same instance.
     */
    var snackbar: Snackbar? = null
        internal set
    /**
     * Set in onCreateOptionsMenu. setColors tints menu icons only once this is non-null.
     */
    internal var optionsMenu: Menu? = null
    /** Told of each premium status change (AppStartupTask registers it): the banner shows only without premium. */
    val lifecycleObserver = ForegroundListener(this)

    var themeApplied = false
    var pendingRefresh = false
    /**
     * Passed to onPermissionResult with the notification-permission result. It survives recreation
     * through onSaveInstanceState, and requestNotificationPermission resets it to null.
     */
    internal var permissionMsgId: Int? = null
    var menuWrapper: MenuItems? = null
        private set
    /**
     * Makes onCreateOptionsMenu call runPendingActions only the first time a menu is created.
     */
    var menuReady = false
    /**
     * Keeps obtainFeedbackSender from binding the sender more than once per activity instance.
     */
    private var viewModelLoaded = false
    lateinit var censorship: UiCensorship
    var resumedOnce = false
        private set

    /**
     * Property initializers and init blocks run in source order, so this blocking wait for the
     * LCORE config happens before themeDelegate, app, prefs and the later fields are built.
     */
    init {
        AsyncInitManager.awaitBlocking(ConfigSource.LCORE)
    }

    @JvmField
    val themeDelegate = WindowColorController(this)
    val app = LApplication.instance
    val prefs = app.prefs
    val mainHandler = Handler(Looper.getMainLooper())
    // Read as a field by Java callers.
    @JvmField
    val dialogQueue = DialogQueue()
    /**
     * Completed by runPendingActions. The coroutines started in onCreate wait on it before
     * reportFullyDrawn and before updating the back callback.
     */
    private val scope = CompletableDeferred<Unit>()
    protected open fun usesEdgeToEdge(): Boolean = true
    /**
     * Work queued until the options menu exists. It runs in insertion order and is then cleared.
     */
    val pendingActions = ArrayList<Runnable>(1)
    private val viewModelLazy = viewModels<FeedbackSender>()
    /**
     * Result launchers must be registered while the activity is being constructed, before it is
     * started, so they are fields rather than created on demand. This one requests location
     * permissions; the permission state it leaves goes to onMenuItemChanged.
     */
    val activityLauncher: PermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            onMenuItemChanged(AppUtils2.getLocationStatus(this, results))
        }
    /**
     * Launched only from requestNotificationPermission. The grant flag is passed on together with
     * whatever permissionMsgId holds when the result arrives.
     */
    private val notifPermLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onPermissionResult(granted == true, permissionMsgId)
    }
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private val prefsChangeListener = AppearancePrefsListener(this, 1)
    internal val snackbarsEnabled = true

    protected open val coordinator: CoordinatorLayout? get() = null
    open val rootContainer: ViewGroup? get() = null
    protected open val toolbar: Toolbar? get() = null
    /**
     * True once the activity is finishing or destroyed, or once its fragment state has been saved,
     * after which fragment transactions would throw.
     */
    val isUnusable: Boolean get() = isFinishing || isDestroyed || supportFragmentManager.isStateSaved
    /** True while the activity is started (visible), i.e. the user sees what it shows. */
    val isInForeground: Boolean
        get() = lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)
    /**
     * Snackbars anchor on the subclass's coordinator. Without one, a non-fatal report is logged
     * and the window's content view is used instead.
     */
    val coordinatorView: View
        get() {
            val layout = coordinator
            if (layout != null) {
                return layout
            }
            Logger2.reportException(
                false,
                UnsupportedOperationException("Override val coordinator in ${getScreenTitle()} to properly support snackbars!")
            )
            return findViewById(android.R.id.content)
        }

    open fun supportsBackgroundLoading(): Boolean = false
    abstract fun initContent(savedInstanceState: Bundle?)
    open fun onSetupViews() {}
    protected open fun onMenuWrapped(menuItems: MenuItems?) {}
    protected open fun onMenuItemChanged(menuItem: LocationState?) {}
    abstract fun getScreenTitle(): String

    fun showSnackbar(
        duration: Int,
        message: String
    ): Snackbar {
        // Builds and attaches the bar but does not show it; the caller must call show on the
        // returned bar.
        val bar = LSnackbar.make(coordinatorView, message, duration)
        attachSnackbar(bar)
        return bar
    }

    /**
     * Tints the icons first so queued actions see a colored menu. Completing the deferred wakes
     * the waiting coroutines; a second completion does nothing.
     */
    open fun runPendingActions() {
        tintMenuIcons(themeDelegate.colors)
        pendingActions.forEach(Runnable::run)
        pendingActions.clear()
        scope.complete(Unit)
    }

    open fun onCustomStateChanged(state: Int) {}

    open fun onPermissionResult(result: Boolean, msgId: Int?) {}

    /**
     * The base context is wrapped with the app locale before any resources are resolved through
     * it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyAppLocale(newBase))
    }

    /**
     * Final, and never returns null: a missing view throws with its resource name, its hex id and
     * the screen title. If the name lookup itself fails, the message reads "<failed>" and the
     * lookup exception becomes the cause.
     */
    final override fun <T : View?> findViewById(id: Int): T {
        val view = super.findViewById<T>(id)
        if (view != null) {
            return view
        }
        var error: Throwable? = null
        val resourceName = try {
            resources.getResourceName(id)
        } catch (e: Exception) {
            error = e
            "<failed>: ${e.message}"
        }
        val resourceId = Hex.literal(id)
        throw IllegalStateException("No view with id $resourceName ($resourceId) in ${getScreenTitle()}", error)
    }
    open fun onDarknessChanged(nowDark: Boolean) {}

    // Picks the activity theme that matches the accent color and darkness
    protected open fun applyAccentTheme(savedInstanceState: Bundle?): Boolean {
        val t = themeDelegate
        val _color = t.colors.recyclerText

        // Both branches test the same colors in the same order and differ only in the target
        // theme. For example, a dark snapshot whose color matches the first entry selects the
        // first dark theme, and a light one selects its light counterpart.
        val resId = when {
            t.colors.isDark -> when (_color) {
                ContextServices.getColor(this, 2131099721) -> 2132017501
                ContextServices.getColor(this, 2131099714) -> 2132017495
                ContextServices.getColor(this, 2131099713) -> 2132017493
                ContextServices.getColor(this, 2131099703) -> 2132017483
                ContextServices.getColor(this, 2131099725) -> 2132017506
                ContextServices.getColor(this, 2131099711) -> 2132017491
                ContextServices.getColor(this, 2131099708) -> 2132017489
                ContextServices.getColor(this, 2131099707) -> 2132017487
                ContextServices.getColor(this, 2131099723) -> 2132017503
                ContextServices.getColor(this, 2131099705) -> 2132017485
                ContextServices.getColor(this, 2131099719) -> 2132017499
                ContextServices.getColor(this, 2131099717) -> 2132017497
                else -> null
            }

            else -> when (_color) {
                ContextServices.getColor(this, 2131099721) -> 2132017500
                ContextServices.getColor(this, 2131099714) -> 2132017494
                ContextServices.getColor(this, 2131099713) -> 2132017492
                ContextServices.getColor(this, 2131099703) -> 2132017482
                ContextServices.getColor(this, 2131099725) -> 2132017505
                ContextServices.getColor(this, 2131099711) -> 2132017490
                ContextServices.getColor(this, 2131099708) -> 2132017488
                ContextServices.getColor(this, 2131099707) -> 2132017486
                ContextServices.getColor(this, 2131099723) -> 2132017502
                ContextServices.getColor(this, 2131099705) -> 2132017484
                ContextServices.getColor(this, 2131099719) -> 2132017498
                ContextServices.getColor(this, 2131099717) -> 2132017496
                else -> null
            }
        }
        if (resId == null) {
            Logger2.reportException(
                false,
                IllegalArgumentException(
                    "No theme for accentColor: ${t.colors.recyclerText}" +
                            " and darkness: ${t.colors.isDark}"
                )
            )
        } else {
            themeResId = resId
            setTheme(themeResId)
        }
        return true
    }

    /**
     * Throws IllegalStateException with "No menu items" if called before onCreateOptionsMenu has
     * run.
     */
    fun getMenuItem(id: Int) = checkNotNull(menuWrapper) { "No menu items" }.getItem(id)

    protected open fun setupActionBar(actionBar: ActionBar) {
        // The title goes through censorship like every other user-visible string here.
        actionBar.setTitle(censorship.getCensoredString(this, R.string.lfw_app_name))
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    fun getTextRes(id: Int): String {
        return censorship.getCensoredString(this, id)
    }

    fun formatString(id: Int, vararg args: Any): String {
        return censorship.getCensoredFormattedString(this, id, *args)
    }

    open fun onSnackbarLayout(lp: ViewGroup.MarginLayoutParams, view: View) {}

    /**
     * Lets the subclass adjust margins through onSnackbarLayout, then writes the params back so
     * the change takes effect. The previous bar is dismissed before the new one takes its place.
     * The identity check in the callback stops a late dismissal of an older bar from clearing a
     * newer one.
     */
    fun attachSnackbar(snackbar: Snackbar) {
        snackbar.view.also {
            val lp = it.layoutParams as ViewGroup.MarginLayoutParams
            onSnackbarLayout(lp, it)
            it.layoutParams = lp
        }.apply {
            this@BaseActivity.snackbar?.dismissByQueue(3)
            this@BaseActivity.snackbar = snackbar
            object : SnackbarCallback() {
                override fun onDismissed(event: Int, snackbar: Snackbar) {
                    if (this@BaseActivity.snackbar === snackbar) {
                        this@BaseActivity.snackbar = null
                    }
                }
            }.also(snackbar.callbacks::add)
        }
    }

    /**
     * Order matters: strings, the prefs listener, the color snapshot and the accent theme all come
     * before super.onCreate, so the theme is set before the window is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        app.refreshFromVending(null, false)
        censorship = LocaleHelper.getLocalizedStrings(this)

        prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener)

        themeDelegate.let {
            it.current = ThemeManager.getCurrent()
            it.current.refresh()
            it.colors = it.current.getSnapshot(it.activity, true)
        }

        val accentApplied = applyAccentTheme(savedInstanceState)

        // Edge-to-edge is applied only in portrait. Android 11+ uses the insets helper; older
        // versions use a translucent navigation flag. The navigation bar is black at half alpha
        // (128 of 255).
        if (usesEdgeToEdge() && AppUtils.isPortrait(this)) {
            val w = window
            when {
                isAndroid11OrLater() -> WindowInsetsHelper.layoutBehindSystemBars(w)
                else -> w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
            w.setNavigationBarColor(Color.argb(128, 0, 0, 0))
        }

        // Reading decorView makes the window create its decor view before super.onCreate.
        window.decorView

        super.onCreate(savedInstanceState)

        // If no theme could be applied, the activity finishes and skips all content setup; the
        // isFinishing check avoids calling finish twice.
        if (!accentApplied) {
            if (!isFinishing) {
                finish()
            }
            return
        }

        ConsentManager.requestConsentInfo(hasHourlyBehavior(), this)
        lifecycleScope.launch(block = AppStartupTask(this))

        initContent(savedInstanceState)

        // Restores the message id only when the saved bundle has the key; a fresh start leaves it
        // null.
        permissionMsgId = when {
            savedInstanceState?.containsKey(KEY_SUCCESS_MSG_ID) == true -> {
                savedInstanceState.getInt(KEY_SUCCESS_MSG_ID)
            }
            else -> null
        }

        // wholeAppScope is null when ads are off, so registration happens only with ads enabled,
        // matching the removal in onDestroy.
        wholeAppScope?.let { it.activities.register(this) }

        toolbar?.also {
            setSupportActionBar(it)
            // supportActionBar is non-null right after setSupportActionBar with a toolbar, so the
            // !! holds here.
            setupActionBar(supportActionBar!!)
        }
        onSetupViews()

        // Posted so the first color pass runs after onCreate and the view setup finish.
        mainHandler.post { setColors(themeDelegate.colors) }

        if (usesEdgeToEdge()) {
            // A second post turns on animation for later color changes and applies the colors,
            // unless the activity is already finishing.
            mainHandler.post {
                if (!isFinishing) {
                    themeDelegate.animate = true
                    themeDelegate.applyColors()
                }
            }
        }

        // Back presses finish the activity. For screens that watch back navigation, the callback
        // is disabled once the menu is ready if the activity is by then unusable, and the
        // dispatcher's default back handling applies instead.
        val backCallback = onBackPressedDispatcher.addCallback(this) {
            finish()
        }

        // reportFullyDrawn waits for the first menu creation. If no menu is ever created it is
        // never reported, and lifecycleScope cancels the wait on destroy.
        lifecycleScope.launch {
            scope.await()
            reportFullyDrawn()
        }
        if (watchesBackNavigation()) {
            lifecycleScope.launch {
                scope.await()
                backCallback.isEnabled = !isUnusable
            }
        }
    }

    /**
     * Final: subclasses add items in populateMenu and see the wrapper in onMenuWrapped, in that
     * order. The menuReady guard makes the pending actions run once.
     */
    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        val wrappedMenu = MenuItems(menu)
        menuWrapper = wrappedMenu
        populateMenu(menu)
        onMenuWrapped(wrappedMenu)
        if (!menuReady && optionsMenu != null && !isDestroyed) {
            menuReady = true
            runPendingActions()
        }
        return super.onCreateOptionsMenu(menu)
    }

    protected open fun populateMenu(menu: Menu) {}

    /**
     * removeCallbacksAndMessages(null) drops everything still posted on mainHandler, including the
     * color passes from onCreate, so none run after destruction.
     */
    override fun onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener)

        wholeAppScope?.let { it.activities.remove(this) }

        mainHandler.removeCallbacksAndMessages(null)
        DialogQueue.dismissDialog(dialogQueue)

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // navigateHome may show an interstitial; the dispatched back press then reaches the
            // callback from onCreate, which finishes the activity.
            android.R.id.home -> {
                navigateHome()
                onBackPressedDispatcher.onBackPressed()
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Saved only when non-null, matching the containsKey check in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        permissionMsgId?.let { outState.putInt(KEY_SUCCESS_MSG_ID, it) }
    }

    /**
     * Refreshes entitlement state before super.onStart and logs the screen by title.
     */
    override fun onStart() {
        app.refreshFromVending(null, false)
        super.onStart()
        AnalyticsLogger.instance.logEvent(null, getScreenTitle())

        themeDelegate.let {
            it.ignoreChange = true
            // The snapshot is re-read when animation has not been turned on yet or the delegate is
            // enabled. ignoreChange is set first on every start.
            if (!it.animate || it.enabled) {
                it.current = ThemeManager.getCurrent()
                it.current.refresh()
                it.colors = it.current.getSnapshot(it.activity, true)
                it.applyColors()
                it.animate = true
            }
        }
        resumedOnce = false
        // The coroutine is named after the screen; obtainFeedbackSender binds only on the first
        // call.
        lifecycleScope.launch(CoroutineName("${getScreenTitle()}.onStart")) {
            obtainFeedbackSender()
        }
    }

    /**
     * Returns without doing anything until the menu is wrapped, and skips items that have no icon.
     */
    open fun tintMenuIcons(colors: AppColors) {
        val items = menuWrapper ?: return
        for (item in items) {
            val icon = item.icon ?: continue
            icon.setTint(colors.drawerText)
        }
    }

    /**
     * Final: a failure while reporting full draw is logged instead of crashing the activity.
     */
    final override fun reportFullyDrawn() {
        try {
            super.reportFullyDrawn()
        } catch (e: Exception) {
            Logger2.reportException(true, e)
        }
    }

    /**
     * Skipped for activities started from the intro with the flag extra. Otherwise an interstitial
     * is requested, with a null placement when ads are off.
     */
    fun navigateHome() {
        val intent = intent
        if (intent != null && intent.getBooleanExtra("pl.bralavia.funnyweather.extra.startedFromIntro", false)) {
            return
        }
        InterstitialPresenter.showInterstitial(wholeAppScope, this, false)
    }

    /**
     * Without edge-to-edge the status bar takes the delegate's current accent; with it, the status
     * bar takes the given colors. The delayed transition animates the toolbar and layout changes
     * inside the coordinator.
     */
    override fun setColors(colors: AppColors) {
        if (!usesEdgeToEdge()) {
            SystemBars.setStatusBarColor(this, themeDelegate.colors.accent)
        } else {
            window.statusBarColor = colors.statusBarColor
        }
        val layout = coordinator
        if (layout != null) {
            TransitionManager.beginDelayedTransition(layout)
        }
        if (optionsMenu != null) {
            tintMenuIcons(colors)
        }
        val bar = toolbar
        if (bar != null) {
            bar.background = ColorDrawable(colors.accent)
            val tint = colors.drawerText
            // The navigation and overflow icon tints are posted to run after the current
            // main-thread work.
            LApplication.mainHandler.post {
                bar.navigationIcon?.setTint(tint)
                bar.overflowIcon?.setTint(tint)
            }
            val activityTheme = themeResId
            // Popup theme matching the current activity theme
            bar.popupTheme = when (activityTheme) {
                2132017501 -> 2132017618
                2132017495 -> 2132017612
                2132017493 -> 2132017610
                2132017483 -> 2132017600
                2132017506 -> 2132017622
                2132017491 -> 2132017608
                2132017489 -> 2132017606
                2132017487 -> 2132017604
                2132017503 -> 2132017620
                2132017485 -> 2132017602
                2132017499 -> 2132017616
                2132017497 -> 2132017614
                2132017500 -> 2132017617
                2132017494 -> 2132017611
                2132017492 -> 2132017609
                2132017482 -> 2132017599
                2132017505 -> 2132017621
                2132017490 -> 2132017607
                2132017488 -> 2132017605
                2132017486 -> 2132017603
                2132017502 -> 2132017619
                2132017484 -> 2132017601
                2132017498 -> 2132017615
                2132017496 -> 2132017613
                else -> {
                    Logger2.reportException(
                        true,
                        IllegalArgumentException(
                            "No popup theme for activity theme: " +
                                    (if (activityTheme == 0) "none" else resources.getResourceName(activityTheme))
                        )
                    )
                    2132017609
                }
            }
        }
    }

    /**
     * Suspends until awaitRewardJob answers. True shows the unavailable texts and only a cancel
     * button. False formats the reward text with 4 and adds a watch-ad button that plays the ad in
     * lifecycleScope. The dialog goes through dialogQueue, which onDestroy dismisses.
     */
    suspend fun showRewardDialog() {
        val rewardJob = RewardedAdManager.awaitRewardJob()
        val builder = DialogBuilder(this)
        builder.autoDismiss = true
        builder.cancelable = true
        builder.title(if (rewardJob) R.string.reward_unavailable_title else R.string.reward_title)
        builder.message = if (rewardJob) {
            censorship.getCensoredString(this, R.string.reward_unavailable_content)
        } else {
            censorship.getCensoredFormattedString(this, R.string.reward_content, 4)
        }
        builder.negativeTextRes(R.string.cancel)
        if (!rewardJob) {
            builder.positiveTextRes(R.string.watch_ad)
            builder.positiveCallback = OnDialogButtonListener { _, _ -> lifecycleScope.launch { RewardedAdManager.playRewardedAd(this@BaseActivity) } }
        }
        DialogQueue.setDialogFromFragment(dialogQueue, builder)
    }

    /**
     * On by default only for HourlyActivity; it decides whether onCreate updates the back
     * callback.
     */
    open fun watchesBackNavigation(): Boolean = this is HourlyActivity

    // Shows the message unless an equal snackbar is already attached
    fun showMessageIfChanged(messageId: Int, duration: Int) {
        val text = censorship.getCensoredString(this, messageId)
        val spec = SnackbarSpec(0, false, text, duration)
        var bar: Snackbar? = null
        if (snackbarsEnabled) {
            val current = snackbar
            val currentSpec = if (current != null) {
                SnackbarSpec(current.variant, current.highlighted, current.text, current.duration)
            } else {
                null
            }
            if (currentSpec != spec) {
                bar = LSnackbar.make(coordinatorView, text, duration)
                bar.highlighted = false
                bar.variant = 0
                attachSnackbar(bar)
            }
        }
        bar?.show()
    }

    /**
     * viewModels returns the same instance for this owner across configuration changes, while the
     * bind launch runs once per activity instance.
     */
    fun obtainFeedbackSender(): FeedbackSender {
        val sender = viewModelLazy.value
        if (!viewModelLoaded) {
            lifecycleScope.launch {
                sender.bind(this@BaseActivity)
            }
            viewModelLoaded = true
        }
        return sender
    }

    open fun hasHourlyBehavior(): Boolean = this is HourlyActivity

    /**
     * Null when ads are disabled; callers use ?.let, so registration and removal are skipped.
     */
    val wholeAppScope: ActiveLocation?
        get() = if (!app.areAdsEnabled()) null else ActiveLocation.WHOLE_APP

    companion object {

        private const val KEY_SUCCESS_MSG_ID = "pl.bralavia.funnyweather.extra.notifPermSuccessMsgId"

        /**
         * Clears permissionMsgId before launching, so onPermissionResult receives null unless it
         * is set again before the result arrives. A missing permission activity is reported
         * instead of thrown.
         */
        fun requestNotificationPermission(activity: BaseActivity) {
            activity.permissionMsgId = null
            val launcher = activity.notifPermLauncher
            try {
                launcher.launch("android.permission.POST_NOTIFICATIONS")
            } catch (e: ActivityNotFoundException) {
                Logger2.reportException(
                    false,
                    FrameworkInvalidBehaviorException(
                        "requestPermission: no activity for permission: android.permission.POST_NOTIFICATIONS",
                        e
                    )
                )
            }
        }
    }
}
