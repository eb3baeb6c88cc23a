/*
 * Shows a tagged loading dialog, sets it as the activity queue's alert target, preloads a rewarded
 * ad, and then dismisses the queue's dialog; returns immediately when the reward state is
 * TERMINAL.
 */
package pl.bralavia.funnyweather

import app.dialog.WaitDialog
import app.dispatch2.NoAction
import pl.bralavia.funnyweather.shared.R
import app.core.DialogQueue
import app.reward.RewardState
import app.reward.RewardedAdManager

/**
 * Pokazuje okno ładowania reklamy z nagrodą, chyba że stan reklamy jest końcowy
 */
suspend fun runRewardAd(activity: BaseActivity) {
    val s = RewardedAdManager
    val r = s.getRewardState(activity)

    if (r == RewardState.TERMINAL) return

    val q = activity.dialogQueue

    val waitDialog = WaitDialog(activity, true, NoAction())
        .apply {
            tag = "reward"
            titleRes = R.string.loading_rewarded_ad
            show()
        }
    DialogQueue.setAlertTarget(q, waitDialog)

    s.preloadAd(activity)
    DialogQueue.dismissDialog(activity.dialogQueue)

    s.getRewardState(activity)
}
