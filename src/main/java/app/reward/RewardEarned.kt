/*
 * Result type for a rewarded ad that was watched, carrying its revenue.
 */
package app.reward

import kotlinx.coroutines.Deferred

data class RewardEarned(val revenue: Deferred<*>) : RewardResult {
    override fun toString(): String = "Watched(revenue=$revenue)"
}
