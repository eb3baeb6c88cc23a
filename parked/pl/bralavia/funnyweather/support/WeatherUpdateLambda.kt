package pl.bralavia.funnyweather.support

import android.content.BroadcastReceiver
import pl.bralavia.funnyweather.update.Arguments

class WeatherUpdateLambda(
    val arguments: Arguments,
    val pendingResult: BroadcastReceiver.PendingResult?
) {
    suspend operator fun invoke(scope: T5.l_2) {
        // pendingResult must be non-null when invoked, or a NullPointerException is thrown.
        WeatherUpdaterReceiver.performWeatherUpdate(scope, arguments, pendingResult!!)
    }
}
