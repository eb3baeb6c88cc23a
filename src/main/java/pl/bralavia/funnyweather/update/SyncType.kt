package pl.bralavia.funnyweather.update

/**
 * What a WeatherUpdaterService run does; handleWork dispatches on the ordinal (0 sync, 1 clear all
 * weather data, 2 delete the given saved city and shift the later ones back), so entries keep
 * their order.
 */
enum class SyncType {
    SYNC,
    CLEAR_DATA,
    MIGRATE_LOC,
}
