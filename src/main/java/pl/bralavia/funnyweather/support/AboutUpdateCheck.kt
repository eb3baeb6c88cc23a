/*
 * Suspending wrapper that returns loadCursesCount for the activity; the pair may be null.
 */
package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.IntPair
import pl.bralavia.funnyweather.loadCursesCount

class AboutUpdateCheck(private val activity: AboutActivity) {
    suspend fun run(): IntPair? {
        return loadCursesCount(activity)
    }
}
