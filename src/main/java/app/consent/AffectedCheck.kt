package app.consent

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import reporting.ErrorReporter

/** Whether this install is affected by the issue the notice tells of (see AffectedNoticeLambda). */
object AffectedCheck {
    /** Answered once, by the same check that makes the CONSENT message due. */
    val status: Deferred<Boolean> by lazy {
        ErrorReporter.app().appScope.async { ConsentStubCheck().check() }
    }
}
