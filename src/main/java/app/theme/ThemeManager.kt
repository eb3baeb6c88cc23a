package app.theme

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.preference.PreferenceManager
import app.util4.AppUtils
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter

/**
 * The background themes, stored by [preference] under the "background" preference key. Ordinals
 * matter to the settings screen: 0..2 take their background from the theme alone, 3..5 are fixed
 * colours that are also stored as bkg_color_val, 6 and 7 are the custom colours chosen in a picker.
 *
 * A dynamic theme follows the system dark mode (when respect_sys_dark_theme is on); a fixed or
 * custom one is dark when its background colour is.
 */
enum class ThemeManager(
    /** The "background" preference value of this theme. */
    @JvmField val preference: String,
    /** Follows the system dark mode. */
    @JvmField val dynamic: Boolean,
    /** Background resources for light and dark mode; 0 for the custom themes. */
    private val lightBackgroundRes: Int,
    private val darkBackgroundRes: Int,
) {
    DYNAMIC_BLUE("w", true, R.color.colorPrimary_bright_blue, R.color.dark_var),
    DYNAMIC_WHITE_BLACK("wb", true, R.color.white, R.color.black),
    DYNAMIC_GRAY("g", true, R.color.lmaterial_grey_200, R.color.lmaterial_grey_900),
    BLUE("b", false, R.color.colorPrimary_bright_blue, R.color.colorPrimary_bright_blue),
    WHITE("l", false, R.color.white, R.color.white),
    DARK("d", false, R.color.dark_var, R.color.dark_var),
    CUSTOM("c", false, 0, 0),
    CUSTOM_DYNAMIC("cd", true, 0, 0);

    fun isCustom(): Boolean = this == CUSTOM || this == CUSTOM_DYNAMIC

    /** Drops the cached colours and the cached current theme, so both are read again. */
    fun refresh() {
        invalidate()
        current = null
    }

    /** Drops the cached colours; the next snapshot is resolved from the preferences again. */
    fun invalidate() {
        snapshot = null
    }

    /** The theme's own darkness, leaving out the system dark mode. */
    fun isDark(): Boolean = isDark(appContext(), SharedPrefsStore.instance, false)

    /** Whether the theme shows its dark colours right now, the system dark mode included. */
    fun isDarkMode(): Boolean = isDarkMode(appContext())

    fun isDarkMode(context: Context): Boolean =
        isDark(context, SharedPrefsStore.instance, dynamic && followsSystemDark(context))

    private fun isDark(context: Context, store: PreferenceStore, systemDark: Boolean): Boolean = when {
        dynamic -> systemDark
        this == CUSTOM -> AppUtils.isDarkColor(store.getInt(ColorNamer.BACKGROUND, Color.WHITE))
        else -> AppUtils.isDarkColor(context.getColor(lightBackgroundRes))
    }

    /** The background colour for the current mode: a stored one for the custom themes. */
    @ColorInt
    fun resolveColor(context: Context, store: PreferenceStore): Int {
        val dark = isDarkMode(context)
        return when (this) {
            CUSTOM -> store.getInt(ColorNamer.BACKGROUND, Color.WHITE).let { if (it == 0) Color.WHITE else it }
            CUSTOM_DYNAMIC ->
                if (dark) store.getIntOrCompute(ColorNamer.BACKGROUND_DARK) { Color.BLACK }
                else store.getIntOrCompute(ColorNamer.BACKGROUND) { Color.WHITE }
            else -> context.getColor(if (dark) darkBackgroundRes else lightBackgroundRes)
        }
    }

    @ColorInt
    fun resolveColor(store: PreferenceStore): Int = resolveColor(appContext(), store)

    /** The light-mode background colour, whatever the current mode. */
    @ColorInt
    fun resolveDefaultColor(context: Context, store: PreferenceStore): Int = when (this) {
        CUSTOM, CUSTOM_DYNAMIC -> store.getIntOrCompute(ColorNamer.BACKGROUND) { Color.WHITE }
        else -> context.getColor(lightBackgroundRes)
    }

    /** The colour stored for [namer], or the theme's default for it when none is stored. */
    @ColorInt
    fun getColor(namer: ColorNamer, context: Context, store: PreferenceStore): Int =
        store.getIntOrCompute(namer) { defaultColor(namer, context, store) }

    @ColorInt
    private fun defaultColor(namer: ColorNamer, context: Context, store: PreferenceStore): Int {
        val bkg = backgroundFor(namer.dark, context, store)
        val bkgDark = AppUtils.isDarkColor(bkg)
        return when (namer) {
            ColorNamer.BACKGROUND, ColorNamer.BACKGROUND_DARK -> bkg
            // The recycler text colour is the accent the activity themes are chosen by.
            ColorNamer.ACCENT, ColorNamer.RECYCLER_TEXT, ColorNamer.RECYCLER_TEXT_DARK -> context.getColor(R.color.accent)
            ColorNamer.APP_BAR, ColorNamer.APP_BAR_DARK ->
                // Text and icons on the window (the background): dark above the luminance where black reads
                // better than white, else light.
                context.getColor(
                    if (ColorUtils.calculateLuminance(bkg) > 0.179) R.color.text_primary_light_bg
                    else R.color.text_primary_dark_bg
                )
            ColorNamer.APP_BAR_TEXT, ColorNamer.APP_BAR_TEXT_DARK ->
                // The cards' and dialogs' surface, whose text is in the background colour.
                context.getColor(if (bkgDark) R.color.text_primary_dark_bg else R.color.text_primary_light_bg)
            ColorNamer.DRAWER, ColorNamer.DRAWER_DARK ->
                context.getColor(if (bkgDark) R.color.lmaterial_grey_900 else R.color.drawer_background)
            ColorNamer.CARDS, ColorNamer.CARDS_DARK ->
                context.getColor(if (bkgDark) R.color.dark_var else R.color.bright_var)
            else -> {
                // Text colours contrast with the surface they are drawn on.
                val surface = getColor(namer.counterpart!!, context, store)
                context.getColor(
                    if (AppUtils.isDarkColor(surface)) R.color.text_primary_dark_bg
                    else R.color.text_primary_light_bg
                )
            }
        }
    }

    /** The background of the light or dark variant of this theme. */
    @ColorInt
    private fun backgroundFor(dark: Boolean, context: Context, store: PreferenceStore): Int = when (this) {
        CUSTOM -> store.getIntOrCompute(ColorNamer.BACKGROUND) { Color.WHITE }
        CUSTOM_DYNAMIC ->
            if (dark) store.getIntOrCompute(ColorNamer.BACKGROUND_DARK) { Color.BLACK }
            else store.getIntOrCompute(ColorNamer.BACKGROUND) { Color.WHITE }
        else -> context.getColor(if (dark && dynamic) darkBackgroundRes else lightBackgroundRes)
    }

    /**
     * All colours of this theme for the current mode. With [remember] the result is cached until
     * the next refresh/invalidate; a cached result of this theme is returned as is.
     */
    fun getSnapshot(context: Context, remember: Boolean): AppColors {
        snapshot?.let { if (it.first == this) return it.second }
        val colors = resolve(context, SharedPrefsStore.instance)
        if (remember) snapshot = this to colors
        return colors
    }

    private fun resolve(context: Context, store: PreferenceStore): AppColors {
        val dark = isDarkMode(context)
        fun color(namer: ColorNamer) = getColor(namer.forMode(dark), context, store)
        val background = resolveColor(context, store)
        return AppColors(
            primary = background,
            appBar = color(ColorNamer.APP_BAR),
            appBarText = color(ColorNamer.APP_BAR_TEXT),
            card = color(ColorNamer.CARDS),
            background = background,
            cardText = color(ColorNamer.CARD_TEXT),
            drawer = color(ColorNamer.DRAWER),
            accent = getColor(ColorNamer.ACCENT, context, store),
            drawerText = color(ColorNamer.DRAWER_TEXT),
            recyclerText = color(ColorNamer.RECYCLER_TEXT),
            cardTitle = color(ColorNamer.CARD_TITLE),
            cardTitleDark = getColor(ColorNamer.CARD_TITLE_DARK, context, store),
            cardsDark = getColor(ColorNamer.CARDS_DARK, context, store),
            isDark = dark,
        )
    }

    /**
     * Why [color], chosen for [namer], would be hard to read with this theme, or null when it is
     * legible. A custom background of the wrong kind (a dark light-mode background or a bright
     * dark-mode one) is a type mismatch; otherwise the colour must differ enough in luminance from
     * its counterpart (the text on it, or the surface under it).
     */
    fun findIllegibility(context: Context, @ColorInt color: Int, namer: ColorNamer): Illegibility? {
        val colorDark = AppUtils.isDarkColor(color)
        if (this == CUSTOM_DYNAMIC &&
            (namer == ColorNamer.BACKGROUND || namer == ColorNamer.BACKGROUND_DARK) &&
            colorDark != namer.dark
        ) {
            return ColorTypeMismatch(colorDark, namer.forMode(!namer.dark))
        }
        val counterpart = namer.counterpart ?: return null
        val store = SharedPrefsStore.instance
        val other = if (counterpart == ColorNamer.BACKGROUND || counterpart == ColorNamer.BACKGROUND_DARK) {
            backgroundFor(counterpart.dark, context, store)
        } else {
            getColor(counterpart, context, store)
        }
        val l1 = ColorUtils.calculateLuminance(other).toFloat()
        val l2 = ColorUtils.calculateLuminance(color).toFloat()
        return if (Math.abs(l1 - l2) < MIN_LUMINANCE_DIFFERENCE) IlluminanceMismatch(l1, l2, counterpart) else null
    }

    companion object {
        /** Below this luminance difference text is reported as hard to read. */
        private const val MIN_LUMINANCE_DIFFERENCE = 0.2f

        /**
         * The blues the dynamic blue background passes through, from the light day sky to the
         * night; the about screen animates through them.
         */
        @JvmField
        val JPALETTE: List<Int> = listOf(
            0xFFE3F2FD, 0xFFBBDEFB, 0xFF90CAF9, 0xFF64B5F6, 0xFF42A5F5, 0xFF2196F3, 0xFF1E88E5,
            0xFF1976D2, 0xFF1565C0, 0xFF0D47A1, 0xFF1A237E, 0xFF263238,
        ).map { it.toInt() }

        @Volatile
        private var current: ThemeManager? = null

        @Volatile
        private var snapshot: Pair<ThemeManager, AppColors>? = null

        private fun appContext(): Context = ErrorReporter.appContext()

        private fun prefs(context: Context): SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        /** Dark mode follows the system unless respect_sys_dark_theme is switched off. */
        private fun followsSystemDark(context: Context): Boolean =
            prefs(context).getBoolean("respect_sys_dark_theme", true) &&
                (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES

        /** The theme the "background" preference names; cached until [refresh]. */
        @JvmStatic
        fun getCurrent(): ThemeManager =
            current ?: fromValue(
                prefs(appContext()).getString("background", null) ?: getDefaults().preference
            ).also { current = it }

        @JvmStatic
        fun getInstance(): ThemeManager = getCurrent()

        /** The theme for a "background" preference value; an unknown value gives the default. */
        @JvmStatic
        fun fromValue(value: String): ThemeManager = entries.find { it.preference == value } ?: getDefaults()

        @JvmStatic
        fun getDefaults(): ThemeManager = DYNAMIC_BLUE
    }
}
