package pl.bralavia.funnyweather.ads.rewardedcommon

import app.ads.AdError2

import pl.bralavia.funnyweather.b.LException

/**
 * Wspólna klasa wyjątków Rewarded Ads
 */
sealed class AdException(
    message: String,
    val type: AdError2?,
    cause: Throwable?
) : LException("$message; $type", cause, false)
