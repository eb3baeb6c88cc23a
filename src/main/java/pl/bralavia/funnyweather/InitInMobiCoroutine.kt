/*
 * Waits for the InMobi repository, turns on debug logging, listens for preference changes and then
 * keeps forwarding location state.
 */
package pl.bralavia.funnyweather

import android.content.SharedPreferences
import com.inmobi.sdk.InMobiSdk
import app.location.LLocationService

class InitInMobiCoroutine(
    private val repo: InMobiRepository,
    private val prefs: SharedPreferences
) {
    /**
     * The collect call is typed Nothing, so run ends only by throwing, for example on
     * cancellation.
     */
    suspend fun run(): Nothing {
        repo.fetcher.await()
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
        prefs.registerOnSharedPreferenceChangeListener(repo.prefsListener)
        LLocationService.locationStateReader.collect(LocationUpdateConsumer.INSTANCE)
    }
}
