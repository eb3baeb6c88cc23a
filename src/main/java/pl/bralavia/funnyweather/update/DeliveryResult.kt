package pl.bralavia.funnyweather.update

import pl.bralavia.funnyweather.lfweather.LFWeatherBundle

/** What a WeatherUpdaterService run delivers to the UI and to WorkManager. */
sealed interface DeliveryResult

/** The sync failed with [errorCode]; [retry] asks WorkManager to run the work again. */
data class FailureResult(val errorCode: SyncError, val retry: Boolean) : DeliveryResult

/** The run ended without weather and without an error to show. */
data class EmptyResult(val retry: Boolean) : DeliveryResult

/** Fresh or cached weather. */
data class WeatherResult(val bundle: LFWeatherBundle) : DeliveryResult

/** Weather, though part of the sync failed with [errorCode]. */
data class WeatherWithErrorResult(val bundle: LFWeatherBundle, val errorCode: SyncError) : DeliveryResult
