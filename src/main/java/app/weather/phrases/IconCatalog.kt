package app.weather.phrases

import app.weather.bundle.CloudCover

/** A phrase table that also has night phrases for cloud cover (custom ids merged with built-in ones). */
interface IconCatalog {
    fun getCloudIdsWithNight(clouds: CloudCover): IntArray
}
