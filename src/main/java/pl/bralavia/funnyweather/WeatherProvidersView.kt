/*
 * Clickable vertical panel that lists the weather providers' display names under a singular or
 * plural title, followed by a fixed humor line. Tapping it opens the about screen with those
 * providers. New lists go through providersStore, which gets this view as its target at the end of
 * init and gets lists from setProviders. Colors pass through a PendingColorsApplier, and setColors
 * applies the app bar color to the three texts only once the applier is ready. The panel stays
 * hidden until a non-empty list is applied.
 */
package pl.bralavia.funnyweather

import app.loading.LateinitAction
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import checks.Checks
import pl.bralavia.funnyweather.support.AboutActivity
import app.theme.AppColors
import app.theme.ColorSetter
import app.theme.PendingColorsApplier
import app.util4.AppUtils
import app.util4.SeparatedList
import app.weather.forecast.WeatherProvider
import java.util.Collections

class WeatherProvidersView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), ColorSetter {

    /**
     * Holds an unmodifiable copy of the last applied list. It is used for the equality short-cut
     * and is sent as the extra on click.
     */
    private var providers: List<WeatherProvider> = emptyList()

    private val colorsHolder = PendingColorsApplier(this)

    // Runs once both the view and the providers list are available
    private val providersStore = LateinitAction<WeatherProvidersView, List<WeatherProvider>> {
        setProvidersImpl(it)
    }

    private lateinit var titleTv: TextView
    private lateinit var providersTv: TextView
    private lateinit var humorView: TextView

    init {
        // The layout is inflated into this view, so it must contain the three text views;
        // otherwise the !! calls fail during construction.
        LayoutInflater.from(context).inflate(R.layout.weather_providers_view, this, true)
        orientation = VERTICAL
        titleTv = findViewById<TextView>(R.id.wp_title)!!
        providersTv = findViewById<TextView>(R.id.wp_providers)!!
        humorView = findViewById<TextView>(R.id.wp_humor)!!

        isFocusable = true
        isClickable = true

        val outValue = TypedValue()
        // The theme's borderless selectable background is resolved here to match the default
        // borderless = true.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
        val backgroundResource = outValue.resourceId
        val drawable = ResourcesCompat.getDrawable(context.resources, backgroundResource, null)
        // Anything other than a Drawable coming back from the loader is passed to
        // Checks.failCast instead of being set as the background.
        background = drawable as? Drawable ?: Checks.failCast(Drawable::class.java, drawable)

        visibility = View.GONE

        // Colors and providers are wired up only after the text views are found, since setColors
        // and setProvidersImpl both write to those views.
        colorsHolder.flush()
        providersStore.invoke(target = this)

        // Sets 16 dp of padding on every side.
        val padding = AppUtils.dpToPx(context, 16)
        setPadding(padding, padding, padding, padding)
    }

    /**
     * Switches between the borderless and the bordered selectable background. Setting the current
     * value does nothing, so the background set in init stays until the flag turns false.
     */
    var borderless = true
        set(value) {
            if (field == value) { return }
            field = value
            var backgroundResource = if (value) {
                val outValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
                outValue.resourceId
            } else {
                val outValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                outValue.resourceId
            }

            val drawable = ResourcesCompat.getDrawable(context.resources, backgroundResource, null)
            background = drawable as? Drawable ?: Checks.failCast(Drawable::class.java, drawable)
        }

    private fun setProvidersImpl(providers: List<WeatherProvider>) {
        // List equality compares elements in order, so an equal list skips all work, including
        // visibility changes.
        if (this.providers == providers)
            return

        // Copied so that later changes to the caller's list do not change the stored one.
        this.providers = Collections.unmodifiableList(ArrayList<WeatherProvider>(providers))

        // An empty list hides the view. One provider gets the single title and two or more get the
        // plural one; for example, three providers show the plural title and three names separated
        // by the localized comma.
        when (providers.size) {
            0 -> {
                visibility = View.GONE
            }
            else -> {
                val titleId = when (providers.size) {
                    1 -> R.string.weather_provider_single_title
                    else -> R.string.weather_providers_multiple_title
                }

                titleTv.text = context.getLocalizedString(titleId)

                // The separator lambda ignores its arguments and always returns the localized
                // comma string.
                val concatenated = SeparatedList { _, _ -> context.getLocalizedString(R.string.comma) }.let { sl ->
                    providers.forEach {
                        val name = it.displayName
                        sl.items.add(name.toString())
                    }
                    sl.toString()
                }
                providersTv.text = concatenated

                humorView.text = context.getLocalizedString(R.string.humor_by_zsuiwal)

                visibility = View.VISIBLE
            }
        }
    }

    override fun performClick(): Boolean {
        super.performClick()
        // A fresh ArrayList copy of the current providers goes in as the highlight extra; before
        // any list is applied, that copy is empty.
        context.startActivity(Intent(context, AboutActivity::class.java).apply {
            putExtra("pl.bralavia.funnyweather.extra.highlight_wproviders", ArrayList<WeatherProvider>(providers))
        })
        // Always consumes the click after the default handling has run.
        return true
    }

    override fun setColors(colors: AppColors) {
        // Colors are stored even when the applier is not ready, but text colors are set only once
        // it is ready.
        colorsHolder.pendingColors = colors
        if (!colorsHolder.ready) { return }

        val colorValue = colors.appBar

        titleTv.setTextColor(colorValue)
        providersTv.setTextColor(colorValue)
        humorView.setTextColor(colorValue)
    }

    fun setProviders(providers: List<WeatherProvider>) {
        providersStore.invoke(value = providers)
    }

    fun setProvidersNullable(providers: List<WeatherProvider>?) {
        // Null is treated as an empty list, which hides the view.
        setProviders(providers ?: emptyList())
    }
}
