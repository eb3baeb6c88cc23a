/*
 * Serves as several unrelated callbacks, with the constructor's kind choosing each one's
 * behaviour: a task continuation result, a component factory, a preference change listener and an
 * event-to-bytes encoder. No state is shared beyond kind.
 */
package pl.bralavia.funnyweather.support

import androidx.preference.Preference
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.perf.FirebasePerfRegistrar
import handler.HandledResult
import app.listeners.ResultHandler
import kotlinx.coroutines.launch
import listener.ExceptionListener
import app.log.Logger2 as Logger
import pl.bralavia.funnyweather.UpdateManager
import java.io.ByteArrayOutputStream
import java.io.IOException

// kind selects which of the callbacks below this instance acts as. (The chart axis and idea input
// roles live in ChartValueFormatter and IgnoredInput.)
class DispatchHandler(val kind: Int) :
		h4.A_2, Preference.OnPreferenceChangeListener,
		ExceptionListener, ResultHandler,
		ComponentFactory<Any>, Continuation<Any?, Any?> {

	/**
	 * Defaults to kind 3, the ringtone-summary branch of onPreferenceChange.
	 */
	constructor() : this(3)

	override fun handle(result: HandledResult) = Unit

	/**
	 * Kind 5 gives 403 and any other kind gives -1, whatever the task's outcome.
	 */
	override fun then(task: Task<Any?>): Any? = when (kind){5 -> 403
														 else -> -1}

	override fun create(container: ComponentContainer): Any = when (kind){
												15 -> FirebasePerfRegistrar.Ɋ(container)
												17 -> ExecutorsRegistrar.Ɋ.get()
												18 -> ExecutorsRegistrar.b.get()
												19 -> ExecutorsRegistrar.a.get()
												else -> w3.J_2.INSTANCE}

	/**
	 * Always returns true, so every change is accepted. Kind 3 refreshes a ringtone summary or
	 * reports a non-fatal error, and other kinds launch a forced update without awaiting it.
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

	/**
	 * An input of any other type throws ClassCastException.
	 */
	override fun apply(o: Any?): Any {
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
