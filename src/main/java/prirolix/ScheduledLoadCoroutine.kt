/*
 * Binds a wrapper, application and long value, passing them to loadScheduled when doIt runs.
 */
package prirolix

import pl.bralavia.funnyweather.support.LApplication

class ScheduledLoadCoroutine(
	private val tr: InMobiFullScreenWrapper,
	private val app: LApplication,
	private val l: Long
) {
	
	suspend fun doIt() {
		tr.loadScheduled(app, l)
	}
	
}
