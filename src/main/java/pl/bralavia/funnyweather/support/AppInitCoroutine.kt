/*
 * Suspending start-up step that runs the last-app-update check.
 */
package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.BaseApplication

internal suspend fun runAppInit(application: LApplication) {

    BaseApplication.checkLastAppUpdate(application)

}
