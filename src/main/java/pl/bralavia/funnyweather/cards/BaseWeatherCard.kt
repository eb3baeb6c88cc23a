/*
 * Weather card view that inflates the given layout into itself as it is constructed.
 * onFinishInflate then applies a ripple foreground, a raised state animator, the corner radius and
 * the elevation, and calls the subclass hook bindViews. After that, a card with no weather yet
 * gets setWeatherData(null) so its placeholder content is drawn. The height comes from
 * nominalHeightDp converted to pixels, and currentHeightPx is written to the layout params on
 * every attach.
 */
package pl.bralavia.funnyweather.cards

import android.animation.AnimatorInflater
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.Px
import com.google.android.material.card.MaterialCardView
import checks.Checks
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.lfweather.LFWeather
import app.theme.AppColors
import app.theme.ColorSetter
import app.ui.tint.DrawableLoader
import app.util4.AppUtils

abstract class BaseWeatherCard(
    context: Context,
    attrs: AttributeSet?,
    @LayoutRes layoutRes: Int,
    defStyleAttr: Int
) : MaterialCardView(context, attrs, defStyleAttr), ColorSetter {

    init {
        // Ten inflate musi dziać się, NIM wymagane będą nam widoki
        LayoutInflater.from(context).inflate(layoutRes, this, true)
    }

    /**
     * Holds the last data passed to setWeatherData. Null means there is no data, and
     * onFinishInflate checks this to decide whether to draw placeholders.
     */
    var weather: LFWeather? = null
    /**
     * This class never assigns iconImageView or titleTextView, so a subclass has to set both
     * before setColors or setWeatherData touches them.
     */
    lateinit var iconImageView: ImageView
        protected set
    lateinit var titleTextView: TextView
        protected set

    /**
     * Runs once from onFinishInflate, after the inflate in init, so findViewById can already find
     * the layout's children here.
     */
    abstract fun bindViews()

    abstract val nominalHeightDp: Int
    @get:Px
    val nominalHeightPx: Int
        get() = AppUtils.dpToPx(context, nominalHeightDp)

    @get:Px
    open val currentHeightPx: Int
        get() = nominalHeightPx

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Applied on every attach, so a height from currentHeightPx (for example an expanded
        // one) is restored after re-attaching.
        layoutParams.height = currentHeightPx

        requestLayout()
    }

    final override fun onFinishInflate() {
        super.onFinishInflate()

        isClickable = true
        isFocusable = true
        clipToPadding = false

        val typedValue = TypedValue()
        // The theme attribute is resolved only to a resource id, which is then loaded against the
        // same theme so the theme applies to the drawable.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        val selectableBgResId = typedValue.resourceId

        val selectableBg = DrawableLoader.load(resources, selectableBgResId, context.theme)
        // The resolved theme background must load as a Drawable; anything else goes to
        // Checks.fail.
        foreground = selectableBg as? Drawable ?: Checks.fail(Drawable::class.java, selectableBg)
        stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.mtrl_raised_animator)
        radius = resources.getDimension(R.dimen.card_radius)
        cardElevation = resources.getDimension(R.dimen.card_elevation)
        bindViews()

        if (weather == null)
            setWeatherData(null)
    }

    override fun setColors(colors: AppColors) {
        setCardBackgroundColor(colors.appBarText)
        titleTextView.setTextColor(colors.card)
        iconImageView.setColorFilter(colors.background)
    }

    @CallSuper
    open fun setWeatherData(weather: LFWeather?) {
        this.weather = weather
    }
}
