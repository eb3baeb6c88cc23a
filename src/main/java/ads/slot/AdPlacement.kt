package ads.slot

/** Where in the app a native ad is shown; each network maps a placement to its own unit id. */
sealed interface AdPlacement

/** Ads on the main (current weather) screen. */
enum class MainPlacement : AdPlacement {
    STARTUP,
    NOTIFICATIONS,
    WIDGETS,
    HOURLY,
    PULL_DOWN,
}

/** Ads between the cards of a feed. */
enum class FeedPlacement : AdPlacement {
    STANDARD,
    ALERTS_AND_PHENOMENON,
    NEWS,
}

/** Ads in the forecast lists and details. */
enum class ForecastPlacement : AdPlacement {
    DAILY,
    HOURLY,
    PHENOMENON,
}
