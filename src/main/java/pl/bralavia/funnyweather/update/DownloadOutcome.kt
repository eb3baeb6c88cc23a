package pl.bralavia.funnyweather.update

import app.weather.bundle.MutableWeatherRawBundle

/** What the download step of a sync hands back to WeatherUpdaterService.downloadAndSendWeather. */
sealed interface DownloadOutcome

/** Fresh weather, already saved to the location's file. */
data class DownloadOutcomeSuccess(val weather: MutableWeatherRawBundle) : DownloadOutcome

/** The download failed with [errorCode], but saved weather can still be shown. */
data class DownloadOutcomePartial(val weather: MutableWeatherRawBundle, val errorCode: SyncError?) : DownloadOutcome

/** No weather at all; [errorCode] says why. */
data class DownloadOutcomeFailed(val errorCode: SyncError?) : DownloadOutcome

/** Nothing came of a hidden background run; it ends without a result and is retried. */
data object DownloadOutcomeRetry : DownloadOutcome
