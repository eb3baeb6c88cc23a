/*
 * Stores the init state in lori: 2 when verification passes and the app is initialized, otherwise
 * the reported exception's code, such as -4.
 */
package pl.bralavia.funnyweather

import app.log.Logger2

class ErregStateLambda (private val owner: BaseApplication){
	internal fun run() {
		val app = owner
		val r: Int = try {
			app.verifySubclass()
			if (app.appInitialized) {
				2
			} else {
				throw JebanyException(-4)
			}
		} catch(t: JebanyException) {
			Logger2.reportCrash(t)
			t.code
		}
		app.lori = r
	}
}
