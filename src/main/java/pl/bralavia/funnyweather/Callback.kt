package pl.bralavia.funnyweather

import com.inmobi.sdk.InMobiSdk
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import pl.bralavia.funnyweather.support.LApplication

/** Ad SDKs whose initialisation ads must wait for. */
enum class Callback {
    INMOBI;

    private val initialized = CompletableDeferred<Unit>()

    private val started = AtomicBoolean()

    /**
     * Starts the SDK once: InMobi gets the stored TCF string as its consent, and its repository's
     * InitInMobiCoroutine then hands it each new TCF string and location.
     */
    fun start(app: LApplication) {
        if (started.getAndSet(true)) return
        when (this) {
            INMOBI -> {
                val consent = app.prefs.getString("IABTCF_TCString", null)?.let { InMobiRepository.buildConsent(it) }
                InMobiSdk.init(app, INMOBI_ACCOUNT_ID, consent) { error -> if (error == null) complete() }
                app.appScope.launch { InitInMobiCoroutine(InMobiRepository(initialized), app.prefs).run() }
            }
        }
    }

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

    private companion object {
        // Placeholder id, as every ad id of this tree.
        const val INMOBI_ACCOUNT_ID = "00000000000000000000000000000000"
    }
}
