/*
 * Calls MainActivity.showGmsLocSettings when invoked and ignores the scope argument.
 */
package pl.bralavia.funnyweather.support

internal class MainActivityStartCoroutine(private val activity: MainActivity) {
    suspend operator fun invoke(scope: Any?) {
        activity.showGmsLocSettings()
    }
}
