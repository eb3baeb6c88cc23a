package util

import android.os.Trace
import java.io.Closeable

object Helpers {
    /** Opens a systrace section "tag.name"; close() ends it. */
    @JvmStatic
    fun trace(tag: String, name: String): Closeable {
        Trace.beginSection("$tag.$name")
        return Closeable { Trace.endSection() }
    }
}
