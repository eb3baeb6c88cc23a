package app.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

/** An image view that shows and starts an animated drawable. */
class AnimatedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    @DrawableRes
    private var currentRes = 0

    /**
     * Shows drawable [res] and starts it when it is animatable. Asking again for the drawable
     * already shown leaves its running animation alone.
     */
    fun startDrawableAnimation(@DrawableRes res: Int) {
        if (res != currentRes || drawable == null) {
            setImageResource(res)
            currentRes = res
        }
        val d = drawable
        if (d is Animatable && !d.isRunning) d.start()
    }
}
