package app.revenue

import app.ads.AdRevenue
import com.inmobi.ads.AdMetaInfo

/** InMobi reports the winning bid of an ad in US dollars. */
fun AdMetaInfo.toAdRevenue(): AdRevenue = AdRevenue("USD", bid)
