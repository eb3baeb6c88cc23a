package app.util2

import com.google.firebase.perf.metrics.Trace
import java.lang.reflect.Field
import reflection.Reflect

/**
 * Trace's private "parent" field. A trace whose parent is set counts as a subtrace, and Firebase
 * Performance doesn't send subtraces on stop, so PerfTrace sets a too-short trace as its own
 * parent to drop it. Null when the field can't be reached.
 */
object TraceFieldHolder {
    @JvmStatic
    val field: Field? by lazy { Reflect.findField(Trace::class.java, "parent") }
}
