package pl.bralavia.funnyweather.jg

import app.serial.SerialReader

/**
 * A record in the legacy serial format being read: the class [name] it was stored under, then its
 * fields in the order they were written.
 */
interface SerialInput : SerialReader {
    val name: String
}
