/*
 * Handles a dialog button press in one of three ways chosen by kind: 0 starts a rewarded ad job
 * and a background task, 1 opens the subscriptions screen, and any other value completes a phrase
 * edit. Both paywall branches log the feature name taken from extra.
 */
package pl.bralavia.funnyweather

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import app.dialog.PhraseEditorDialog
import app.dialog.CustomPhraseAdder
import app.reward.RewardedAdManager
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.support.SubscriptionsActivity

class DialogActionListener(private val kind: Int, private val target: Any, private val extra: Any) : OnDialogButtonListener {
    /**
     * The argument order is extra then target, and this constructor always selects the
     * subscriptions branch.
     */
    constructor(extra: String, target: BaseActivity) : this(1, target, extra)

    override fun onButtonClick(dialog: DialogBuilder, which: Int) {
        when (kind) {
            0 -> {
                val target = target as BaseActivity
                val featureName = extra as String
                RewardedAdManager.startRewardJob(target)
                AnalyticsLogger.instance.logPremiumPaywall("rewarded", featureName)
                target.lifecycleScope.launch(block = BackgroundTaskLambda(target))
            }
            1 -> {
                val featureName = extra as String
                val target = target as BaseActivity
                AnalyticsLogger.instance.logPremiumPaywall("accepted", featureName)
                target.startActivity(Intent(target, SubscriptionsActivity::class.java))
            }
            else -> {
                val target = target as PhraseEditorDialog
                // Without a pool option the phrase goes straight to the callback with false;
                // otherwise the add is handed to LocaleHelper.runUrgent with extra as the Context.
                if (!target.hasPoolOption) {
                    target.callback?.onPhraseSelected(target.phrase, false)
                } else {
                    val currentPackAddAction = CustomPhraseAdder(target, extra as Context)
                    LocaleHelper.runUrgent("CustomPhraseAdder", currentPackAddAction)
                }
            }


        }
    }


}
