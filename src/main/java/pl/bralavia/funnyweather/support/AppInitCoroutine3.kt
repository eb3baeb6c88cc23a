/*
 * Suspends until the given source has finished its remote-config stage. It then passes the current
 * OUR_CRUUID setting to checkIfOurDev and registers the same method as an observer for later
 * values.
 */
package pl.bralavia.funnyweather.support

import config.ConfigSource
import pl.bralavia.funnyweather.NotificationSettings
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager

internal class AppInitCoroutine3(
    private val application: LApplication
) {
    suspend operator fun invoke(
        source: ConfigSource
    )
    {
        AsyncInitManager.awaitNested(source, ConfigSource.REMOTE_CONFIG)

        // The stored value is read and handed over directly, so the check runs at least once
        // before any observer callback.
        application.checkIfOurDev(NotificationSettings.OUR_CRUUID.read() as String?)
        NotificationSettings.OUR_CRUUID
            .observe(false, application::checkIfOurDev)
    }
}
