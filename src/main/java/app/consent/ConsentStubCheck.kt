/*
 * Always reports false; reading AppGlobals.app does not change the result.
 */
package app.consent

class ConsentStubCheck {
    suspend fun check(): Boolean {
        val app = AppGlobals.app
        return false
    }
}
