/*
 * Rewarded-ad load failure with an optional error type and no cause.
 */
package pl.bralavia.funnyweather.ads.rewardedcommon

import app.ads.AdError2

class LoadException(
    message: String,
    type: AdError2?,
) : AdException(message, type, null)
