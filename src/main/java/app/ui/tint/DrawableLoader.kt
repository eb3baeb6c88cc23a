package app.ui.tint

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

/** Loads drawables styled by a theme, on every API level. */
object DrawableLoader {

    /** The drawable [id] resolved against [theme]; null when the resource holds none. */
    @JvmStatic
    fun load(resources: Resources, @DrawableRes id: Int, theme: Resources.Theme?): Drawable? =
        ResourcesCompat.getDrawable(resources, id, theme)
}
