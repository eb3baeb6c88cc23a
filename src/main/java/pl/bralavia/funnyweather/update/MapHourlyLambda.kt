/*
 * Turns each raw hourly forecast in a bundle into an immutable hourly display entry for the
 * location's name, keeping the bundle's order and size. One text generator and one night-aware
 * phrase-id helper are shared by every hour. The helper is built from the service context and the
 * lookup.
 */
package pl.bralavia.funnyweather.update

import app.weather.bundle.ImmutableWeatherRawBundle
import app.weather.display.HourlyWeatherUpdate
import app.weather.display.UniqueRandomTextGenerator
import kotlinx.coroutines.CoroutineScope
import app.weather.phrases.NightAwarePhraseIds
import app.weather.phrases.PhraseLookup
import pl.bralavia.funnyweather.lfweather.MutableLFWeatherHourly
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw

class MapHourlyLambda(
    @JvmField val notices: WeatherUpdaterService,
    @JvmField val bundle: ImmutableWeatherRawBundle,
    @JvmField val location: LLocation,
    @JvmField val lookup: PhraseLookup?
) : suspend (CoroutineScope) -> List<*> {
    override suspend fun invoke(scope: CoroutineScope): List<*> {
        val hourly: List<ImmutableWeatherRaw> = this.bundle.hourlyForecasts
        val name = this.location.name
        // An empty forecast list returns early, before the generator and the helper are created.
        if (hourly.isEmpty()) return emptyList<Any>()
        val list = ArrayList<Any?>(hourly.size)
        val generator = UniqueRandomTextGenerator()
        val phraseIds = NightAwarePhraseIds(this.notices.context, this.lookup)
        for (raw in hourly) {
            // Throws ClassCastException if build returns anything other than
            // MutableLFWeatherHourly.
            val displayName = (HourlyWeatherUpdate(raw, name, generator, phraseIds).build() as MutableLFWeatherHourly).toImmutable()
            list.add(displayName)
        }
        return list
    }
}
