/*
 * Performs one of several main-screen menu actions when invoked as a function, chosen by actionId;
 * the result is whatever the chosen branch returns.
 */
package pl.bralavia.funnyweather.support

import android.content.Intent
import app.util2.AppUtils
import app.util2.ToastLength
import pl.bralavia.funnyweather.shared.R

internal class MenuClickListener(private val activity: MainActivity, private val actionId: Int) : (() -> Any?) {

    override fun invoke(): Any? {
        // actionId picks which of the actions below this instance performs
        return when (actionId) {
            // Without current weather a long toast says there is no data; otherwise the conditions
            // go to ShareWeatherActivity as an extra.
            0 -> {
                val cond = activity.weather.currentWeather ?:
                return ToastLength.showToastFromResource(
                    activity,
                    R.string.cond_no_data,
                    ToastLength.LENGTH_LONG
                )
                activity.startActivity(
                    Intent(activity, ShareWeatherActivity::class.java)
                        .putExtra("pl.example.funnyweather.extra.WEATHER_FOR_SHARE", cond)
                )
            }
            1 -> {
                // Shows a toast only when requestPinWidget returns false; on success the branch
                // returns Unit.
                if (!AppUtils.requestPinWidget(activity))
                    ToastLength.showToastFromResource(
                        activity,
                        R.string.something_went_wrong,
                        ToastLength.LENGTH_LONG
                    )
                else Unit
            }
              2 -> {
                // The medium share_link is appended to the encoded referrer, so the shared link
                // carries source funnyweather_app and medium share_link.
                val utmMedium = "share_link"
                val postLink = "https://play.google.com/store/apps/details?id=pl.example.funnyweather.release&" +
                        "referrer=utm_source%3Dfunnyweather_app%26utm_medium%3D".plus(utmMedium)
                // The same link is sent as plain text preceded by a newline and as an HTML anchor,
                // inside a chooser titled with share_app_link.
                activity.startActivity(
                    Intent.createChooser(
                        Intent()
                            .setAction(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_SUBJECT, activity.getTextRes(R.string.invitation_message))
                            .putExtra(Intent.EXTRA_TEXT, "\n".plus(postLink))
                            .putExtra(Intent.EXTRA_HTML_TEXT, "<a href=\"$postLink\"/>")
                        , activity.getTextRes(R.string.share_app_link)
                    )
                )
            }
              3 -> {
                // Delegates entirely to AppUtils with this activity.
                AppUtils.openFacebookPage(activity)
            }
              else -> {
                // Any other actionId, including negative ones, returns the result of
                // activity.openHourlyActivity.
                return activity.openHourlyActivity()
            }
        }
    }

}
