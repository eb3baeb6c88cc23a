/*
 * Result type for a rewarded ad that failed, carrying its error.
 */
package app.reward

import pl.bralavia.funnyweather.ads.rewardedcommon.AdException

data class RewardFailed(val error: AdException) : RewardResult {
    override fun toString(): String = "Failed(error=$error)"
}
