package pl.bralavia.funnyweather

import app.log.Logger2
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import logging.LogLevel
import reporting.ErrorReporter

/**
 * Real-time remote config updates: the new values are activated, then the holders' observers of
 * the updated keys and [RemoteConfigHandler.listener] are told.
 */
class RemoteConfigUpdateListener : ConfigUpdateListener {

    override fun onUpdate(configUpdate: ConfigUpdate) {
        val keys = configUpdate.updatedKeys
        Logger2.info("RemoteConfigHandler", "onUpdate: $keys")
        RemoteConfigHandler.remoteConfig.activate().addOnSuccessListener {
            RemoteValue.notifyUpdated(keys, ::findRemoteValue)
            RemoteConfigHandler.listener?.invoke()
        }
    }

    override fun onError(error: FirebaseRemoteConfigException) {
        ErrorReporter.report(LogLevel.LIBRARY_FAIL, "RemoteConfigHandler", "onError: ${error.code}", error)
    }

    companion object {
        /** The holder constant for a remote config key, null for keys no holder declares. */
        @JvmStatic
        fun findRemoteValue(key: String): RemoteValue? =
            sequenceOf<Array<out RemoteValue>>(
                BillingFlags.entries.toTypedArray(),
                FeatureFlags.entries.toTypedArray(),
                NotificationSettings.entries.toTypedArray(),
                SyncSettings.entries.toTypedArray(),
                IntConfig.entries.toTypedArray(),
                RemoteSettings.entries.toTypedArray(),
            ).flatMap { it.asSequence() }.firstOrNull { it.key == key }
    }
}
