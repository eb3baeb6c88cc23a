/*
 * Builds the daily weather list from a raw bundle while read locks on the weather, day and night
 * phrase tables are held. Nested ReadLockScope blocks take each lock in that order and a snapshot
 * from each. All three snapshots go to Notices.buildDailyWeather along with the daily data, the
 * location name and the lookup.
 */
package pl.bralavia.funnyweather.update

import app.weather.bundle.ImmutableWeatherRawBundle
import kotlinx.coroutines.CoroutineScope
import app.weather.phrases.PhraseLookup
import app.weather.phrases.ReadLockScope
import app.weather.phrases.Tables
import pl.bralavia.funnyweather.llocation.LLocation

class FetchRawLambda(
    @JvmField val notices: Notices,
    @JvmField val bundle: ImmutableWeatherRawBundle,
    @JvmField val location: LLocation,
    @JvmField val lookup: PhraseLookup
) : suspend (CoroutineScope) -> List<*> {
    override suspend fun invoke(scope: CoroutineScope): List<*> {
        // The use blocks release the locks in reverse order, night then day then weather, both on
        // normal return and when an exception escapes.
        return ReadLockScope(Tables.weatherTable).use { weatherScope ->
            val weatherGenerator = weatherScope.getSnapshot()
            ReadLockScope(Tables.dayTable).use { dayScope ->
                val dayGenerator = dayScope.getSnapshot()
                ReadLockScope(Tables.nightTable).use { nightScope ->
                    val nightGenerator = nightScope.getSnapshot()
                    Notices.buildDailyWeather(
                        this.notices,
                        this.bundle.daily,
                        this.location.name,
                        this.lookup,
                        weatherGenerator,
                        dayGenerator,
                        nightGenerator
                    )
                }
            }
        }
    }
}
