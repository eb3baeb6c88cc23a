package pl.bralavia.funnyweather

/**
 * Where a weather sync request comes from. Stored and parcelled by ordinal, and the update code
 * tests ordinals (10 and 11 are the periodic-notification sources, 14 the persistent notification:
 * they share one alarm uuid and the 60-minute freshness limit), so entries keep their order and new
 * ones go at the end.
 *
 * [id] is the text sent to analytics and to the weather client; [notificationChannel] is the id of
 * the channel whose results the sync feeds (null when it feeds the screen or widgets).
 */
enum class LocationInfo(
    @JvmField val id: String,
    @JvmField val isUserInitiated: Boolean,
    @JvmField val isBackground: Boolean,
    @JvmField val requiresCurrent: Boolean,
    @JvmField val requiresForecast: Boolean,
    @JvmField val notificationChannel: String?,
) {
    WIDGET_UPDATE("NewWidgetProvider onUpdate()", false, true, true, true, null),
    MAIN("MainActivity onStart()", false, false, true, true, null),
    ACTIVITY("MainActivity", false, false, true, true, null),
    MANUAL("MainActivity Toolbar", true, false, true, true, null),
    SETTINGS_RESOLVED("MainActivity loc settings fixed", true, false, true, true, null),
    PERMISSION_GRANTED("MainActivity loc perm granted", true, false, true, true, null),
    SWIPE_REFRESH("Swipe2Refresh", true, false, true, true, null),
    CUSTOM_LOCATION("custLoc", true, false, true, true, null),
    DEFAULT("General settings changed", false, false, true, true, null),
    PROVIDER_CHANGED("Provider changed", true, false, true, true, null),
    PERIODIC_NOTIFICATION("Notification", false, true, true, true, "main"),
    PERIODIC_NOTIFICATION_PRESYNC("Notification presync", false, true, true, true, "main"),
    PERSISTENT_NOTIFICATION_SETTING_CHANGED("Persistent notification setting changed", false, false, true, true, "persistent"),
    WIDGET_SETTING_CHANGED("Widget setting changed", false, false, true, true, null),
    PERSISTENT_NOTIFICATION("Persistent notification", false, true, true, false, "persistent"),
    HOURLY_ACTIVITY("Hourly activity", false, false, false, true, null),
    AUTO_LOCATION_SETTING("Auto location setting", true, false, true, true, null),
    AUTO("Auto", false, true, true, true, null),
    ;

    /** Number of forecast days the source asks for (0 when it needs no forecast). */
    fun queryMode(): Int = if (requiresForecast) MAX_DAYS else 0

    /**
     * Screen sources get the stored result delivered right away, before the sync work runs;
     * background and notification sources wait for the work.
     */
    val immediate: Boolean get() = !isBackground && notificationChannel == null

    /** Whether the source asks for current conditions. */
    val queryScope: Boolean get() = requiresCurrent

    override fun toString(): String = id

    companion object {
        const val MAX_DAYS = 8

        /** Exact, case-sensitive match of [id]; null, empty and unknown ids give null. */
        @JvmStatic
        fun fromString(id: String?): LocationInfo? =
            if (id.isNullOrEmpty()) null else entries.firstOrNull { it.id == id }
    }
}
