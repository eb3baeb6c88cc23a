package app.ideas

import android.os.Trace
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory

/** Wraps the factory of a named component so its creation shows up as a trace section. */
class TracingComponentFactory(val name: String, val component: Component<*>) : ComponentFactory<Any?> {

    override fun create(container: ComponentContainer): Any? {
        try {
            // endSection is in finally so sections stay balanced when creation throws.
            Trace.beginSection(name)
            return component.factory.create(container)
        } finally {
            Trace.endSection()
        }
    }
}
