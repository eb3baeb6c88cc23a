/*
 * Groups an optional date, an optional time and an optional Calendar.
 */
package app.util4

import java.util.Calendar

data class DateTimeIntermediate(
	val date : DateIntermediate?,
	val time : TimeIntermediate?,
	val calendar : Calendar?
)
