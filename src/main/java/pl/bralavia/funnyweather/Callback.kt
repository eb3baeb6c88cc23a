package pl.bralavia.funnyweather

import com.inmobi.sdk.InMobiSdk
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/** Ad SDKs whose initialisation ads must wait for. */
enum class Callback {
    INMOBI;

    private val initialized = CompletableDeferred<Unit>()

    /** Called from the SDK's init listener when initialisation succeeded. */
    fun complete() {
        initialized.complete(Unit)
    }

    private fun isReady(): Boolean = when (this) {
        INMOBI -> InMobiSdk.isSDKInitialized()
    }

    /** Suspends until the SDK is initialised (checked again every second in case no listener reports it). */
    suspend fun awaitCallback() {
        while (!initialized.isCompleted) {
            if (isReady()) {
                initialized.complete(Unit)
                break
            }
            withTimeoutOrNull(1000L) { initialized.await() }
        }
    }

    suspend fun ensureInitialized() = awaitCallback()
}
