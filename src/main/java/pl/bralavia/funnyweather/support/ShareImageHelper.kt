package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.getString3
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import app.background.FileNameFilter
import app.log.Logger2
import pl.bralavia.funnyweather.Analytics
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.shared.R
import app.util2.ToastLength
import java.io.File
import java.io.IOException

object ShareImageHelper {
    /**
     * Opens an app chooser for sharing the image at the given [uri].
     */
    @JvmStatic
    fun shareWeatherImage(activity: Activity, uri: Uri) {
        // Log analytics
        Analytics.logger.logEvent(null, "share")

        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI without access
        // to app files.
        activity.startActivity(Intent.createChooser(
            Intent()
            .setAction(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .setType("image/jpeg")
            .putExtra(Intent.EXTRA_SUBJECT, getString3(activity, R.string.invitation_message))
            .putExtra(Intent.EXTRA_TEXT, "\n" + ShareWeatherActivity.SHARE_URL)
            .putExtra(Intent.EXTRA_HTML_TEXT, "<a href=" + "\"" + ShareWeatherActivity.SHARE_URL + "\"/>")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
            getString3(activity, R.string.share)))
    }

    /**
     * Saves [bitmap] as a JPEG file in the app's files directory, removing images saved before.
     *
     * @return the content Uri of the saved image, or `null` if it could not be saved
     */
    @JvmStatic
    fun saveBitmapForSharing(ctx: Context, bitmap: Bitmap): Uri? {
        var uri: Uri? = null

        val cp = ctx.filesDir

        // Remove images saved earlier
        cp.listFiles(FileNameFilter(7))?.forEach { it.delete() }

        // Create a file to save the image
        val file = File(cp, "weather-" + System.currentTimeMillis() + ".jpg")
        file.delete()

        try {
            file.outputStream().use {
                // 90 is the JPEG quality on a 0 to 100 scale.
                val success: Boolean = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                if (!success) {
                    // A failed compress is turned into an IOException, so the catch below shows a
                    // toast and the method returns null.
                    throw IOException("Unable to compress bitmap " + bitmap.width + "x" + bitmap.height + " " + bitmap.config)
                } else {
                    // Flush the stream
                    it.flush()
                }
                // Get a URI for the file
                uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
            }
        } catch (e: Exception) {
            // Only IOException and IllegalArgumentException are handled, and any other exception
            // propagates to the caller.
            if (e is IOException || e is IllegalArgumentException) {
                Logger2.logThrowable(true, e)
                ToastLength.show(ctx, R.string.sharing_weather_failed, ToastLength.LENGTH_LONG)
            } else
                throw e
        }
        return uri
    }
}
