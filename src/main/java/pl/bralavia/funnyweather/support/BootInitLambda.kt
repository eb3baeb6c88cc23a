/*
 * Suspends until the logging, core and notification init sources finish, then logs that
 * initialization after reboot is done.
 */
package pl.bralavia.funnyweather.support

import app.log.Logger2 as AppLogger
import config.ConfigSource

suspend fun bootInit() {
    pl.bralavia.funnyweather.asyncinit.AsyncInitManager
        .awaitAll(
            ConfigSource.LLOG,
            ConfigSource.LCORE,
            ConfigSource.NOTIFICATIONS
        )
    AppLogger.info("LBootReceiver", "onReceive: initialized after reboot")
}
