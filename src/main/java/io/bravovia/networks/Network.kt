/*
 * Pairs each network's string id with the fully qualified name of its adapter class, and resolves
 * an id back to its constant.
 */
package io.bravovia.networks

import androidx.annotation.Keep

@Keep
enum class Network(val id: String, val className: String) {
    BEINTOO("nucleon", "io.bravovia.adapters.NucleonAdapter"),
    HUQ("huq", "io.bravovia.adapters.HuqAdapter"),
    METRICELL("metricell", "io.bravovia.adapters.MetricellAdapter"),
    NETPERFORM("netperform", "io.bravovia.adapters.NetPerformAdapter"),
    OPENSIGNAL("opensignal", "io.bravovia.adapters.OpenSignalAdapter"),
    SENSE360("sense360", "io.bravovia.adapters.Sense360Adapter"),
    TERAGENCE("teragence", "io.bravovia.adapters.TeragenceAdapter"),
    TUTELA("tutela", "io.bravovia.adapters.TutelaAdapter"),
    UMLAUT("umlaut", "io.bravovia.adapters.UmlautAdapter");

    companion object {
        /**
         * Returns the first constant whose id equals the argument exactly, or null if none does;
         * Kotlin callers can write Network[id].
         */
        @JvmStatic
        operator fun get(id: String) =
            values().firstOrNull { it.id == id }
    }
}
