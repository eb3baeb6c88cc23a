/*
 * IOException with a fixed message for bitmap data that cannot be decoded.
 */
package pl.bralavia.funnyweather.maps

import java.io.IOException

class BrokenBitmapException : IOException("Invalid bitmap data")
