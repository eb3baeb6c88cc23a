package pl.bralavia.funnyweather.update

import app.weather.bundle.ImmutableWeatherRawBundle
import app.weather.bundle.MutableWeatherRawBundle
import app.weather.forecast.FillingQuery
import app.weather.forecast.ProviderInfo
import pl.bralavia.funnyweather.utils.Downloader
import app.weather.forecast.WeatherProvider
import android.content.SharedPreferences
import kotlinx.coroutines.coroutineScope
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.weatherproviders.WeatherException
import java.io.File

/**
 * The download side of one WeatherUpdaterService run, as WeatherDownloadCoroutine sees it: the
 * service's downloads, failure logging and saved weather.
 */
class WeatherUpdaterServiceLogic(val service: WeatherUpdaterService) {
    val app: LApplication get() = service.app

    /** Background runs drop a download that brought nothing while the app is hidden. */
    val background: Boolean get() = service.arguments.src.isBackground

    /** Set once any download of this run succeeded. */
    var updated: Boolean
        get() = service.actuallyDownloaded
        set(value) {
            service.actuallyDownloaded = value
        }

    /** The run's saved weather file. */
    val serialFile: File get() = service.cacheFile

    /** Holds `loc_changed`, cleared once a download succeeded. */
    val prefs: SharedPreferences get() = service.lastSyncPrefs

    /** The weather saved by an earlier run, read from [serialFile] on each access. */
    val cachedBundle: MutableWeatherRawBundle? get() = service.readSerializedWeather()

    suspend fun downloadNewWeather(
        choice: ProviderInfo,
        location: LLocation,
        query: FillingQuery,
        mode: String
    ): ImmutableWeatherRawBundle = service.downloadNewWeather(choice, location, query, mode)

    /** The second provider's download; a failure is logged and gives null. */
    suspend fun downloadFromProvider(
        provider: WeatherProvider,
        mainProvider: WeatherProvider,
        location: LLocation,
        query: FillingQuery
    ): ImmutableWeatherRawBundle? = coroutineScope {
        PrefetchWeatherLambda(provider, mainProvider, service, location, query).invoke(this)
    }

    suspend fun logWeatherParseError(exception: WeatherException, mode: String) =
        service.onParsingFailed(exception, mode)

    fun logDownloadFailure(exception: WusDownloadException, mode: String) =
        service.onDownloadFailed(exception, mode)

    /**
     * Records the failed attempt, which starts the service's 5-minute hold; the retry itself
     * comes from the failure result delivered to WorkManager.
     */
    fun scheduleRetry() = service.recordSyncTimestamp()

    /**
     * Keeps the cause's HTTP response code, so code that branches on it treats this wrapper like
     * the original failure; errorInfo may be null.
     */
    class WusDownloadException(
        message: String,
        cause: Downloader.DownloadException,
        val errorInfo: SyncError?,
        val provider: WeatherProvider
    ) : Downloader.DownloadException(message, cause, cause.httpResponse)
}
