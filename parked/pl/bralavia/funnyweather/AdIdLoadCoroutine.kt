/*
 * Looks up the advertising id and stores either the id or the text of an expected failure on the
 * FeedbackSender, then invokes it. The blocking lookup in AdIdFetchCoroutine runs on the
 * background dispatcher, so run has to be called from a coroutine.
 */
package pl.bralavia.funnyweather

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import app.log.Logger2
import pl.bralavia.funnyweather.support.LApplication
import app.work.CoroutineLauncher
import app.work.DispatcherHolder

class AdIdLoadCoroutine(
    private val holder: FeedbackSender,
    private val application: LApplication
) {
    suspend fun run() {
        try {
            val advertisingIdInfo: AdvertisingIdClient.Info =
                CoroutineLauncher.switchContext(DispatcherHolder.background) {
                    AdIdFetchCoroutine(application).run()
                }
            // A null id becomes the text "null" here, because Kotlin's toString on a null
            // reference returns that string.
            holder.adId = advertisingIdInfo.id.toString()

        } catch (e: Throwable) {
            // an expected lookup failure is stored in place of the id
            when (e) {
                is IOException,
                is IllegalStateException,
                is GooglePlayServicesNotAvailableException,
                is GooglePlayServicesRepairableException -> {
                    Logger2.warn("SCode", "executeImpl: adid failed", e)
                    holder.adId = e.toString()
                }

                else -> throw e
            }
        }
        // This is reached only after an id or an expected failure has been stored. Any other
        // throwable propagates and skips this call.
        holder.invoke()
    }
}
