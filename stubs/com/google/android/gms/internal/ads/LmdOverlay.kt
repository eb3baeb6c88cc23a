// Stand-in of Google Mobile Ads SDK internals (not served here): the event and listener types of
// the SDK's overlay and click-signal callbacks, its flag values and its background executor, as
// far as the app's ViewHandler bucket uses them. Loads nothing and shows nothing.
package com.google.android.gms.internal.ads

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** A click-signal event. */
class zzapq

/** Told about click-signal events. */
interface zzapl {
    fun zza(event: zzapq)
}

/** Collects the click-signal events it is handed. */
class zzbzt {
    private val events = ArrayList<zzapq>()

    fun zzd(event: zzapq) {
        synchronized(events) { events.add(event) }
    }
}

/** An overlay event: its code [zza] (8152 opened, 8153 clicked, 8155 closed, 8157 reset, 8160-8162 failed) and token [zzb]. */
class zzftm(private val code: Int, private val token: String?) {
    fun zza(): Int = code

    fun zzb(): String? = token
}

/** Told about overlay events. */
interface zzftn {
    fun zza(event: zzftm)
}

/** A flag with its default value. */
class zzbbn(@JvmField val defaultValue: Any)

/** Flag values; nothing overrides a default here. */
class zzbbk {
    fun zza(flag: zzbbn): Any = flag.defaultValue
}

/** The flags the app reads. */
object zzbbw {
    /** Whether an overlay event's token is not stored; off by default. */
    @JvmField
    val zzkC = zzbbn(false)
}

/** The SDK's background executors. */
object zzbzo {
    @JvmField
    val zze: Executor = Executors.newSingleThreadExecutor()
}
