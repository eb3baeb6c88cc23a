/*
 * Handles a dialog button press by running one of four actions picked by kind. Each action casts
 * target to the type it needs, so a wrong target throws ClassCastException. Kind 0 logs a
 * patience-cancel event with the WaitDialog's waiting level and tag, runs its callback's execute2
 * and dismisses the dialog. Kind 1 logs a privacy-policy choice and opens a policy page picked by
 * whether the app language is Polish. Kind 2 starts runRewardAd in the activity's lifecycle scope,
 * and every other kind logs a declined paywall event for the target string.
 */
package app.dialog

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.lifecycleScope
import app.util2.AppUtils
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.runRewardAd

class ButtonAction(@JvmField val target: Any, @JvmField val kind: Int) : OnDialogButtonListener {
    override fun onButtonClick(dialog: DialogBuilder, index: Int) {
        when (kind) {
            0 -> {
                val waitDialog = target as WaitDialog
                val analytics = AnalyticsLogger.instance
                val level = waitDialog.currentWaitingLevel

                val tag = waitDialog.tag
                // Sized for its two possible entries; item_id is added only for a non-null tag.
                val bundle = Bundle(2)
                bundle.putLong("level", level.toLong())
                if (tag != null) {
                    bundle.putString("item_id", tag)
                }
                analytics.logEvent(bundle, "dialog_patience_cancel_lvl")
                waitDialog.callback.execute2()
                dialog.dismiss()
            }
            1 -> {
                val activity = target as Activity
                val analytics = AnalyticsLogger.instance
                analytics.logEvent(AnalyticsHelper.valueBundle("privacy_policy"), "bkg_loc_dlg_result")
                AppUtils.viewUrl(
                    activity, if (LocaleHelper.isPolishLanguage(activity)) "https://app.example/pl/pp"
                    else "https://app.example/privacy"
                )
            }
            2 -> {
                val activity = target as BaseActivity
                // The dialog is not dismissed here.
                // Start mode 3 of the original call is read as CoroutineStart.ATOMIC (ordinal + 1).
                activity.lifecycleScope.launch(EmptyCoroutineContext, CoroutineStart.ATOMIC) { runRewardAd(activity) }
            }
            else -> {
                val targetString = target as String
                AnalyticsLogger.instance.logPremiumPaywall("declined", targetString)
            }
        }
    }
}
