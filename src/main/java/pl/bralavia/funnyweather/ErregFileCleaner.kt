/*
 * Deletes erreg.json and its L-prefixed sibling from the app files directory, reporting any
 * failure instead of throwing it.
 */
package pl.bralavia.funnyweather

import app.log.Logger2
import java.io.File

class ErregFileCleaner (private val context: BaseApplication) {
	internal fun run() {
		try {
			val old = File(context.filesDir, "erreg.json")
			val old_log = File(old.parent, "L" + old.name)
			if (old.exists()) old.delete()
			if (old_log.exists()) old_log.delete()
		} catch (t: Throwable) {
			Logger2.reportException(true, t)
		}
	}

}
