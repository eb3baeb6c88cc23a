package app.callbacks

import android.graphics.Bitmap
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.support.ShareImageHelper
import reporting.ErrorReporter

/**
 * Saves a screenshot for sharing (on a background thread), then opens the share chooser on the
 * activity's main handler.
 */
class ScreenshotShareTask(
    private val shareImage: Bitmap,
    private val activity: BaseActivity
) : Runnable {

    override fun run() {
        // The URI is built on this thread; sharing is then posted to the activity's main handler.
        // A screenshot that could not be saved is not shared.
        val uri = ShareImageHelper.saveBitmapForSharing(ErrorReporter.application(), shareImage)
            ?: return
        activity.mainHandler.post {
            ShareImageHelper.shareWeatherImage(activity, uri)
        }
    }
}
