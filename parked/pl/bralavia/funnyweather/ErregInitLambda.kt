package pl.bralavia.funnyweather

import app.util2.PerfTrace
import pl.bralavia.funnyweather.support.LApplication

class ErregInitLambda (private val owner: BaseApplication) {
	internal suspend fun run() {
		// This cast throws ClassCastException unless owner is an LApplication.
		PerfTrace.trace2((owner as LApplication).tracer, "thr_erreg_init", null).use {
			com.google.android.play.core.appupdate.B_2.E {
				ErregFileCleaner(owner).run()
			}
		}
	}
}
