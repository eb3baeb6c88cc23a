/*
 * Turns the next pending prompt on MainActivity into a consent form, dialog, permission request,
 * coach-mark prompt or snackbar. handle() asks the activity's message manager for one PromptKind,
 * clears the activity's uiMessageScheduled flag and branches on the kind. Many branches read or
 * write SharedPreferences flags that keep a prompt from coming back. Dialogs go through the
 * activity's DialogQueue. Consent notices and app-update collection run in coroutines on the
 * activity's lifecycleScope, so handle() returns before they finish. When a branch completes, the
 * manager is told the message was delivered.
 */
package pl.bralavia.funnyweather.support

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.ImageView
import java.lang.ref.WeakReference
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.core.app.ActivityCompat
import app.changelog.ChangelogDialogFragment
import androidx.core.content.ContextCompat
import app.core.DialogQueue
import kotlinx.coroutines.launch
import app.dialog.DialogBuilder
import app.dialog.OnMultiChoiceListener
import app.numeric.PermissionFlag
import app.weather.fragments.WeatherRefreshListener
import app.util2.BitmapDrawableWrapper
import app.util2.AppUtils
import app.util4.AppUtils as AppUtilsV6
import androidx.lifecycle.lifecycleScope
import logging.LogLevel
import app.consent.AffectedNoticeLambda
import app.consent.ConsentManager
import app.consent.ConsentShowCallback
import app.consent.PromptType
import app.consent.PromptKind
import app.init.ProcrastinatorStore
import pl.bralavia.funnyweather.FlowCollectAction
import app.platform.isAndroid13OrLater
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.ClickAction
import pl.bralavia.funnyweather.UiMessageAction
import pl.bralavia.funnyweather.UiMessageQueue
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.shared.R
import prompt.Prompt
import reporting.ErrorReporter
import snackbar.LSnackbar
import app.consent.PromptTracker

/**
 * Keeps a strong reference to the activity, so an instance should not outlive it.
 */
internal class UiMessageHandler(private val activity: MainActivity) {

    /**
     * Shows the next pending UI message, if any, and marks it as delivered.
     */
    suspend fun handle() {
        val messageManager = activity.messageManager
        val message = messageManager.displayMessages(activity, activity.appUpdates)

        // Cleared before the null and unusable checks, so the flag is reset even when nothing is
        // shown.
        activity.uiMessageScheduled = false

        // This early return skips deliverMessage at the end, so the message is not marked
        // delivered here.
        if (message == null || activity.isUnusable) return

        when (message) {
            PromptKind.CONSENT -> {
                // The notice runs in its own coroutine, so handle() goes on to deliverMessage
                // without waiting for it.
                activity.lifecycleScope.launch { AffectedNoticeLambda(activity)(this) }
            }

            PromptKind.CONSENT_FORM -> {
                // The consent callback gets only a weak reference, so it does not keep the
                // activity alive after the form is shown.
                val wActivity = WeakReference(activity)
                val consentForm = ConsentManager.consentForm
                if (consentForm != null) {
                    consentForm.show(
                        activity,
                        ConsentShowCallback(wActivity, true)
                    )

                    // The UI is locked only when a form exists. With a null form nothing is shown,
                    // yet the message is still marked delivered below.
                    activity.uiLocked = true
                }
            }

            PromptKind.LEGAL -> {
                // Only reads the flag and does not set it. The dialog is dismissed through
                // MainActivityResumeRunnable with mode 2.
                if (!activity.prefs.getBoolean("legal_disclosure_displayed", false)) {
                    DialogQueue.setDialogFromFragment(
                        activity.dialogQueue, DialogBuilder(activity)
                            .title(R.string.legal_information_title)
                            .content(R.string.privacy_prominent_disclosure)
                            .positiveText(R.string.ok)
                            .autoDismiss(true)
                            .onDismiss(MainActivityResumeRunnable(activity, 2))
                    )
                }
            }

            PromptKind.INFO -> {
                val messageQueue = UiMessageQueue
                // The info text comes from the shared UiMessageQueue, not from the PromptKind, so
                // the queue can be empty here.
                val infoMessage = messageQueue.poll()

                if (infoMessage == null) {
                    ErrorReporter.log(
                        LogLevel.BUG, "MainActivity", "handleUiMessage: null message",
                    )
                    // Returning here also skips deliverMessage, so an INFO kind with an empty
                    // queue is not marked delivered.
                    return
                } else {
                    AnalyticsLogger.instance.logInfoMessage(
                        infoMessage, UiMessageAction.SHOW
                    )

                    DialogBuilder(activity)
                        .title(R.string.information)
                        .message(text = infoMessage.text)
                        .neutralText(R.string.ok)
                        .apply {
                            // Only messages with id -1 get the extra check-out button.
                            if (infoMessage.id == -1) {
                                positiveText(R.string.check_out)
                                onPositive(InfoMessageCheckOutListener(activity, infoMessage))
                            }
                        }
                        .show()

                    // Copies the stored set before changing it, because Android does not allow the
                    // set returned by getStringSet to be modified. For example, stored {"3"} plus
                    // id 7 is saved as {"3","7"}. An id that is already present leaves the set
                    // unchanged.
                    val ackMessages = HashSet<String>(16)
                    val messagePreferences = messageQueue.preferences
                    ackMessages.addAll(messagePreferences.getStringSet("ackMsgs", null)
                        ?: setOf())
                    ackMessages.add(infoMessage.id.toString())
                    messagePreferences.edit { putStringSet("ackMsgs", ackMessages) }
                }
            }

            PromptKind.LOC_PERM_WARNING -> activity.requestLocationPermission()

            PromptKind.NOTIF_PERM_WARNING -> {
                // POST_NOTIFICATIONS is a runtime permission only from Android 13, so on older
                // versions this kind does nothing except get delivered.
                if (isAndroid13OrLater()) {
                    val prefsToUpdate = activity.getSharedPreferences(
                        "nopersist",
                        Context.MODE_PRIVATE
                    )

                    // Goes on only if the user has not chosen to hide the prompt and the
                    // permission is still missing.
                    if (!prefsToUpdate.getBoolean("notif_perm_dismissed", false) &&
                        ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        // Shows a custom explanation dialog when Android asks for a rationale.
                        // Otherwise it requests the permission directly.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                Manifest.permission.POST_NOTIFICATIONS
                            )
                        ) {

                            // Shared between the checkbox listener and the negative-button
                            // ClickAction, so declining can see whether "never show again" was
                            // ticked.
                            val dismissFlag = PermissionFlag()

                            val alertDialogBuilder = DialogBuilder(activity)
                            alertDialogBuilder
                                .title(R.string.notification_promo_title)
                                .content(R.string.notification_permission_rationale)
                                .onPositive(
                                    DialogButtonListener(
                                        activity,
                                        0
                                    )
                                )
                                .autoDismiss(true)
                                .items(arrayOf<CharSequence>(activity.getTextRes(R.string.never_show_again)))
                                .itemsCallbackMultiChoice2(
                                    OnMultiChoiceListener { _: DialogBuilder, which: BooleanArray ->
                                        dismissFlag.isActive = which[0]
                                    },
                                    true,
                                    booleanArrayOf(false)
                                )
                                .positiveText(R.string.grant_it_short)
                                .negativeText(R.string.piss_off)
                                .onNegative(
                                    ClickAction(
                                        activity,
                                        dismissFlag,
                                        prefsToUpdate,
                                        2
                                    )
                                )

                            DialogQueue.setDialogFromFragment(activity.dialogQueue, alertDialogBuilder)
                        } else {
                            // Hands off to the system permission request without any dialog of its
                            // own.
                            BaseActivity.requestNotificationPermission(activity)
                        }
                    }
                }
            }

            PromptKind.NOTIF_FAIL_WARNING -> {
                // The flag is not set here. The listeners behind the positive and neutral buttons
                // handle the choice.
                if (!activity.prefs.getBoolean("notif_bug_dont_show", false)) {
                    DialogQueue.setDialogFromFragment(
                        activity.dialogQueue, DialogBuilder(activity)
                            .title(R.string.notif_fail_warning_title)
                            .content(R.string.notif_fail_warning_content)
                            .positiveText(R.string.never_show_again)
                            .neutralText(R.string.enable_anyway)
                            .autoDismiss(true)
                            .onPositive(DialogButtonListener(activity, 1))
                            .onNeutral(DialogButtonListener(activity, 2))
                            .build()
                    )
                }
            }

            PromptKind.APP_UPDATE -> {
                val appInfoFlow = activity.appUpdates
                val appInfoListener = AppUpdateInfoListener(activity)
                // Collects the activity's app-update flow in a coroutine, so the listener reacts
                // to updates after handle() has returned.
                activity.lifecycleScope.launch { FlowCollectAction(appInfoListener, appInfoFlow)(this) }
            }

            PromptKind.CHANGELOG -> {
                // The constant is stored as last_version_code before the dialog is shown.
                activity.prefs.edit { putInt("last_version_code", 200151599) }

                val fragmentManager = activity.getSupportFragmentManager()
                val transaction = fragmentManager.beginTransaction()

                // Remove a changelog dialog that is already shown
                fragmentManager.findFragmentByTag("changelog_dialog")?.also(transaction::remove)

                val dialog = ChangelogDialogFragment()
                DialogQueue.setDialogFragment(activity.dialogQueue, dialog)

                // show(transaction, tag) adds the dialog and commits the same transaction, so the
                // old dialog is removed and the new one added in a single commit.
                dialog.show(transaction, "changelog_dialog")
            }

            // The labelled return leaves only this block, so deliverMessage still runs when
            // lprState is set.
            PromptKind.FUNNY_WEATHER -> run promo@{
                val app = activity.app
                if (app.lprState != null) {
                    return@promo
                }

                AnalyticsLogger.instance.logEvent(
                    bundleOf("method" to "regular"),
                    "premium_promo_displayed"
                )

                DialogQueue.setDialogFromFragment(
                    activity.dialogQueue,
                    DialogBuilder(activity)
                        .title(R.string.premium_adfree_promo_title)
                        .content(R.string.premium_promo_content)
                        .positiveText(R.string.purchase)
                        .neutralText(pl.bralavia.funnyweather.R.string.promo_action_rewarded)
                        .negativeText(R.string.funny_nope2)
                        .autoDismiss(true)
                        .onPositive(DialogButtonListener(activity, 3))
                        .onNeutral(DialogButtonListener(activity, 4))
                        .onNegative(DialogResultListener(1))
                )
            }

            PromptKind.DRAWER -> run drawer@{
                val promptTracker = ProcrastinatorStore.loadUpdateInfo()

                // The count is cleared before the discovered check, so it is reset even when no
                // prompt appears.
                promptTracker.clearCount(PromptType.DRAWER_DISCOVERY)

                if (activity.prefs.getBoolean("drawer_discovered", false)) {
                    return@drawer
                }

                // Uses the toolbar's second child as the target. If it is not an ImageView, the
                // branch ends without a prompt but the message is still delivered.
                val menuIcon = (activity.toolbar.getChildAt(1) as? ImageView) ?: return@drawer

                val drawable = menuIcon.drawable ?: return@drawer
                // The icon is redrawn as a bitmap and wrapped so the prompt can show it as its own
                // icon.
                val bitmapDrawable = AppUtils.toBitmapDrawable(drawable, activity.resources)
                val layer = BitmapDrawableWrapper(bitmapDrawable)

                // Set before the prompt is shown, so the CARDS branch, which checks this flag,
                // does not stack a second prompt on top.
                activity.hourlyDiscoveryShowing = true

                val palette = activity.themeDelegate.colors
                val color = palette.drawerText

                val builder = Prompt(activity)
                builder.apply {
                    target = menuIcon
                    // The background is the theme accent after AppUtilsV6.scaleAlpha with 94. The
                    // CARDS prompt uses 96.
                    backgroundColor = AppUtilsV6.scaleAlpha(94f, palette.accent)
                    primaryText = activity.getTextRes(R.string.drawer_discovery_primary)
                    secondaryText = activity.getTextRes(R.string.drawer_discovery_secondary)
                    primaryTextColor = color

                    dismissOnTouchOutside = true
                    iconDrawable = layer
                    focalColor = 0
                    // Secondary text is a brightness-adjusted version of the drawer text colour.
                    secondaryTextColor = AppUtils.adjustBrightnessForContrast(color)
                    // MainActivityDrawerListener with mode 0 receives the prompt's state changes.
                    stateListener = MainActivityDrawerListener(activity, 0)
                    show()
                }

                AnalyticsLogger.instance.logDiscovery("drawer")
            }

            PromptKind.HOURLY -> {
                activity.maybeShowHourlyDiscovery()
            }

            PromptKind.CARDS -> {
                val currentFragment = activity.currentFragment
                if (currentFragment != null) {
                    // The nullable cast gives null when the fragment is not attached to an
                    // activity, and the branch then does nothing.
                    val parent = currentFragment.activity as MainActivity?
                    if (parent != null && !parent.hourlyDiscoveryShowing && !currentFragment.preferences.getBoolean(
                            "cards_discovered", false)) {
                        // Marks a discovery prompt as showing, so this one and the drawer or
                        // hourly prompts do not overlap.
                        parent.hourlyDiscoveryShowing = true
                        val palette = parent.themeDelegate.colors
                        val textColor = AppUtils.adjustBrightnessForContrast(palette.drawerText)
                        val target = currentFragment.condCard.expandCollapseButton
                        var radius = AppUtilsV6.scaleAlpha(96f, palette.accent)

                        val builder = Prompt(parent)
                        builder.apply {
                            this.target = target
                            backgroundColor = radius
                            primaryText = parent.getTextRes(R.string.card_discovery_primary)
                            secondaryText = parent.getTextRes(R.string.card_discovery_secondary)
                            primaryTextColor = palette.drawerText
                            secondaryTextColor = textColor
                            // The fragment's WeatherRefreshListener receives the prompt's state
                            // changes.
                            stateListener = WeatherRefreshListener(currentFragment, parent)
                            show()
                        }

                        AnalyticsLogger.instance.logDiscovery("cards")
                    }
                }
            }

            PromptKind.RATE_REQUEST -> {
                // The rating view is built even when snackbars are off, so bannerHost is always
                // replaced.
                val inAppReviewView = RatingView(
                    activity,
                    activity.dialogQueue,
                    activity.obtainFeedbackSender()
                ).also {
                    // Stored on the activity so the snackbar set below reaches the same view.
                    activity.bannerHost = it
                }

                // When snackbars are disabled, snackbar stays null, so the view is created and
                // stored but never shown.
                val snackbar = if (activity.snackbarsEnabled) {
                    val anchorView = activity.coordinatorView
                    val view = LSnackbar.make(
                        anchorView,
                        inAppReviewView, 16000
                    )

                    activity.attachSnackbar(view)

                    view
                } else {
                    null
                }

                snackbar?.show()
                // Gives the view its host snackbar, which may be null.
                inAppReviewView.snackbar = snackbar
            }
        }

        // Reached after every branch except the early returns for a null or unusable state and for
        // an empty info queue.
        messageManager.deliverMessage(message)
    }
}
