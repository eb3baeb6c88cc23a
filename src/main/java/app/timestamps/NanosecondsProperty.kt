/*
 * Property reference that reads the nanoseconds part of a Firebase Timestamp.
 */
package app.timestamps

import com.google.firebase.Timestamp
import kotlin.reflect.KProperty1

internal val nanosecondsProperty: KProperty1<Timestamp, Int> = Timestamp::nanoseconds
