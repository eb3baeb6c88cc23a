package ads.slot

/**
 * Limits of the native-ad slots. The week list holds at most one ad row per forecast placement,
 * so the remote row count is clamped to [maxRowCount].
 */
class AdSlotConfig private constructor(private val rowPlacements: List<AdPlacement>) {

    fun maxRowCount(): Int = rowPlacements.size

    companion object {
        @JvmStatic
        val instance: AdSlotConfig = AdSlotConfig(ForecastPlacement.entries)
    }
}
