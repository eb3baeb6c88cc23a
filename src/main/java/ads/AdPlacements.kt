package ads

import ads.slot.AdPlacement
import ads.slot.MainPlacement

/** Placement lists of the card screens' native ads, one placement per ad card. */
object AdPlacements {
    /** The current-weather page. */
    @JvmField
    val CURRENT: List<AdPlacement> = MainPlacement.entries
}
