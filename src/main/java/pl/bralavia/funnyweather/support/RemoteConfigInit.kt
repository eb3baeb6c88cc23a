/*
 * Runs remote config initialization with a ConfigSource receiver. The handler is initialized while
 * its lock is held and inside a PerfTrace span, and the callback passed to init logs when updated
 * values activate. The four settings holders are touched only after the lock is released.
 */
package pl.bralavia.funnyweather.support

import config.ConfigSource
import kotlin.concurrent.withLock
import pl.bralavia.funnyweather.BillingFlags
import pl.bralavia.funnyweather.FeatureFlags
import pl.bralavia.funnyweather.NotificationSettings
import pl.bralavia.funnyweather.RemoteConfigHandler
import pl.bralavia.funnyweather.SyncSettings
import app.log.Logger2
import app.util2.PerfTrace

@Suppress("UseExpressionBody")
class RemoteConfigInit {

    suspend operator fun ConfigSource.invoke() {
        RemoteConfigHandler.lock.withLock {
            PerfTrace("RemoteConfigHandler", "thr_init").use {
                RemoteConfigHandler.init { Logger2.info("RemoteConfigHandler", "$this: updated values activated") }
            }
        }
        // Touch the remote config holders so that they get initialized
        BillingFlags.defaults
        FeatureFlags.defaults
        NotificationSettings.defaults
        SyncSettings.defaults
    }
}
