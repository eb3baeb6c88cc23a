package app.consent

/** The screen that waits for the consent form (MainActivity) before showing ads or messages. */
interface ConsentHost {
    /** True while a required consent form is loading or shown. */
    var consentPending: Boolean

    /** Called once the consent form was dismissed. */
    fun onConsentFinished()
}
