/*
 * Waits through Delay.delay(220), then shows the main activity's reward dialog.
 */
package pl.bralavia.funnyweather.support

import app.work.Delay

class MainActivityStartupLambda(
    private val activity: MainActivity,
) {
    suspend fun invoke() {
        Delay.delay(220L)
        activity.showRewardDialog()
    }
}
