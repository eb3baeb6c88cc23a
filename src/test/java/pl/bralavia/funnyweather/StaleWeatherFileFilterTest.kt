/*
 * Checks StaleWeatherFileFilter, built with a fixed now, by file name alone; the directory
 * argument is always passed null.
 */
package pl.bralavia.funnyweather

import java.util.GregorianCalendar
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The periodic cleanup's rule for raw provider JSON: weatherjs_<dd.MM.yyyy_HH-mm-ss>.json older than an hour. */
class StaleWeatherFileFilterTest {
    /**
     * Calendar months count from zero, so 7 matches the .08. in the names. Against noon, 10-59-59
     * is one hour and one second old and is accepted, while 11-30-00 is half an hour old and
     * refused.
     */
    private val now = GregorianCalendar(2024, 7, 29, 12, 0, 0).timeInMillis
    private val filter = StaleWeatherFileFilter(now)

    @Test
    fun acceptsOnlyWeatherFilesOlderThanAnHour() {
        assertTrue(filter.accept(null, "weatherjs_loc1_jalrovio_29.08.2024_10-59-59.json"))
        assertFalse(filter.accept(null, "weatherjs_loc1_jalrovio_29.08.2024_11-30-00.json"))
        assertFalse(filter.accept(null, "weather.json"))
        assertFalse(filter.accept(null, "weatherjs_29.08.2024_10-00-00.txt"))
    }

    @Test
    fun malformedTimestampCountsAsStale() {
        // A stamp that fails to parse, or a name with none, is accepted as stale.
        assertTrue(filter.accept(null, "weatherjs_loc_xx.08.2024_10-00-00.json"))
        assertTrue(filter.accept(null, "weatherjs_nounderscore.json"))
    }
}
