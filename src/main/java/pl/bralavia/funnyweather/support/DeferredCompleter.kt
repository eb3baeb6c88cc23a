/*
 * Completes the deferred when a false result arrives; true results are ignored, and repeated
 * completions do nothing.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CompletableDeferred

class DeferredCompleter(private val deferred: CompletableDeferred<Unit>) : BooleanListener {
	private val expectedValue = false
	override fun onResult(value: Boolean) {
		if(value == expectedValue) deferred.complete(Unit)
	}
}
