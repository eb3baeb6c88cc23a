/*
 * Holds hour, minute and second as strings, compared by value.
 */
package app.util4

data class TimeIntermediate(
  val hour: String,
  val minute: String,
  val second: String
)
