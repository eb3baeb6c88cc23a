// Stand-in of Google Mobile Ads SDK internals (not served here): an ad overlay's state and the
// task that hands one overlay event to it. Loads nothing and shows nothing.
package com.google.android.gms.ads.internal.overlay

/** Overlay state: the token of the last event [Ɋ], the ad it shows [a], whether it is open [d]. */
class zzx {
    @JvmField
    var Ɋ: String? = null

    @JvmField
    var a: Any? = null

    @JvmField
    var d: Boolean = false

    /** Events handed over by [zzv], oldest first. */
    @JvmField
    val events = ArrayList<Pair<String, Map<String, String>>>()
}

/** Hands the event [name] with [params] to [overlay]. */
class zzv(private val overlay: zzx, private val name: String, private val params: Map<String, String>) : Runnable {
    override fun run() {
        synchronized(overlay.events) { overlay.events.add(name to params) }
    }
}
