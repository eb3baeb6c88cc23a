/*
 * Holds update arguments and a broadcast PendingResult so a coroutine can run performWeatherUpdate
 * later; invoking it while pendingResult is null throws NullPointerException.
 */
package pl.bralavia.funnyweather.support

import android.content.BroadcastReceiver
import kotlinx.coroutines.CoroutineScope
import pl.bralavia.funnyweather.update.Arguments

class WeatherUpdateLambda(
    val arguments: Arguments,
    val pendingResult: BroadcastReceiver.PendingResult?
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        WeatherUpdaterReceiver.helper.performWeatherUpdate(scope, arguments, pendingResult!!)
    }
}
