// Stand-in of a Google Mobile Ads SDK internal (not served here): one registered broadcast
// receiver that fans broadcasts out to the SDK's own receivers. Loads nothing.
package com.google.android.gms.ads.internal.util

import android.content.BroadcastReceiver
import android.content.IntentFilter
import java.util.WeakHashMap

/** The SDK's receivers and the filter each was registered with; guarded by this object. */
class zzci {
    @JvmField
    val a: MutableMap<BroadcastReceiver, IntentFilter> = WeakHashMap()
}
