/*
 * Takes an image loaded by Picasso and shows it as the icon of an InMobiTemplateView, unless
 * released has been set; placeholders are ignored.
 */
package inmobi.ads

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import app.log.Logger2
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import pl.bralavia.funnyweather.ads.inmobi.nativeads.InMobiTemplateView

class InMobiBitmapTarget(private val templateView: InMobiTemplateView): Target {

    // Once set, further callbacks are ignored.
    var released = false

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        if (!released) {
            templateView.run {
                iconView.setImageBitmap(bitmap)
                iconView.visibility = View.VISIBLE
            }
        }
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        // A failed load leaves the icon as it was and is only logged, and only in debug builds.
        if (!released && Logger2.isDebugBuild) {
            Logger2.warn("InMobiTemplateView", "onBitmapFailed: ", e)
        }
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
}
