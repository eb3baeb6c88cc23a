/*
 * A suspend function object that waits for the affected-check status, shows the matching error
 * message, then reports an IllegalStateException through Logger2.
 */
package app.consent

import app.error.ErrorMessages
import app.log.Logger2
import kotlinx.coroutines.CoroutineScope
import pl.bralavia.funnyweather.BaseActivity

class AffectedNoticeLambda(private val owner: BaseActivity?) :
	suspend (CoroutineScope) -> Unit {
	override suspend operator fun invoke(scope: CoroutineScope) {
		val status = AffectedCheck.status.await()
		ErrorMessages.show(status)
		Logger2.reportException(
			false,
			IllegalStateException("Do not show the notice if unaffected!")
		)
	}
}
