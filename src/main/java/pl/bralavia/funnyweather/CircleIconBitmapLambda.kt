/*
 * Builds a bitmap of an accent-colored filled circle with the drawable tinted in drawerText drawn
 * over it. The colors come from CurrentInstanceLambda for the owning manager.
 */
package pl.bralavia.funnyweather

import android.graphics.Canvas
import android.graphics.Paint

import androidx.annotation.DrawableRes
import androidx.core.graphics.createBitmap

import app.theme.AppColors
import app.util4.AppUtils

internal class CircleIconBitmapLambda(
    private val owner: PersistentNotificationManager,
    @DrawableRes private val iconRes: Int
) {
    /**
     * The bitmap takes the drawable's intrinsic size, and the circle radius is half its width. The
     * icon is inset by 8dp on each side; at 2x density a 48px icon fills 16..32. A null color
     * snapshot throws at the !!.
     */
    suspend fun createCircleBitmap(): android.graphics.Bitmap {
        val colors = (CurrentInstanceLambda(owner).invokeSuspend() as AppColors?)!!
        val res = owner.application.resources
        val context = owner.application

        val icon = res.getDrawable(iconRes, context.theme).apply {
            setTint(colors.drawerText)
        }

        val height = icon.intrinsicHeight
        val width = icon.intrinsicWidth
        val bitmap = createBitmap(
            width = width,
            height = height
        )
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = colors.accent
        }

        val canvas = Canvas(bitmap)
        canvas.drawCircle(width / 2f, height / 2f, (width / 2f), paint)

        val margin = AppUtils.dpToPx(context, 8)
        icon.setBounds(
            margin,
            margin,
            width - margin,
            height - margin
        )
        icon.draw(canvas)

        return bitmap
    }
}
