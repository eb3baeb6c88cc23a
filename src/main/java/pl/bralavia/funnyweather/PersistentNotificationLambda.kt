/*
 * Builds and posts the ongoing weather notification from LFWeather data. The stored notification
 * type picks a WeatherIconSet, which sets the title value, the funny text and whether the small
 * icon is the weather drawable or rendered temperature text. The weather drawable also feeds the
 * circular large icon, and the result of AppUtils.postNotificationSafely is returned.
 */
package pl.bralavia.funnyweather

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import app.callbacks.PersistentNotificationPoster
import kotlinx.coroutines.CoroutineScope
import app.log.Logger2
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.lfweather.LFWeather
import reporting.ErrorReporter
import app.prefs.StringPreference
import settings.WeatherIconSet
import logging.LogLevel
import app.util2.AppUtils

class PersistentNotificationLambda(
    private val notifier: PersistentNotificationManager,
    private val weather: LFWeather,
) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        val builder =
            NotificationCompat.Builder(
                this.notifier.application,
                "persistent",
            )
        val setting = notifier.preferences.getString(
            StringPreference.PERSISTENT_NOTIF_TYPE.key,
            StringPreference.PERSISTENT_NOTIF_TYPE.defaultValue
        )
        // An unknown or missing key keeps the fallback set
        var setting2: WeatherIconSet = WeatherIconSet.fallback
        if (setting != null) {
            // Each entry's key is compared with the stored string, and a matching entry replaces
            // the fallback; for example, a value equal to WIND_ICON.key selects the wind layout.
            WeatherIconSet.entries.forEach({
                if (setting == (it).key) {
                    setting2 = (it)
                    return@forEach
                }
            })
        }
        var smallIconRes = weather.icon
        // Zero means LFWeather has no drawable: the case is reported as a BUG and the pre drawable
        // is used instead, which also feeds the large icon below.
        if (smallIconRes == 0) {
            ErrorReporter.report(LogLevel.BUG, "PersistentNotification", "updateNotifImpl: no icon")
            smallIconRes = R.drawable.pre
        }
        val condSummary: String
        val condFunny: String
        // The temperature-text and weather-icon layouts put the temperature in the title; only the
        // wind layout uses the wind value.
        when (setting2) {
            WeatherIconSet.TEMPERATURE_TEXT -> {
                condFunny=  weather.tempFunny
                condSummary = WidgetRenderUtils.formatSummary(weather.tempFormatted, weather.city, weather.timestampRaw)
                // The rendered temperature text serves as the small icon
                val textBitmap = WidgetRenderUtils.renderTextBitmap(weather.tempFormattedNoSpace, this.notifier.application)
                builder.setSmallIcon(IconCompat.createWithBitmap(textBitmap))
            }
            WeatherIconSet.WEATHER_ICON -> {
                condFunny=  weather.condFunny
                condSummary = WidgetRenderUtils.formatSummary(weather.tempFormatted, weather.city, weather.timestampRaw)
                builder.setSmallIcon(smallIconRes)
            }
            WeatherIconSet.WIND_ICON -> {
                condFunny=  weather.windFunny
                condSummary = WidgetRenderUtils.formatSummary(weather.windFormatted, weather.city, weather.timestampRaw)
                builder.setSmallIcon(smallIconRes)
            }
            else -> {
                // Any other entry is reported through Logger2.reportException and then shown like
                // WEATHER_ICON.
                Logger2.reportException(false, UnreachableStatementError(setting2))
                condFunny=  weather.condFunny
                condSummary = WidgetRenderUtils.formatSummary(weather.tempFormatted, weather.city, weather.timestampRaw)
                builder.setSmallIcon(smallIconRes)
            }
        }
        // Ongoing notifications cannot be swiped away, and public visibility shows the full
        // content on the lock screen.
        builder.setOngoing(true)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        val bm: Bitmap = CircleIconBitmapLambda(this.notifier, smallIconRes).createCircleBitmap()
        builder.setContentTitle(condSummary)
        builder.setContentText(condFunny)
        // When the notification is expanded, the big text style shows the whole funny text, which
        // the content text alone would cut to one line.
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(condFunny))
        // Tapping the notification opens MainActivity with ACTION_MAIN.
        builder.setContentIntent(PendingIntent.getActivity(this.notifier.application, 7470796, Intent(this.notifier.application, MainActivity::class.java).setAction(Intent.ACTION_MAIN).addFlags(268435456).addFlags(67108864), 201326592))
        builder.setLargeIcon(bm)
        val notif = builder.build()
        Logger2.info("PersistentNotification", "updating")
        // Notification 77 is cancelled before the new one is posted with 21 and a
        // PersistentNotificationPoster.
        this.notifier.notificationManager.cancel(77)
        return AppUtils.postNotificationSafely(notif, 21, PersistentNotificationPoster(this.notifier, notif))
    }
}
