/*
 * Makes the blocking Play Services call that returns advertising id info for the given
 * application.
 */
package pl.bralavia.funnyweather

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import pl.bralavia.funnyweather.support.LApplication

class AdIdFetchCoroutine(private val application: LApplication) {

    fun run(): AdvertisingIdClient.Info {
        return AdvertisingIdClient.getAdvertisingIdInfo(application)
    }
}
