/*
 * Base for a pending location lookup. Each instance captures the service looper once and holds a
 * deferred that completes with a location or null. Subclasses supply the last-known read, the
 * fetch and the description.
 */
package app.location

import android.os.Looper
import com.google.common.base.MoreObjects
import kotlinx.coroutines.CompletableDeferred
import pl.bralavia.funnyweather.llocation.LLocation

abstract class DeferredLocation
{
	// Read from LLocationService.looper once for each instance, when it is constructed.
	val looper: Looper = LLocationService.looper
	
	val deferred = CompletableDeferred<LLocation?>()
	
	// The helper takes describe() as its name, so the output reads like "name{deferred=...}".
	override fun toString() = MoreObjects.toStringHelper(this.describe()).addValue("deferred=$deferred").toString()
	
	abstract suspend fun getLastLocation(): LLocation?
	abstract suspend fun fetch(partialUpdate: Boolean): LLocation?
	abstract fun describe(): String
}
