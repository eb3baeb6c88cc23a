package app.intro

/** Pages of the intro, in the order they are shown. */
enum class IntroPage {
    WELCOME,
    LEGAL,
    LOCATION,
    NOTIFICATIONS,
    ;

    companion object {
        /** Keeps every page alive, so their state survives paging back and forth. */
        @JvmStatic
        fun offscreenPageLimit(): Int = entries.size - 1
    }
}
