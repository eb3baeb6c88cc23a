/*
 * Once the InMobi repository is ready, sends the GDPR consent built from the given string.
 */
package pl.bralavia.funnyweather

import com.inmobi.sdk.InMobiSdk

class UpdateGdprConsentCoroutine(
    private val repo: InMobiRepository,
    private val consent: String
) {
    suspend fun run() {
        repo.fetcher.await()
        InMobiSdk.updateGDPRConsent(InMobiRepository.buildConsent(consent))
    }
}
