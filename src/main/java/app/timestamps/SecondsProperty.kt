/*
 * Property reference that reads the whole-seconds part of a Firebase Timestamp.
 */
package app.timestamps

import com.google.firebase.Timestamp
import kotlin.reflect.KProperty1

internal val secondsProperty: KProperty1<Timestamp, Long> = Timestamp::seconds
