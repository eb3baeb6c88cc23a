/*
 * Pairs a nullable activity provider with a nullable dialog choice.
 */
package pl.bralavia.funnyweather

data class UiState(
    val activityProvider: ActivityProvider?,
    val dialogEvent: DialogChoice?
)
