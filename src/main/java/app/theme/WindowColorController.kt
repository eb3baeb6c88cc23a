/*
 * Ties an activity's window and fragments to the current theme colors. It takes a snapshot when
 * constructed and registers a ThemeLifecycleObserver that reloads the colors on resume.
 * applyColors paints the window background with the primary color and passes the colors to the
 * activity and to each attached fragment that is a ColorSetter. The activity must implement
 * ColorSetter, because applyColors casts it.
 */
package app.theme

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.fragment.app.FragmentActivity
import kotlin.LazyThreadSafetyMode
import pl.bralavia.funnyweather.BaseActivity
import reporting.ErrorReporter

class WindowColorController(activity: BaseActivity) {
    val activity: FragmentActivity = activity

    var ignoreChange = false
    var animate = false
    val enabled = true

    @JvmField
    var current = app.theme.ThemeManager.getCurrent()
    /**
     * The first snapshot comes from the app context; onResume replaces it with one taken from the
     * activity.
     */
    @JvmField
    var colors = current.getSnapshot(ErrorReporter.appContext(), false)

    lateinit var prefs: SharedPreferences

    /**
     * A single drawable is kept so the animator can change its color in place; NONE means its
     * first creation is not synchronized.
     */
    private val background by lazy(LazyThreadSafetyMode.NONE) { ColorDrawable(Color.TRANSPARENT) }

    val prefsListener = AppearancePrefsListener(this, 0)

    init {
        activity.lifecycle.addObserver(ThemeLifecycleObserver(this, 0))
    }

    fun applyColors() {
        val colors = colors

        val bkgColor = colors.primary
        activity.window.setBackgroundDrawable(background)
        // The drawable starts transparent, so the first call changes it unless primary is also
        // transparent.
        if (background.color != bkgColor) {
            if (animate) {
                // The ARGB evaluator blends each color channel over 512 ms instead of
                // interpolating the packed Int.
                ObjectAnimator.ofObject(background, "color", ARGB_EVALUATOR, bkgColor)
                    .setDuration(512L).start()
            } else background.color = bkgColor
        }

        (activity as app.theme.ColorSetter).setColors(colors)
        // Covers only fragments in this activity's fragment manager, not their child fragments.
        activity.supportFragmentManager.fragments.forEach {
            if (it is app.theme.ColorSetter) it.setColors(colors)
        }
    }

    companion object {
        /**
         * One shared evaluator is enough, since it keeps no state between calls.
         */
        val ARGB_EVALUATOR = ArgbEvaluator()
    }
}
