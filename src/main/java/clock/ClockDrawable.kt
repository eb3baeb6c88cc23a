/*
 * Draws an analog clock face whose hands follow shownMinutes, a minute count on a 720-minute
 * (12-hour) dial, rather than hours and minutes directly. setTime either jumps there or runs a
 * one-shot animator forward to it. start runs a repeating spinner that sweeps whole dial turns,
 * and stop cancels it. Both animators write shownMinutes and invalidate, so setTime stops the
 * spinner first and start cancels the animator, leaving one driver at a time. draw turns
 * shownMinutes into hand angles on every frame.
 */
package clock

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * An analog clock face (a circle with hour and minute hands) showing [hours]:[minutes]. [setTime] can turn the hands
 * to the new time over [animationDuration]; [start] spins them until [stop] (a clock "waiting for data").
 */
class ClockDrawable(context: Context) : Drawable(), Animatable {
    private val density = context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    var hours: Int = 0
    var minutes: Int = 0
    var handsColor: Int = 0xFFFFFFFF.toInt()
    /** Hand length as a fraction of the default (hour hand half, minute hand 3/4 of the radius). */
    var handsScale: Float = 1f
    /** Stroke widths in dp. */
    var hourStrokeWidth: Int = 3
    var minuteStrokeWidth: Int = 3
    var animationDuration: Long = 500L
    var interpolator: Interpolator = LinearInterpolator()

    /** Minutes since 0:00 shown by the hands (fractional while animating). */
    private var shownMinutes = 0f
    private var animator: ValueAnimator? = null
    private var spinner: ValueAnimator? = null
    private var drawableAlpha = 255

    /** Sets the time (12-hour dial: [hour] 0..11); with [animated] the hands turn forward to it. */
    fun setTime(hour: Int, minute: Int, animated: Boolean) {
        stop()
        hours = hour
        minutes = minute
        // Minutes past twelve on the dial: hour 13 at minute 5 gives 1*60+5 = 65.
        val target = (hour % 12) * 60f + minute
        animator?.cancel()
        if (!animated) {
            shownMinutes = target
            invalidateSelf()
            return
        }
        // shownMinutes can be past 720 after animating, so it is folded back. A target behind it
        // is moved one dial turn ahead so the hands only turn forward: from 660 (11:00) to 60
        // (1:00) runs 660→780.
        val from = shownMinutes % 720f
        val to = if (target >= from) target else target + 720f
        animator = ValueAnimator.ofFloat(from, to).apply {
            duration = animationDuration
            interpolator = this@ClockDrawable.interpolator
            addUpdateListener {
                shownMinutes = it.animatedValue as Float
                invalidateSelf()
            }
            start()
        }
    }

    override fun start() {
        if (isRunning) return
        animator?.cancel()
        val from = shownMinutes
        // One cycle is a full hour-hand turn. Since from+720 shows the same face as from, each
        // repeat restarts without a jump.
        spinner = ValueAnimator.ofFloat(from, from + 720f).apply {
            duration = animationDuration * 8
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                shownMinutes = it.animatedValue as Float
                invalidateSelf()
            }
            start()
        }
    }

    override fun stop() {
        spinner?.cancel()
        spinner = null
    }

    /**
     * Only the spinner counts here; a running setTime animation does not.
     */
    override fun isRunning(): Boolean = spinner?.isRunning == true

    override fun draw(canvas: Canvas) {
        val b = bounds
        val cx = b.exactCenterX()
        val cy = b.exactCenterY()
        // The radius is cut by the hour stroke width so the circle's stroke stays inside the
        // bounds.
        val radius = min(b.width(), b.height()) / 2f - hourStrokeWidth * density
        paint.color = handsColor
        // Scales the color's own alpha by the drawable alpha, e.g. 255 and 128 give 128.
        paint.alpha = Color.alpha(handsColor) * drawableAlpha / 255
        paint.strokeWidth = hourStrokeWidth * density
        canvas.drawCircle(cx, cy, radius, paint)
        // The minute hand turns 6° per minute and the hour hand 0.5°. The -90° puts zero at twelve
        // o'clock, and because canvas y grows downward, 90 minutes (1:30) points the minute hand
        // straight down.
        val minuteAngle = Math.toRadians((shownMinutes % 60f) * 6.0 - 90.0)
        val hourAngle = Math.toRadians((shownMinutes % 720f) / 2.0 - 90.0)
        val hourLength = radius * 0.5f * handsScale
        canvas.drawLine(cx, cy, cx + (cos(hourAngle) * hourLength).toFloat(), cy + (sin(hourAngle) * hourLength).toFloat(), paint)
        paint.strokeWidth = minuteStrokeWidth * density
        val minuteLength = radius * 0.75f * handsScale
        canvas.drawLine(cx, cy, cx + (cos(minuteAngle) * minuteLength).toFloat(), cy + (sin(minuteAngle) * minuteLength).toFloat(), paint)
    }

    override fun setAlpha(alpha: Int) {
        drawableAlpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
