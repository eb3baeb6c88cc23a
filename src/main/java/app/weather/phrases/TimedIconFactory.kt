/*
 * A base for phrase sources tied to a non-current time type. The init check runs after the
 * PhraseSource constructor and throws IllegalArgumentException for TYPE_TIME_CURRENT.
 */
package app.weather.phrases

import android.content.Context

abstract class TimedIconFactory(
    context: Context,
    timeType: ContentType
) : PhraseSource(context, timeType) {

    init {
        require(timeType != ContentType.TYPE_TIME_CURRENT) {
            "Invalid value: $timeType"
        }
    }

}
