package app.background

import app.ads.AdListener2
import app.ads.AdRevenue
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener

/**
 * Passes an AdMob paid event on as [AdRevenue] to the ad's listener, read by [listenerOf] when the
 * event arrives.
 */
class AdRevenueForwarder(private val listenerOf: () -> AdListener2?) : OnPaidEventListener {

  override fun onPaidEvent(adValue: AdValue) {
    val listener: AdListener2? = listenerOf()
    if (listener != null) {
      val currencyCode: String = adValue.currencyCode
      // Micros are converted to currency units, e.g. 1,500,000 becomes 1.5. With no listener
      // set, the event is dropped.
      val double = adValue.valueMicros / 1E06
      listener.onAdRevenue(AdRevenue(currencyCode, double))
    }
  }
}
