package app.util2

import java.util.Calendar

/**
 * One Calendar shared to avoid creating a new one per use. Callers set and read it while holding
 * the lock on CalendarHolder::class.java.
 */
object CalendarHolder {
    @JvmField
    val calendar: Calendar = Calendar.getInstance()
}
