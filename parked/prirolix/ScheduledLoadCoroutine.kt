package prirolix

import app.core.ChartTransformer
import pl.bralavia.funnyweather.support.LApplication

/**
 * Holds the arguments for tr.loadScheduled so the call can run later inside a coroutine.
 */
class ScheduledLoadCoroutine(
	private val tr: ChartTransformer,
	private val app: LApplication,
	private val l: Long
) {
	
	suspend fun doIt() {
		tr.loadScheduled(app, l)
	}
	
}
