/*
 * Downloads a forecast document for a location, parses it into hourly raw entries and assembles a
 * bundle holding a current reading, a trimmed hourly list and per-day summaries. fetchWeatherData
 * starts the time-zone lookup in parallel before the download, then waits for it so the parser
 * receives the zone. WeatherDataComputer supplies the current entry, the hourly list, day
 * boundaries and a Calendar that the daily loop reuses across days. Any failure is reported and
 * rethrown as a WeatherException, and whatever text was downloaded goes to cacheQueryJson either
 * way.
 */
package app.weather.forecast

import jalrovio.JalroVioWeatherParser
import org.json.JSONObject
import app.log.Logger2
import reporting.ErrorReporter
import app.util4.AppUtils2
import app.weather.bundle.ImmutableWeatherRawBundle
import app.weather.bundle.MutableWeatherRawBundle
import app.weather.bundle.TimeType
import app.weather.bundle.WeatherCondition
import app.weather.bundle.CloudCover
import kotlinx.coroutines.withTimeout
import pl.bralavia.funnyweather.AnalyticsLogger
import weather.format.WeatherFormatUtils
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import pl.bralavia.funnyweather.weatherproviders.WeatherException

class JalrovioClient(app: BaseApplication, forLocation: Location2) : AbstractWeatherProvider<FillingQuery>(app, forLocation, WeatherProvider.JALROVIO) {

    private val name: String = "JalrovioClient"

    override val providerName: String?
        get() = name
    val allKeys: Set<String>
        get() = setOf()

    /**
     * Runs inside supervisorScope, so a failure in the async time-zone lookup surfaces at await
     * instead of cancelling the scope first; startTimeUSec is only passed on to cacheQueryJson.
     */
    override suspend fun fetchWeatherData(location: LLocation, query: FillingQuery, startTimeUSec: Long, locationName: String): ImmutableWeatherRawBundle {
        // downloaded documents by kind, cached when the query ends
        val queryJsons = HashMap<String, String>(2)
        return try {
            supervisorScope {
                Logger2.info("JalrovioClient", "downloadWeatherData: querying forecast")
                // Started before the download so the lookup overlaps the network request, on
                // Dispatchers.Default rather than the caller's thread.
                val timeZoneLambda = async(context = Dispatchers.Default, block = timeZoneLookupLambda(location))
                val lat = AppUtils2.formatFixed(4, location.latitude)
                val lon = AppUtils2.formatFixed(4, location.longitude)
                val url = "https://api.met.no/weatherapi/locationforecast/2.0/complete?lat=$lat&lon=$lon"
                val forecastJson = download(url)
                AnalyticsLogger.instance.logWeatherApiCall(locationName, settings)
                // Stored right after download so the finally block can cache it even if parsing or
                // summarising fails later.
                queryJsons["forecast"] = forecastJson
                // Waits at most 8192 ms; on timeout withTimeout throws
                // TimeoutCancellationException, which the catch below wraps in a WeatherException,
                // and a null zone goes to the parser unchanged.
                val forecastTimeZone: ImmutableTimeZone? = withTimeout(8192L) { timeZoneLambda.await() }
                val hourliesBig: List<MutableWeatherRaw> =
                    parseTraced("forecast") { JalroVioWeatherParser(forecastTimeZone, JSONObject(forecastJson)) }
                // An empty parse counts as failure; the hourly trim below reads hourliesBig[0] and
                // relies on this.
                if (hourliesBig.isEmpty()) {
                    throw WeatherException("No forecast. Empty hourliesBig")
                }
                val weatherBundle = createRequest(location)
                val hourlies = query.hours
                // Keeps at most hours entries, and none later than hours hours after the
                // first. With 48 hourly entries starting at 12:00, the list ends at 12:00 two days
                // later. A value of 0 or less leaves hourly unset.
                if (hourlies > 0) {
                    // Hours turned into milliseconds: with hours = 48 and first timestamp T, the
                    // limit is T + 172800000.
                    val latestAllowedTime = hourliesBig[0].timestamp + 1000L * 60L * 60L * hourlies
                    val takeCnt = hourliesBig.size.coerceAtMost(hourlies)
                    var until = takeCnt - 1
                    // Walks back from the last candidate until an entry lies within the limit;
                    // index 0 is kept even if every later entry is too late.
                    while (hourliesBig[until].timestamp > latestAllowedTime && until > 0) {
                        until--
                    }
                    // subList's end is exclusive, hence until + 1; toMutableList makes a new list
                    // instead of keeping a view of hourliesBig.
                    val mm = hourliesBig.subList(0, until + 1)
                    weatherBundle.hourly = mm.toMutableList()
                }
                // Receives the untrimmed list, so current and daily values are not limited by the
                // hours setting.
                val weatherDataComputer = WeatherDataComputer(hourliesBig, settings, preferences)
                weatherBundle.current = weatherDataComputer.computeCurrent()
                val hs = weatherDataComputer.hourlies
                val hDaily: ArrayList<MutableWeatherRaw>
                if (hs.isNotEmpty()) {
                    hDaily = ArrayList(8)
                    var day = 0
                    // Each pass builds the summary for day offset day; the only exit is the break
                    // further down.
                    while (true) {
                        val calendar = weatherDataComputer.calendar
                        val item: MutableWeatherRaw? = run {
                            val startIndex: Int
                            var endIndex: Int
                            // Day 0 covers entries before tomorrowBeginAt, clamped to the list
                            // size.
                            if (day == 0) {
                                endIndex = weatherDataComputer.tomorrowBeginAt
                                if (endIndex > hs.size) endIndex = hs.size
                                startIndex = 0
                            } else {
                                // Later days reset the calendar to createdAt's midnight and add
                                // whole 24-hour steps, e.g. day 2 starts 172800000 ms after that
                                // midnight; the calendar keeps the time zone set by the previous
                                // summary.
                                calendar.timeInMillis = weatherDataComputer.createdAt
                                calendar.set(Calendar.HOUR_OF_DAY, 0)
                                calendar.set(Calendar.MINUTE, 0)
                                calendar.set(Calendar.SECOND, 0)
                                calendar.set(Calendar.MILLISECOND, 0)
                                val startOfDay = calendar.timeInMillis + 24L * 60L * 60L * 1000L * day
                                startIndex = weatherDataComputer.indexAt(startOfDay)
                                // A start outside the list means no data for this day, which
                                // yields null.
                                if (startIndex !in hs.indices) return@run null
                                endIndex =
                                    weatherDataComputer.indexAt(startOfDay + 24L * 60L * 60L * 1000L)
                                // An end before the start or past the list is widened to the list
                                // end, so the last day takes all remaining entries.
                                if (endIndex < startIndex || endIndex > hs.size) endIndex = hs.size
                            }
                            // Catches bounds the clamps above leave, e.g. a day-0 tomorrowBeginAt
                            // below zero makes startIndex 0 exceed endIndex.
                            if (startIndex !in hs.indices || startIndex > endIndex || endIndex > hs.size) {
                                throw IndexOutOfBoundsException("start=$startIndex, endExclusive=$endIndex, size=${hs.size}")
                            }
                            val dailyCurrent = hs.subList(startIndex, endIndex)
                            // An empty range yields null, as when day 0's end is 0.
                            if (dailyCurrent.isEmpty()) null
                            else MutableWeatherRaw(weatherDataComputer.provider, TimeType.DAILY).apply {
                                // Prefers the first entry's zone over the computer's, and the
                                // calendar switches to it so midnight is computed in that zone.
                                timeZone = (weatherDataComputer.timeZone.let { dailyCurrent[0].timeZone ?: it })
                                calendar.timeZone = timeZone
                                calendar.timeInMillis = dailyCurrent[0].timestamp
                                // Only hour and minute are cleared, so the first entry's seconds
                                // and milliseconds stay in the timestamp.
                                calendar.set(Calendar.HOUR_OF_DAY, 0)
                                calendar.set(Calendar.MINUTE, 0)
                                timestamp = calendar.timeInMillis
                                locLat = dailyCurrent[0].locLat
                                locLon = dailyCurrent[0].locLon
                                checkNotNull(this)
                                // Non-finite values are dropped before each aggregate; minOrNull
                                // and maxOrNull give NaN for an empty list, and average of an
                                // empty list is NaN too.
                                tempMin = dailyCurrent.map { it.tempMin }.filter { it.isFinite() }.minOrNull() ?: Double.NaN
                                tempMax = dailyCurrent.map { it.tempMax }.filter { it.isFinite() }.maxOrNull() ?: Double.NaN
                                // The daily temp is the day's maximum, not a mean.
                                temp = tempMax
                                clouds = dailyCurrent.map { it.clouds }.filter { it.isFinite() }.average()
                                pressure = dailyCurrent.map { it.pressure }.filter { it.isFinite() }.average()
                                wind = dailyCurrent.map { it.wind }.filter { it.isFinite() }.maxOrNull() ?: Double.NaN
                                windGust = dailyCurrent.map { it.windGust }.filter { it.isFinite() }.maxOrNull() ?: Double.NaN
                                humidity = dailyCurrent.map { it.humidity }.filter { it.isFinite() }.average()
                                precipIntensity =
                                    dailyCurrent.map { it.precipIntensity }.filter { it.isFinite() }.maxOrNull() ?: Double.NaN
                                precipProbability = dailyCurrent.map { it.precipProbability }.filter { it.isFinite() }.maxOrNull() ?: Double.NaN
                                apparentTemperature = dailyCurrent.map { it.apparentTemperature }.filter { it.isFinite() }.maxOrNull() ?: Double.NaN
                                dewPoint = dailyCurrent.map { it.dewPoint }.filter { it.isFinite() }.average()
                                // Missing bearings are dropped first; an all-missing day averages
                                // to NaN, and NaN.toInt() is 0.
                                windBearing = dailyCurrent.map { it.windBearing }.filter { !WeatherFormatUtils.isMissing(it) }.average().toInt()
                                // As with the bearing, a day with no uvIndex or stormDistance
                                // values ends up 0 after the NaN conversion.
                                uvIndex = (dailyCurrent.map { it.uvIndex }.filter { !WeatherFormatUtils.isMissing(it) }.maxOrNull()?.toDouble() ?: Double.NaN).toInt()
                                stormDistance = (dailyCurrent.map { it.stormDistance }.filter { !WeatherFormatUtils.isMissing(it) }.minOrNull()?.toDouble() ?: Double.NaN).toInt()

                                var stormyCond = WeatherCondition.INVALID
                                // Entries 6 to 21 by position form the window that picks the icon:
                                // 24 entries give 16, 10 entries give 4, and 6 or fewer give an
                                // empty window.
                                val from = dailyCurrent.size.coerceAtMost(6)
                                val to = dailyCurrent.size.coerceAtMost(22)
                                val dailyCurrent5 = dailyCurrent.subList(from, to)
                                // Starting points for the maxima, so the first usable reading
                                // replaces each of them.
                                var maxTemp = -273.15
                                var maxPrecipProb = 0.0
                                var maxPrecipIntensity = 0.0
                                var maxWind = 0.0
                                var clouds = 0.0
                                var cnt = 0
                                for (raw in dailyCurrent5) {
                                    if (raw.isEmptyData) continue
                                    // stormyCond moves to each condition that the current value
                                    // covers.
                                    if (stormyCond.covers(raw.condition)) {
                                        stormyCond = raw.condition
                                    }
                                    // Once stormyCond covers SUNNY, later entries still update
                                    // stormyCond but add nothing to clouds, cnt or the maxima.
                                    if (stormyCond.covers(WeatherCondition.SUNNY))
                                        continue  //sunny is enough to stop computing
                                    clouds += raw.clouds
                                    cnt += 1
                                    if (raw.precipProbability > maxPrecipProb)
                                        maxPrecipProb = raw.precipProbability
                                    if (raw.precipIntensity > maxPrecipIntensity)
                                        maxPrecipIntensity = raw.precipIntensity
                                    if (raw.tempMax > maxTemp)
                                        maxTemp = raw.tempMax
                                    if (raw.wind > maxWind)
                                        maxWind = raw.wind
                                }
                                clouds /= cnt
                                // Choice order: a stormyCond covering OVERCAST wins, then
                                // precipitation probability of at least 0.50 picks an icon from
                                // peak intensity and temperature, then wind, else cloud cover;
                                // e.g. probability 0.6 gives the precipitation icon even when
                                // maxWind is high.
                                if (stormyCond.covers(WeatherCondition.OVERCAST))
                                    condition = stormyCond
                                else
                                if (maxPrecipProb >= 0.50)
                                    condition = WeatherCondition.precipitationIcon(maxPrecipIntensity, maxTemp)
                                else if (maxWind >= 8.333333333333334)
                                    condition = WeatherCondition.WINDY
                                else {
                                    condition = CloudCover.fromAmount(clouds).condition
                                }
                            }
                        }
                        // a day without data ends the list only after the second day
                        if (item == null) {
                            // E.g. if day 1 is empty, day 2 is still tried; if day 2 is empty, the
                            // loop stops.
                            if (day > 1)
                                break
                            day++
                        } else {
                            day++
                            hDaily.add(item)
                        }
                    }
                } else {
                    hDaily = ArrayList(0)
                }
                weatherBundle.daily = hDaily

                // Both fields take the same clock reading.
                val now = System.currentTimeMillis()
                weatherBundle.sunsetTime = now
                weatherBundle.currentTime = now
                // This immutable bundle is the value of supervisorScope and so of the method.
                weatherBundle.toImmutable()
            }
        } catch (e: Exception) {
            ErrorReporter.report("queryLocationForecast", e)
            // Every exception is reported first; a WeatherException is rethrown as is, any other,
            // timeouts included, becomes the cause of a new one.
            if (e is WeatherException) throw e
            throw WeatherException(cause = e)
        } finally {
            // Runs on success and failure alike, caching the forecast text if the download got
            // that far.
            cacheQueryJson(queryJsons, startTimeUSec)
        }
    }
}
