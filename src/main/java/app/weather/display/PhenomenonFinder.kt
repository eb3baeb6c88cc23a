package app.weather.display

import android.content.Context
import androidx.preference.PreferenceManager
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import app.ui.PhenomenonResult
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.lfweather.LFWeatherHourly

/** Finds the weather phenomenon worth a headline in the current weather and the coming hours. */
object PhenomenonFinder {

    /**
     * @brief Wyszukuje najważniejsze zjawisko pogodowe w bieżącej pogodzie
     * i prognozach godzinowych.
     *
     * Iteruje po bieżącej pogodzie + prognozach godzinowych, klasyfikuje
     * typ (opad/mgła/burza/skrajna temp) i łączy kolejne godziny z tym samym
     * typem w ciągły przedział.
     *
     * @param currentWeather obecna pogoda;
     * @param hourlyForecasts lista prognoz godzinowych (może być null);
     * @param maxHoursAhead maks. liczba godzin do przodu;
     * @param context kontekst do odczytu preferencji;
     * @param overcastOnly jeśli true — samo zachmurzenie jest pomijane;
     * @return `PhenomenonResult` z opisem zjawiska lub null jeśli brak zdarzeń.
     */
    @JvmStatic
    fun find(
        currentWeather: LFWeather?,
        hourlyForecasts: List<LFWeatherHourly?>?,
        maxHoursAhead: Int,
        context: Context,
        overcastOnly: Boolean
    ): PhenomenonResult? {
        // Progi z preferencji, by wykryć anomalie termiczne (bardzo ciepło/zimno).
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val tempUnit = IntPreference.TEMP_PREF.read(prefs)
        val varyTempThresholds =
            BooleanPreference.VARIABLE_TEMP_THRESHOLDS.read(prefs)
        val veryHotThreshold =
            TemperatureUtils.getCategoryTemperature(
                TemperatureBand.VERY_HOT, tempUnit, varyTempThresholds
            )
        val veryColdThreshold =
            TemperatureUtils.getCategoryTemperature(
                TemperatureBand.VERY_COLD, tempUnit, varyTempThresholds
            )

        // Nie przekraczamy limitu godzin ani rozmiaru listy prognoz.
        val alertLimit =
            if (hourlyForecasts != null && maxHoursAhead >= 0) {
                if (maxHoursAhead <= hourlyForecasts.size) maxHoursAhead else hourlyForecasts.size
            } else {
                0
            }

        var result: PhenomenonResult? = null
        var phenomena: MutablePhenomenon? = null

        // Czy wystąpiło zjawisko, którego nie dało się dołączyć do przedziału.
        var isAlert = false

        // Starting at -1 means currentWeather is always examined before any hourly entry.
        var weatherIndex = -1
        while (weatherIndex < alertLimit) {
            // Indeks -1 oznacza dane „obecne” z `currentWeather`.
            val weather =
                if (weatherIndex >= 0) {
                    if (hourlyForecasts != null) hourlyForecasts[weatherIndex] else null
                } else {
                    currentWeather
                }

            if (weather == null) {
                weatherIndex++
                continue
            }

            // Typ zjawiska wg kolejności stałych warunku pogodowego.
            var type: AlertType? = when (weather.raw.condition.ordinal) {
                // Classification goes by the ordinal of the condition constant, so reordering
                // or inserting constants in that enum silently changes which alert each hour
                // gets; an ordinal outside 0..15 throws NoWhenBranchMatchedException.
                0, 2, 3, 7, 8, 13, 14 -> null
                1 -> AlertType.OVERCAST
                4 -> AlertType.FOG
                5, 11 -> AlertType.RAIN
                6, 15 -> AlertType.WIND
                9, 12 -> AlertType.SNOW
                10 -> AlertType.THUNDERSTORM
                else -> throw NoWhenBranchMatchedException()
            }

            // Skrajna temperatura, gdy brak zjawiska lub obejmuje je HOT_TEMP/COLD_TEMP.
            var overridesOther = false
            // Thresholds apply only when the condition gives no type or a type covered by
            // HOT_TEMP or COLD_TEMP. The comparisons are strict, so a temperature equal to a
            // threshold is not extreme.
            if (type == null || AlertType.HOT_TEMP.covers(type) || AlertType.COLD_TEMP.covers(type)) {
                val temp = weather.raw.temp
                if (temp > veryHotThreshold) {
                    type = AlertType.HOT_TEMP
                    overridesOther = true
                } else if (temp < veryColdThreshold) {
                    type = AlertType.COLD_TEMP
                    overridesOther = true
                }
            }

            // With overcastOnly set, an hour whose only finding is OVERCAST contributes
            // nothing.
            if (overcastOnly && !overridesOther && type == AlertType.OVERCAST) {
                type = null
            }
            // Jeśli w tej godzinie nie ma anomalii/zdarzenia, nie rozszerzamy.

            if (type != null) {
                if (phenomena != null && type === phenomena.type) {
                    // Ten sam typ — mergujemy w jedno okno czasowe.
                    val endIndex = phenomena.end.index

                    // Only an hour directly after the current end extends the window. With the
                    // window ending at index 2, hour 3 extends it, while a matching hour 5
                    // after a gap only sets isAlert. Index -1 (current weather) followed by
                    // index 0 counts as contiguous.
                    if (endIndex == weatherIndex - 1) {
                        // Godzina bezpośrednio po końcu, więc przesuwamy koniec przedziału.
                        phenomena.end = WeatherInfo(weatherIndex, weather)
                    } else {
                        isAlert = true
                    }
                } else if (type.covers(phenomena?.type ?: AlertType.NO_PHENOMENON)) {
                    // Nowe zjawisko obejmuje stare, więc je zastępuje.
                    if (phenomena != null) {
                        phenomena.condition = weather.raw.condition
                        phenomena.type = type
                        val info = WeatherInfo(weatherIndex, weather)
                        phenomena.begin = (info)
                        phenomena.end = (info)
                    } else {
                        val condition = weather.raw.condition
                        val windowStart = WeatherInfo(weatherIndex, weather)
                        phenomena = (MutablePhenomenon(type, condition, windowStart, maxHoursAhead))
                    }
                } else {
                    // A type that neither matches nor covers the window is not merged; isAlert
                    // records that it was seen.
                    isAlert = true
                }
            }
            weatherIndex++
        }

        if (phenomena != null) {
            // Ostatni argument informuje, czy przedział sięga końca zakresu.
            val phenomenon =
                Phenomenon(
                    phenomena.type,
                    phenomena.condition,
                    phenomena.begin.index,
                    phenomena.begin.weather,
                    phenomena.end.index,
                    phenomena.end.weather,
                    phenomena.end.index >= phenomena.lookupLimit - 1
                )
            // Without any window the method returns null.
            result = PhenomenonResult(phenomenon, isAlert)
        }

        return result
    }
}
