package pl.bralavia.funnyweather

/** Takes the IAB TCF consent string (pref `IABTCF_TCString`) whenever UMP writes a new one. */
interface ConsentHost {
    suspend fun updateGdprConsent(consent: String)
}
