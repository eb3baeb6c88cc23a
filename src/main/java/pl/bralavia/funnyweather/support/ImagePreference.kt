/*
 * Shows a preference card whose image depends on the background: the dark variant when the app
 * colours are dark and one is set, otherwise the light variant or no image. Variants come from the
 * two card attributes at inflation, or from setters that take a resource id or a drawable. Each
 * setter calls notifyChanged so the bound view is rebuilt. When either variant is missing, the
 * shown image is tinted with the app bar colour.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.preference.PreferenceViewHolder
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.StyleableIds

/**
 * Preference showing an image, with separate variants for light and dark backgrounds.
 */
@Keep
class ImagePreference @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LPreference(context, attrs, defStyleAttr, defStyleRes) {
    private var lightBackgroundImage: ImageHolder? = null
    private var darkBackgroundImage: ImageHolder? = null
    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)
        layoutResource = R.layout.card_image
        if (attrs != null) {
            // Index 0 of cardAttrs holds the light image and index 1 the dark one. The array is
            // recycled only after both are read.
            val typedArray: TypedArray = context.obtainStyledAttributes(attrs, StyleableIds.cardAttrs, 0, 0)
            if (typedArray.hasValue(0)) {
                setImageLightBackground(typedArray.getResourceId(0, 0))
            }
            if (typedArray.hasValue(1)) {
                setImageDarkBackground(typedArray.getResourceId(1, 0))
            }
            typedArray.recycle()
        }
    }

    override fun bindViewHolder(holder: PreferenceViewHolder) {
        val img = holder.findViewById(R.id.image) as ImageView
        img.contentDescription = summary
        // Local copies let the compiler smart-cast the mutable properties. With no dark variant, a
        // dark theme falls back to the light image.
        val darkBackgroundImage = darkBackgroundImage
        if (appColors.isDark && darkBackgroundImage != null) {
            darkBackgroundImage.loadInto(img)
        } else {
            val lightBackgroundImage = lightBackgroundImage
            if (lightBackgroundImage == null) {
                img.setImageDrawable(null)
            } else {
                lightBackgroundImage.loadInto(img)
            }
        }
        // tint the image when there is no dedicated variant for both backgrounds
        if (this.darkBackgroundImage == null || this.lightBackgroundImage == null) {
            img.setColorFilter(appColors.appBar)
        }
    }

    fun setImageDarkBackground(darkResId: Int) {
        darkBackgroundImage = ResImageHolder(darkResId)
        notifyChanged()
    }

    fun setImageLightBackground(lightResId: Int) {
        lightBackgroundImage = ResImageHolder(lightResId)
        notifyChanged()
    }

    /**
     * A null drawable clears the dark variant, so bindViewHolder then shows the light image even
     * on a dark background.
     */
    fun setImageDarkBackground(image: Drawable?) {
        darkBackgroundImage = image?.let { DrawableImageHolder(it) }
        notifyChanged()
    }

    fun setImageLightBackground(image: Drawable?) {
        lightBackgroundImage = image?.let { DrawableImageHolder(it) }
        notifyChanged()
    }
}
