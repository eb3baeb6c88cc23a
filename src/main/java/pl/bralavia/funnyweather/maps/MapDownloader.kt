/*
 * Map downloader class carrying an IOException subtype named DisconnectedException.
 */
package pl.bralavia.funnyweather.maps

import java.io.IOException

open class MapDownloader {

    internal class DisconnectedException : IOException()
}
