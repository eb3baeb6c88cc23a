/*
 * Holds year, month and day as strings; year may be null.
 */
package app.util4

data class DateIntermediate(
	val year : String?,
	val month : String,
	val day : String
)
