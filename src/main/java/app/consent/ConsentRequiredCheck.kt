/*
 * Suspends until the update holder's result arrives and reports true only when it carries update
 * info.
 */
package app.consent

import pl.bralavia.funnyweather.UpdateInfoResult

class ConsentRequiredCheck(private val eligibility: EligibilityCheckArgs) {
    suspend fun check(): Boolean {
        val updateMan = eligibility.updateMan
        val updateInfo = updateMan.result.await().updateInfo
        return updateInfo != null
    }
}
