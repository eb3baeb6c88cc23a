/*
 * Rewarded-ad show failure that needs an error code; constructible only in-module.
 */
package pl.bralavia.funnyweather.ads.rewardedcommon

import app.ads.AdError2

class ShowException internal constructor(
    message: String,
    code: AdError2,
    cause: Throwable?,
) : AdException(message, code, cause)
