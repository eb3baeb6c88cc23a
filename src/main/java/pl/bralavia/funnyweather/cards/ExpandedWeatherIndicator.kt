/*
 * Vertical row that shows an icon, a title and a value for the detail rows of expandable weather
 * cards. Its properties may be set before the child views are found: each setter stores the value
 * and touches the view only once that lateinit view is initialized. onFinishInflate then looks up
 * the views and pushes every stored value at once. The init block reads the title, icon and line
 * counts from XML attributes and sets the value to the n/a string. The icon holds either a
 * resource id or a Drawable, and setting one clears the other.
 */
package pl.bralavia.funnyweather.cards

import pl.bralavia.funnyweather.getString3
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewDebug
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.StyleableIds
import pl.bralavia.funnyweather.shared.R as SharedR
import app.theme.AppColors
import app.theme.ColorSetter

class ExpandedWeatherIndicator @Keep @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleRes: Int = 0, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), ColorSetter {

    lateinit var iconView: ImageView
        private set
    lateinit var titleView: TextView
        private set
    lateinit var valueView: TextView
        private set

    var title: CharSequence? = null
        set(value) {
            field = value
            if (::titleView.isInitialized) titleView.text = value
        }

    /**
     * The default of 2 is also the fallback when the XML attribute is absent.
     */
    var titleLines: Int = 2
        set(value) {
            field = value
            if (::titleView.isInitialized) titleView.setLines(value)
        }

    @Suppress("MemberVisibilityCanBePrivate")
    var value: CharSequence? = null
        set(value) {
            field = value
            if (::valueView.isInitialized) valueView.text = value
        }

    @Suppress("MemberVisibilityCanBePrivate")
    var valueLines: Int = 2
        set(value) {
            field = value
            if (::valueView.isInitialized) valueView.setLines(value)
        }

    // Only one of the icon sources is set at a time
    private var iconResValue: Int? = null
    private var iconDrawableValue: Drawable? = null

    @get:DrawableRes
    @get:ViewDebug.ExportedProperty
    @set:ViewDebug.ExportedProperty
    var icon: Int?
        get() = iconResValue
        set(@DrawableRes value) {
            iconResValue = value
            iconDrawableValue = null
            if (::iconView.isInitialized) refreshIcon()
        }

    @get:ViewDebug.ExportedProperty
    @set:ViewDebug.ExportedProperty
    var iconDrawable: Drawable?
        get() = iconDrawableValue
        set(value) {
            iconDrawableValue = value
            iconResValue = null
            if (::iconView.isInitialized) refreshIcon()
        }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.item_expanded_weather, this, true)
        attrs?.apply {
            // This runs only when attributes are given, so an indicator built in code keeps its
            // defaults: no title, no icon, no value and two lines each.
            val a = context.obtainStyledAttributes(attrs, StyleableIds.preferenceAttrs, defStyleAttr, defStyleRes)

            title = a.getString(
                R.styleable.preferenceAttrs_title
            )

            val iconRes = a.getResourceId(
                R.styleable.preferenceAttrs_icon, 0
            )
            // getResourceId returns 0 when the attribute is missing. That becomes null, so
            // refreshIcon falls through to the drawable instead.
            icon = if (iconRes != 0) iconRes else null

            // An indicator inflated from XML starts with n/a as its value until a card sets real
            // data.
            setValue(SharedR.string.n_a)
            titleLines = a.getInt(
                R.styleable.preferenceAttrs_titleLines, titleLines
            )
            valueLines = a.getInt(
                R.styleable.preferenceAttrs_valueLines, valueLines
            )
            a.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        titleView = findViewById<TextView>(R.id.widget_indicatorTV)
        iconView = findViewById<ImageView>(R.id.widget_indicatorIV)
        valueView = findViewById<TextView>(R.id.widget_indicatorBody)

        // This pushes values that were stored while the views were unbound. Without it, anything
        // set in init would never appear.
        titleView.text = title
        titleView.setLines(titleLines)
        valueView.text = value
        valueView.setLines(valueLines)

        refreshIcon()
    }

    override fun setColors(colors: AppColors) {
        val iconTextColor = colors.background
        titleView.setTextColor(iconTextColor)
        iconView.setColorFilter(iconTextColor)
        valueView.setTextColor(iconTextColor)
    }

    fun refreshIcon() {
        // A resource id wins. Otherwise the drawable is shown, and a null drawable clears the
        // image. The elvis return is there because icon is read again through its getter.
        if (icon != null) iconView.setImageResource(icon ?: return)
        else iconView.setImageDrawable(iconDrawable)
    }

    @Suppress("unused")
    fun setTitle(@StringRes titleRes: Int) {
        title = getString3(context, titleRes)
    }

    fun setValue(@StringRes valueRes: Int) {
        value = getString3(context, valueRes)
    }
}
