/*
 * Maps a numeric unit code to the unit value of one quantity, with the quantity fixed once by the
 * constructor's kind. unitFromCode returns Any, so callers must cast to the type their kind
 * yields. An unlisted code throws WeatherException rather than falling back to a default unit.
 */
package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.AppSettings
import pl.bralavia.funnyweather.PrecipitationUnit
import pl.bralavia.funnyweather.PressureUnit
import pl.bralavia.funnyweather.TemperatureUnit
import pl.bralavia.funnyweather.weatherproviders.WeatherException

/**
 * Resolves the AccuWeather "UnitType" codes of one quantity, chosen by [kind]: 9 and 11
 * temperature, 10 and 14 (and any other kind) precipitation or distance, 12 pressure, 13 wind
 * speed. An unknown code throws.
 */
class UnitCodeResolver(val kind: Int) {
	/**
	 * The result type follows kind: kind 12 with code 14 gives PressureUnit.MB, and kind 9 with
	 * code 18 gives TemperatureUnit.FAHRENHEIT.
	 */
	@Throws(WeatherException::class)
	fun unitFromCode(i: Int): Any = when (kind){
		9 -> when(i){
			17 -> TemperatureUnit.CELSIUS
			18 -> TemperatureUnit.FAHRENHEIT
			19 -> TemperatureUnit.KELVIN
			else -> throw WeatherException("Unknown temp unit code: $i")
		}
		10 -> when (i){
					0 ->  PrecipitationUnit.FT
					1 ->  PrecipitationUnit.INH
					2 ->  PrecipitationUnit.MILE
					3 ->  PrecipitationUnit.MMH
					4 ->  PrecipitationUnit.CM
					5 ->  PrecipitationUnit.M
					6 ->  PrecipitationUnit.KM
					else ->  throw WeatherException("Unknown precip intens./distance unit code: $i")
				}
		// Same table as kind 9, so a new temperature code has to be added to both branches.
		11 -> when(i){
			17 -> TemperatureUnit.CELSIUS
			18 -> TemperatureUnit.FAHRENHEIT
			19 -> TemperatureUnit.KELVIN
			else -> throw WeatherException("Unknown temp unit code: $i")
		}
		12 -> when (i){
			11 ->  PressureUnit.HPA
			12 ->  PressureUnit.INHG
			13 ->  PressureUnit.KPA
			14 ->  PressureUnit.MB
			15 ->  PressureUnit.MMHG
			16 ->  PressureUnit.PSI
			else ->  throw WeatherException("Unknown press unit code: $i")
		}
		// Wind codes map to AppSettings values, not to a unit enum.
		13 -> when (i){
			7 ->  AppSettings.KMH
			8 ->  AppSettings.KNOTS
			9 ->  AppSettings.MPH
			10 ->  AppSettings.MS
			else ->  throw WeatherException("Unknown wind unit code: $i")
		}
		else -> when (i){
			// Same table as kind 10, so a new precipitation or distance code has to be added to
			// both branches.
			0 ->  PrecipitationUnit.FT
			1 ->  PrecipitationUnit.INH
			2 ->  PrecipitationUnit.MILE
			3 ->  PrecipitationUnit.MMH
			4 ->  PrecipitationUnit.CM
			5 ->  PrecipitationUnit.M
			6 ->  PrecipitationUnit.KM
			else ->  throw WeatherException("Unknown precip intens./distance unit code: $i")
		}
	}
}
