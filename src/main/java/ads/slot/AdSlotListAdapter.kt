package ads.slot

import pl.bralavia.funnyweather.BaseActivity

/**
 * Native-ad slots of the forecast list, at most [maxSlots]; every slot uses the daily-forecast
 * placement. The rows bind their cards with [bindAdView].
 */
class AdSlotListAdapter(activity: BaseActivity, maxSlots: Int) :
    AdListAdapter(activity, List(maxSlots) { ForecastPlacement.DAILY }, "forecast") {

    override val slotLabel: String = "row"
}
