/*
 * Reads and updates the premium state, then runs the developer check, inside a trace named
 * thr_lbllng_init. While they run, the readAndUpdatePremiumState frame is recorded on the init
 * source's trace stack.
 */
package pl.bralavia.funnyweather.support

import config.ConfigSource
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import app.util2.AppUtils2

internal class AppInitCoroutine2(private val application: LApplication) {
    suspend operator fun invoke(configSource: ConfigSource?) {
        AppUtils2.startTrace(application.tag, "thr_lbllng_init").use {
            // The call is recorded on the trace stack of the init source, if there is one
            val stack = if (configSource == null) null else AsyncInitManager.traces[configSource]!!.stack
            stack?.push(StackTraceElement("LApplication", "readAndUpdatePremiumState", "LApplication", -1))
            try {
                val purchaseParam = LApplication.createPurchaseParam(application, configSource!!.tag)
                application.readAndUpdatePremiumState(configSource, false, purchaseParam)
                LApplication.checkIfOurDev(application, null)
            } finally {
                // Runs in finally, so the pushed frame is removed even when a call above throws.
                stack?.pollFirst()
            }
        }
    }
}
