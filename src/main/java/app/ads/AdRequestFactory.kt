package app.ads

import com.google.android.gms.ads.AdRequest

/** Builds the AdMob requests of every ad format. */
object AdRequestFactory {
    @JvmStatic
    fun createRequest(): AdRequest = AdRequest.Builder().build()

    @JvmStatic
    fun create(): AdRequest = createRequest()
}
