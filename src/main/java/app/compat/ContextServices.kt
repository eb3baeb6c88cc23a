/*
 * Wraps ContextCompat lookups of colours, drawables, system services and permission state as
 * static calls that pass their arguments straight through.
 */
package app.compat

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Context lookups that work the same on every API level (backed by ContextCompat). */
object ContextServices {

    /**
     * Answers a packed ARGB int, not a resource id.
     */
    @JvmStatic
    @ColorInt
    fun getColor(context: Context, @ColorRes resId: Int): Int = ContextCompat.getColor(context, resId)

    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    /**
     * Null when the platform has no service for serviceClass.
     */
    @JvmStatic
    fun <T : Any> getSystemService(context: Context, serviceClass: Class<T>): T? =
        ContextCompat.getSystemService(context, serviceClass)

    /**
     * Answers PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app.
     */
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        ContextCompat.checkSelfPermission(context, permission)
}
