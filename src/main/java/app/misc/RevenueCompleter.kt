package app.misc

import app.ads.AdRevenue
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import kotlinx.coroutines.CompletableDeferred

/** Completes [target] with the revenue of the first AdMob paid event; later events are ignored. */
class RevenueCompleter(private val target: CompletableDeferred<AdRevenue>) : OnPaidEventListener {

    override fun onPaidEvent(adValue: AdValue) {
        val currencyCode = adValue.currencyCode
        val valueMicros = adValue.valueMicros.toDouble() / 1000000.0
        val adRevenue = AdRevenue(currencyCode, valueMicros)
        target.complete(adRevenue)
    }
}
