package app.weather.phrases

import app.weather.bundle.CloudCover
import app.weather.display.TemperatureBand

/**
 * A source of phrase ids (string resource ids or custom-text ids) per weather parameter. Built-in
 * tables (PhraseIdTable and its subclasses) and the custom-phrase source (PhraseSource) both
 * implement it, and WeatherTextBuilder merges the two lists.
 */
interface IconProvider {
    fun getTemperatureIds(band: TemperatureBand): IntArray

    fun getCloudIds(clouds: CloudCover): IntArray

    fun getSleetIds(): IntArray

    fun getWindyIds(): IntArray

    fun getSnowIds(level: Int): IntArray

    fun getRainIds(level: Int): IntArray

    fun getFogIds(): IntArray

    fun getWindIds(beaufort: Int): IntArray
}
