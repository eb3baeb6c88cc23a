package app.util4

/** A key/value pair that sorts by key, for writing settings in a stable order. */
data class StringObjectEntry(val key: String, val value: Any?) : Comparable<StringObjectEntry> {
    override fun compareTo(other: StringObjectEntry): Int = key.compareTo(other.key)
}
