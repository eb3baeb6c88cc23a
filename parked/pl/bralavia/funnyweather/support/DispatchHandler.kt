package pl.bralavia.funnyweather.support

import androidx.preference.Preference
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.perf.FirebasePerfRegistrar
import app.dialog.DialogBuilder
import app.dialog.OnInputSubmitListener
import com.github.mikephil.charting.formatter.ValueFormatter
import handler.HandledResult
import app.listeners.ResultHandler
import kotlinx.coroutines.launch
import listener.ExceptionListener
import app.log.Logger2 as Logger
import pl.bralavia.funnyweather.AppSettings
import pl.bralavia.funnyweather.PrecipitationUnit
import pl.bralavia.funnyweather.PressureUnit
import pl.bralavia.funnyweather.TemperatureUnit
import pl.bralavia.funnyweather.UpdateManager
import pl.bralavia.funnyweather.weatherproviders.WeatherException
import java.io.ByteArrayOutputStream
import java.io.IOException

// kind selects which of the callbacks below this instance acts as
class DispatchHandler(val kind: Int) :
		h4.A_2, ValueFormatter, OnInputSubmitListener, Preference.OnPreferenceChangeListener,
		ExceptionListener, ResultHandler,
		ComponentFactory<Any>, Continuation<Any?, Any?> {

	/**
	 * The default kind 3 selects the ringtone-summary branch of onPreferenceChange.
	 */
	constructor() : this(3)

	/**
	 * Kind 0 shows a fraction as a percentage, e.g. 0.427 -> "42 %". Other kinds truncate toward
	 * zero, e.g. 3.9 -> "3".
	 */
	override fun format(f: Float): String =
			when (kind){0 -> "${(f * 100).toInt()} %"
							else -> f.toInt().toString()}

	override fun handle(result: HandledResult) = Unit

	/**
	 * The task's result is never read; only kind decides between 403 and -1.
	 */
	override fun then(task: Task<Any?>): Any? = when (kind){5 -> 403
														 else -> -1}

	/**
	 * Kinds 15 and 17-19 pick a factory; every other kind returns w3.J_2.INSTANCE.
	 */
	override fun create(container: ComponentContainer): Any = when (kind){
												15 -> FirebasePerfRegistrar.Ɋ(container)
												17 -> ExecutorsRegistrar.Ɋ.get()
												18 -> ExecutorsRegistrar.b.get()
												19 -> ExecutorsRegistrar.a.get()
												else -> w3.J_2.INSTANCE}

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
		13 -> when (i){
			7 ->  AppSettings.KMH
			8 ->  AppSettings.KNOTS
			9 ->  AppSettings.MPH
			10 ->  AppSettings.MS
			else ->  throw WeatherException("Unknown wind unit code: $i")
		}
		else -> when (i){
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

	override fun onTextEntered(dialog: DialogBuilder, text: String) {
	}

	/**
	 * Always returns true, so the new value is stored. Kind 3 refreshes a ringtone summary and
	 * reports, but still accepts, any other preference. Other kinds launch the update on the
	 * manager's scope and return without waiting.
	 */
	override fun onPreferenceChange(preference: Preference, newValue: Any?) = when (kind){
		3 -> true.also {
			(preference as? RingtonePreference)?.updateSummary()
					?: Logger.reportError(false, IllegalArgumentException(preference.toString()))
		}

		else -> true.also {
			val manager = UpdateManager.getInstance()
			manager.scope.launch { manager.update(true) }
		}
	}

	override fun apply(o: Any?): Any {
		// A null or non-s4.E_2 argument fails this cast and throws.
		val event = o as s4.E_2
		val encoder = widget.M_2.Ɋ
		val stream = ByteArrayOutputStream()
		try {
			encoder.x(event, stream)
		} catch (e: IOException) {
			// the stream is in memory; whatever was written is returned
		}
		return stream.toByteArray()
	}
}
