/*
 * Drives the rewarded-premium flow under Robolectric. The reward dialog is opened from a coroutine
 * on the activity's lifecycle scope, and its positive button runs the ad request, whose failure
 * shows up as a toast. Premium state is then set only through the `rew_dead` preference, with
 * refreshFromVending called after each change so the status follows it. The dismissal check builds
 * RewardedFullScreenCallback directly with a plain Continuation, so its result is read
 * synchronously without any ad loaded.
 */
package pl.bralavia.funnyweather

import android.app.AlertDialog
import android.preference.PreferenceManager
import androidx.lifecycle.lifecycleScope
import ads.bridge.RewardedAdController
import ads.bridge.RewardedFullScreenCallback
import app.billing.ProStatusRewarded
import app.reward.RewardDismissed
import app.reward.RewardResult
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.shared.R as SharedR
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** The rewarded ad for temporary premium: the dialog, the ad's no-fill, and `rew_dead`. */
@RunWith(RobolectricTestRunner::class)
class RewardedPremiumTest {
    private val app get() = RuntimeEnvironment.getApplication() as LApplication

    @Test
    fun rewardDialogNoFillAndRewardExpiry() {
        DeviceHost.start()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("legal_stuff_accepted", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        DeviceHost.run(3)
        // Launched on lifecycleScope, the call is tied to the activity; the dialog appears only
        // after DeviceHost.run(1) lets queued work proceed.
        activity.lifecycleScope.launch { activity.showRewardDialog() }
        DeviceHost.run(1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The message is compared as a literal string, so changing the reward length or wording in
        // resources breaks this assertion.
        assertEquals("Watch an ad and get Pro for 4 days.", shadowOf(dialog).message.toString())
        // watch the ad: the ad stand-in has no fill, which ends in the code's failure message
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        DeviceHost.run(5)
        // getTextOfLatestToast returns only the most recent toast, so a later toast within those
        // five runs would mask this one.
        assertEquals(app.getString(SharedR.string.reward_unavailable_title), ShadowToast.getTextOfLatestToast())
        assertFalse(app.isPremium())

        // a reward running until `rew_dead` (set by the test) is premium until then
        app.prefs.edit().putLong("rew_dead", System.currentTimeMillis() + 60_000).commit()
        // With rew_dead 60 000 ms ahead, the deadline stays in the future for the whole five-run
        // wait below.
        app.refreshFromVending(null, false)
        assertTrue(DeviceHost.runUntil(5) { app.proStatus == ProStatusRewarded })
        assertTrue(app.isRewardedActive())
        assertFalse(app.areAdsEnabled())
        // an ad closed early while that reward runs still ends the show call
        var shown: RewardResult? = null
        // The resume block stores the unwrapped result in shown; getOrThrow rethrows if the
        // callback resumed with an exception. A fresh controller and an empty AtomicReference mean
        // no ad object is involved.
        RewardedFullScreenCallback(RewardedAdController(), AtomicReference(null), Continuation(EmptyCoroutineContext) { shown = it.getOrThrow() })
            .onAdDismissedFullScreenContent()
        assertEquals(RewardDismissed, shown)
        // A deadline one millisecond in the past has already expired, so the next refresh must
        // drop premium.
        app.prefs.edit().putLong("rew_dead", System.currentTimeMillis() - 1).commit()
        app.refreshFromVending(null, false)
        assertTrue(DeviceHost.runUntil(5) { !app.isPremium() })
    }
}
