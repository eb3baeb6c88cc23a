package pl.bralavia.funnyweather.support

import android.graphics.drawable.Drawable
import android.widget.ImageView

/** Image source backed by a drawable that is already loaded (the drawable variant of [ResImageHolder]). */
class DrawableImageHolder(private val drawable: Drawable) : ImageHolder {
    override fun loadInto(image: ImageView) {
        image.setImageDrawable(drawable)
    }
}
