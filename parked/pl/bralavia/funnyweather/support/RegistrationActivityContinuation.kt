/*
 * Calls performRegistration on the receiving activity with both arguments null.
 */
package pl.bralavia.funnyweather.support

internal suspend fun RegistrationActivity.registrationActivityContinuation() {
    performRegistration(null, null)
}
