package app.location

import android.os.Looper
import com.google.common.util.concurrent.ToStringJoiners
import kotlinx.coroutines.CompletableDeferred
import pl.bralavia.funnyweather.llocation.LLocation

sealed class DeferredLocation
{
	// Read from LLocationService.workerLooper once for each instance, when it is constructed.
	val looper: Looper = LLocationService.workerLooper
	
	val deferred = CompletableDeferred<Any?>()
	
	override fun toString() = ToStringJoiners.named(this.describe()).add("deferred=$deferred").toString()
	
	internal abstract suspend fun await(): LLocation?
	internal abstract suspend fun fetch(partialUpdate: Boolean): LLocation?
	internal abstract fun describe(): String
}
