package app.util4

/**
 * A preference key with its value, ordered by key.
 */
internal data class PrefEntry(
  val key: String, val value: Any?
) :
  Comparable<PrefEntry> {
  /**
   * Compares keys only, so two entries with equal keys sort as equal even when equals sees
   * different values.
   */
  override operator fun compareTo(other: PrefEntry): Int {
    return this.key.compareTo(other.key)
  }
}
