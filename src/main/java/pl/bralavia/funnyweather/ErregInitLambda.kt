/*
 * Runs the erreg file cleanup on the IO dispatcher inside a performance trace, suspending until
 * the cleanup finishes.
 */
package pl.bralavia.funnyweather

import app.util2.PerfTrace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.bralavia.funnyweather.support.LApplication

class ErregInitLambda (private val owner: BaseApplication) {
	internal suspend fun run() {
		// The owner must be an LApplication, or this cast throws before cleanup starts.
		PerfTrace((owner as LApplication).tag, "thr_erreg_init", null).use {
			withContext(Dispatchers.IO) {
				ErregFileCleaner(owner).run()
			}
		}
	}
}
