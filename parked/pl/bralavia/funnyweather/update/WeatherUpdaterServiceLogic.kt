package pl.bralavia.funnyweather.update

import pl.bralavia.funnyweather.utils.Downloader
import app.weather.forecast.WeatherProvider

class WeatherUpdaterServiceLogic {
    /**
     * Keeps the cause's errorKind, so code that branches on the kind treats this wrapper like the
     * original failure; errorInfo may be null.
     */
    private class WusDownloadException(
        message: String,
        cause: Downloader.DownloadException,
        val errorInfo: DownloadErrorInfo?,
        val provider: WeatherProvider
    ) : Downloader.DownloadException(message, cause, cause.errorKind)
}
