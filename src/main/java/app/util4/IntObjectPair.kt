package app.util4

/**
 * A pair of an int and an object value.
 */
data class IntObjectPair(
  /**
   * The first value.
   */
  val intValue: Int,
  /**
   * The second value.
   */
  val objectValue: Any?
)
