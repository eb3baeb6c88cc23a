/*
 * Connects the SDK singleton to the consent adapter lifecycle: onInitialize checks the OS release
 * and stores the API key from extras, onStart begins recording with that key, and onStop halts
 * recording.
 */
package io.bravovia.adapters

import android.content.Context
import android.os.Build
import io.huq.sourcekit.HISourceKit
import io.bravovia.models.Extras
import io.bravovia.networks.ConsentNetworkAdapter
import io.bravovia.networks.iab.TcfConfig

class HuqAdapter : ConsentNetworkAdapter(
    id = "huq",
    name = "Huq",
    version = "3.0.6.2"
) {

    companion object {
        private const val KEY_API = "apiKey"
    }

    private val instance by lazy(HISourceKit::getInstance)
    // The SDK cannot be initialized on Android 4.4.2
    private val canInitialize get() = Build.VERSION.RELEASE != "4.4.2"
    private var apiKey: String? = null

    override val tcfConfig: TcfConfig = HuqTcfConfig

    override suspend fun onInitialize(context: Context, extras: Extras) {
        // Throws IllegalArgumentException only when the release string equals "4.4.2" exactly.
        require(canInitialize)
        apiKey = requireNotNull(extras.getString(KEY_API))
    }

    override suspend fun onStart(context: Context) {
        // Throws if onInitialize has not stored a key.
        instance.recordWithAPIKey(requireNotNull(apiKey), context.applicationContext)
    }

    override suspend fun onStop(context: Context) {
        instance.stopRecording()
    }

}
