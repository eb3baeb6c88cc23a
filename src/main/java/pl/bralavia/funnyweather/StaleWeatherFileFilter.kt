/*
 * Accepts only weatherjs_*.json files whose timestamp in the name is more than one hour older than
 * nowMillis. Other names are rejected. A matching name whose timestamp cannot be found or parsed
 * gets 0, so it counts as stale.
 */
package pl.bralavia.funnyweather

import java.io.File
import java.io.FilenameFilter
import java.util.Calendar
import java.util.GregorianCalendar

class StaleWeatherFileFilter(private val nowMillis: Long) : FilenameFilter {
    override fun accept(dir: File?, name: String): Boolean {
        val lastModTime = if (name.startsWith("weatherjs_") && name.endsWith(".json")) {
            // The backward scan keeps the dot nearest the end, which is the ".json" dot, and the
            // underscore before the last one. For weatherjs_dd.MM.yyyy_HH-mm-ss.json the cut
            // starts after the underscore following "weatherjs".
            var lastDot = -1
            var lastUnderscore = -2
            var i = name.length - 1
            while (i >= 0) {
                val ch = name[i]
                if (ch == '.' && lastDot < 0) {
                    lastDot = i
                }
                // The first underscore from the end only moves the counter from -2 to -1. The
                // second stores the index after it and stops the scan.
                if (ch == '_') {
                    if (lastUnderscore >= -1) {
                        lastUnderscore = i+1
                        break
                    } else {
                        lastUnderscore++
                    }
                }
                i--
            }
            // A name with a single underscore, such as weatherjs_x.json, leaves lastUnderscore at
            // -1, and the file falls through to 0L.
            if (lastDot > 0 && lastUnderscore < lastDot && lastUnderscore >= 0 && lastUnderscore < name.length) {
                // Timestamp part of the name: dd.MM.yyyy_HH-mm-ss
                val temp = name.substring(lastUnderscore, lastDot)
                // The calendar starts at the current time in the default time zone, so every field
                // is overwritten and the name is read as local time.
                val cal = GregorianCalendar()
                try {
                    var pos0 = 0
                    var pos1 = temp.indexOf('.', pos0)
                    cal.set(Calendar.DAY_OF_MONTH, temp.substring(pos0, pos1).toInt())

                    pos0 = pos1 + 1
                    pos1 = temp.indexOf('.', pos0)
                    cal.set(Calendar.MONTH, temp.substring(pos0, pos1).toInt() - 1)

                    pos0 = pos1 + 1
                    pos1 = temp.indexOf('_', pos0)
                    cal.set(Calendar.YEAR, temp.substring(pos0, pos1).toInt())

                    pos0 = pos1 + 1
                    pos1 = temp.indexOf('-', pos0)
                    cal.set(Calendar.HOUR_OF_DAY, temp.substring(pos0, pos1).toInt())

                    pos0 = pos1 + 1
                    pos1 = temp.indexOf('-', pos0)
                    cal.set(Calendar.MINUTE, temp.substring(pos0, pos1).toInt())

                    cal.set(Calendar.SECOND, temp.substring(pos1 + 1).toInt())
                    cal.set(Calendar.MILLISECOND, 0)

                    cal.timeInMillis
                } catch (ex: Exception) {
                    // Only parse and index errors are turned into 0. Any other exception
                    // propagates out of accept.
                    if (ex is NumberFormatException || ex is IndexOutOfBoundsException) 0L
                    else throw ex
                }
            } else 0L
        } else null

        // With null the file is rejected. With 0 the file is accepted whenever nowMillis is past
        // one hour.
        return lastModTime != null && (nowMillis - lastModTime > 60L * 60L * 1000L)
    }

}
