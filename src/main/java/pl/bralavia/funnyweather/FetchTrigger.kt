package pl.bralavia.funnyweather

/** What asked for a remote config fetch; a cloud message bypasses the fetch throttling. */
enum class FetchTrigger {
    LAPPLICATION,
    MAIN_ACTIVITY,
    CLOUD_MESSAGE,
    WEATHER_UPDATER_SERVICE,
}
