/*
 * Turns each value posted to signal into an emitted step while moving an end time, position, by
 * the change from the previous value plus any time still pending. start may run once per instance;
 * it collects the flow into a ScopedBlock built from the given lambda.
 */
package app.util4

import firebase.sessions.data.ScopedBlock
import app.flow.BlockFlow
import app.flow.FlowEmitter
import app.flow.StateFlowFactory
import app.snackbar.progress.SetProgressLambda
import pl.bralavia.funnyweather.b.UnreachableStatementError

class SmoothScroller {
	private val ratio: Float = 1f
	private val interval: Long = 256
	private var started: Boolean = false

	private var position: Long = 0
	private var lastValue: Float = 0f
	private var lastTime: Long = 0
	private var velocity: Float = 0f

	val signal = StateFlowFactory.create(0f)
	private val flow = BlockFlow({ collector: FlowEmitter ->
		signal.collect { value -> emitStep(collector, value as Float, System.currentTimeMillis()) }
	}, 0)

	init {
		require(ratio > 0f) { ratio }
	}

	private suspend fun emitStep(collector: FlowEmitter, value: Float, now: Long) {
		val previousDelta = value - lastValue
		// Time left before the previous end time, or zero once it has passed.
		val remaining = (position - now).coerceAtLeast(0L)
		lastValue = value
		// Every unit of change pushes the end time out by 2176, on top of the time still pending
		position = now + (2176L * previousDelta).toLong() + remaining
		collector.emit(value)
	}

	suspend fun start(collector: SetProgressLambda) {
		if (started) throw IllegalStateException()
		started = true
		flow.collect(ScopedBlock(4, this, collector))
		// Collecting never completes on its own
		throw UnreachableStatementError()
	}
}
