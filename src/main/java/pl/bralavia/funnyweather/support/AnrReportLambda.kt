/*
 * Logs a warning under the application's tag that carries AsyncInitManager's state dump as extra
 * ANR information, and returns whatever Logger2.warn returns.
 */
package pl.bralavia.funnyweather.support

import app.log.Logger2
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager

class AnrReportLambda(
    private val application: LApplication
) {
    suspend operator fun invoke(): Any? {
        val tag = application.tag
        val info = AsyncInitManager.dumpStateSafely()
        return Logger2.warn(
            tag,
            "ANR additional info: $info"
        )
    }
}
