/*
 * Decides whether an update check result should show an update prompt and, if so, launches
 * UpdatePromptCoroutine in the activity's lifecycle scope. A null update info is reported as an
 * exception, and an activity in the background gets no prompt.
 */
package pl.bralavia.funnyweather.support

import app.work.CoroutineLauncher
import lifecycle.LifecycleScopes
import app.log.Logger2
import pl.bralavia.funnyweather.AppVersion
import pl.bralavia.funnyweather.FeatureFlags
import pl.bralavia.funnyweather.UpdateInfoResult

class AppUpdateInfoListener(
    private val activity: MainActivity
) {

    fun accept(result: UpdateInfoResult) {
        val updateInfo = result.updateInfo
        if (updateInfo != null) {
            if (activity.isInForeground) {
                val criticalVersion = FeatureFlags.APP_UPDATE_CRITICAL_VERSION.intValue()
                val latestVersion = updateInfo.availableVersionCode()
                // The update is critical only when the latest build reaches the flag's threshold
                // and this build is below it. With threshold 120 and latest 125, installed 110
                // gives true and installed 121 gives false.
                val critical = latestVersion >= criticalVersion && AppVersion.BUILD_CODE < criticalVersion
                // A critical update always prompts. Otherwise the prompt shows only while the
                // stored updfv value, 0 by default, is below the latest code.
                if (critical || activity.prefs.getInt("updfv", 0) < latestVersion) {
                    Logger2.error("MainActivity", "displayUpdatePrompt: new version: " + AppVersion.format(latestVersion))
                    CoroutineLauncher.launch(LifecycleScopes.scopeOf(activity), null) {
                        UpdatePromptCoroutine(activity, critical, updateInfo, latestVersion)(this)
                    }
                }
            }
        } else {
            Logger2.reportException(false, IllegalStateException("Update unavailable"))
        }
    }
}
