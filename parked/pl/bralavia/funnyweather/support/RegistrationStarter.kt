/*
 * Runs the activity's startRegistration from a suspending run function.
 */
package pl.bralavia.funnyweather.support

class RegistrationStarter(val activity: RegistrationActivity) {
    suspend fun run() {
        activity.startRegistration()
    }
}
