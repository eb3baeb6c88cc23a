/*
 * LRuntimeException tagged LogLevel.FRAMEWORK_ERROR, with a default message and an optional
 * runtime cause.
 */
package pl.bralavia.funnyweather.support

import logging.LogLevel
import pl.bralavia.funnyweather.LRuntimeException

class FrameworkInvalidBehaviorException(
        m: String? = "Invalid framework behavior",
        c: RuntimeException? = null
) : LRuntimeException(m, c, LogLevel.FRAMEWORK_ERROR)
