/*
 * LRuntimeException subclass whose message is always the same fixed text.
 */
package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.LRuntimeException

class MockException : LRuntimeException("This is mock exception!")
