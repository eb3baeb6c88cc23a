package app.lson

import android.content.Context
import android.os.Bundle

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.util.Clock
import com.google.android.gms.measurement.internal.zzac
import com.google.android.gms.measurement.internal.zzgi
import com.google.android.gms.measurement.internal.zzhp
import com.google.android.gms.measurement.internal.zzhw
import com.google.android.gms.measurement.internal.zzop

import widget.ReauthTask

/**
 * host holds whatever the chosen constructor received. Each accessor casts it, so the measurement
 * accessors need a zzhw; the wrong type throws ClassCastException. The measurement accessors go through zzhw's public methods (the
 * measurement component interface they once implemented is package-private in the library).
 */
abstract class WidgetHost {

    @JvmField
    var host: Any? = null

    constructor(host: Any?) {
        this.host = host
    }

    constructor(measurementHost: zzhw) {
        // Rejects null here instead of failing later inside an accessor.
        Preconditions.checkNotNull(measurementHost)
        host = measurementHost
    }

    /**
     * Leaves host null, so every accessor throws until host is assigned.
     */
    constructor()

    abstract fun bindState(reauth: ReauthTask)
    abstract fun release()

    abstract fun getTemplateName(): String

    fun putTemplate(bundle: Bundle) {
        bundle.putString(
            "androidx.core.app.extra.COMPAT_TEMPLATE",
            getTemplateName()
        )
    }

    /**
     * Logger, persistence and flush all require host to be a zzhw.
     */
    fun getLogger(): zzgi {
        return (host as zzhw).zzj()
    }

    fun getPersistence(): zzop {
        return (host as zzhw).zzt()
    }

    /**
     * Throws IllegalStateException unless called on the measurement worker thread.
     */
    fun flush() {
        (host as zzhw).zzl().zzt()
    }

    fun zza(): Context {
        return (host as zzhw).zza()
    }

    fun zzb(): Clock {
        return (host as zzhw).zzb()
    }

    fun zzd(): zzac {
        return (host as zzhw).zzd()
    }

    fun zzj(): zzgi {
        return (host as zzhw).zzj()
    }

    fun zzl(): zzhp {
        return (host as zzhw).zzl()
    }
}
