package pl.bralavia.funnyweather.support

/** The notification screen's sound summary (3) and exact-alarms change listener, as NotifPrefsActivity names them. */
typealias PrefCallback = MultiPreferenceListener
