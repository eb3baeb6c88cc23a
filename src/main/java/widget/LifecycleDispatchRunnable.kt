package widget

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

/**
 * Hands one lifecycle event to the registry. It may be run both directly and from the handler
 * queue; only the first run dispatches.
 */
class LifecycleDispatchRunnable(
    private val registry: LifecycleRegistry,
    private val event: Lifecycle.Event,
) : Runnable {

    private var wasExecuted = false

    override fun run() {
        if (!wasExecuted) {
            registry.handleLifecycleEvent(event)
            wasExecuted = true
        }
    }
}
