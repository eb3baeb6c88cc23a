/*
 * Acts as one function object whose behaviour is picked by kind: kind 0 resolves a time-zone id
 * string to a canonical ImmutableTimeZone, kinds 2 to 4 and the default return Boolean tests, and
 * kind 1 makes a new counter. The input is cast to the type each kind expects, so an input of the
 * wrong type throws. FunctionWrapper and PredicateWrapper adapt it to java.util.function types, as
 * MutableWeatherRawBundle does with kind 0 inside Optional.map.
 */
package app.weather.bundle

import android.os.SystemClock

import java.util.concurrent.atomic.AtomicInteger

import app.billing.CachedPurchaseRecord
import pl.bralavia.funnyweather.support.LApplication
import androidx.work.WorkInfo
import app.time.TimeZones
import app.util4.ReflectionTypes
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.LogStatKey

class BundleTransform : Function1<Any?, Any?> {
    val kind: Int

    constructor(kind: Int) : super() {
        this.kind = kind
    }

    override fun invoke(obj: Any?): Any? {
        var matches: Boolean = true
        when (this.kind) {
            0 -> {
                // A null id skips the lookup, and the result is null.
                val str: String? = obj as String?
                var zone: ImmutableTimeZone? = null

                if (str != null) {
                    zone = try {
                        TimeZones.fromId(str)
                    } catch (e: RuntimeException) {
                        // A bad id does not throw out of invoke: the RuntimeException is reported,
                        // the zone stays null, and so the result is null.
                        ReflectionTypes.reportError(e)
                        null
                    }

                }

                var canonicalZone: ImmutableTimeZone? = null

                if (zone != null) {
                    canonicalZone = TimeZones.canonical(zone)
                }

                return canonicalZone
            }

            1 -> {
                obj as LogStatKey
                // The key is only cast and never read, so each call returns a new AtomicInteger
                // starting at 0.
                return AtomicInteger()
            }

            2 -> {
                val result: Result<*> = obj as Result<*>
                val purchaseRecord = result.getOrNull() as CachedPurchaseRecord?
                // Records older than three hours are rejected
                if (purchaseRecord != null && SystemClock.uptimeMillis() - purchaseRecord.timeMillis > 3 * 60 * 60 * 1000) {
                    matches = false
                }
                return matches
            }

            3 -> {
                val info: WorkInfo = obj as WorkInfo
                // Only CANCELLED work gives true; every other state gives false.
                if (info.state != WorkInfo.State.CANCELLED) {
                    matches = false
                }
                return matches
            }

            4 -> {
                // False only when the input is false and isPolishLanguage also reports false for
                // the application instance.
                if (!(obj as Boolean) && !LocaleHelper.isPolishLanguage(LApplication.instance)) {
                    matches = false
                }
                return matches
            }

            else -> {
                // The input must be a Boolean, but its value is ignored and the result is always
                // true.
                obj as Boolean
                return true
            }
        }
    }
}
