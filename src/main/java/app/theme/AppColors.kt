/*
 * Holds one immutable set of theme colors plus a dark flag, and derives further colors from them:
 * a lightened accent, a grey tint of the background, a black-or-white icon color for accent
 * surfaces, and role names that map onto the stored colors. colorOf turns each ColorProperty into
 * an Int, so two sets can be compared property by property, and toString walks the same enum.
 * equals and hashCode use only the fourteen constructor values, since every derived value follows
 * from them.
 */
package app.theme

import android.graphics.Color
import androidx.annotation.ColorInt
import app.util4.AppUtils
import com.google.common.base.MoreObjects

class AppColors internal constructor(
    @JvmField @param:ColorInt val primary: Int,
    @JvmField @field:ColorInt val appBar: Int,
    @JvmField @field:ColorInt val appBarText: Int,
    @JvmField @field:ColorInt val card: Int,
    @JvmField @field:ColorInt val background: Int,
    @JvmField @field:ColorInt val cardText: Int,
    @JvmField @field:ColorInt val drawer: Int,
    @JvmField @field:ColorInt val accent: Int,
    @JvmField @field:ColorInt val drawerText: Int,
    @JvmField @field:ColorInt val recyclerText: Int,
    @JvmField @field:ColorInt val cardTitle: Int,
    @JvmField @field:ColorInt val cardTitleDark: Int,
    @JvmField @field:ColorInt val cardsDark: Int,
    @JvmField val isDark: Boolean,
) {
    /**
     * Passes the factor 1.25 and the accent to AppUtils.lightenColor; the result depends only on
     * accent.
     */
    @ColorInt
    @JvmField
    val accentContrast: Int = AppUtils.lightenColor(1.25f, accent)
    /**
     * Has no initializer and is assigned in the init block below, so it is ready before any
     * property declared after that block is initialized.
     */
    @ColorInt
    @JvmField
    val backgroundTint: Int

    init {
        // Hue of the background without saturation, at half brightness
        val hsv = FloatArray(3)
        Color.colorToHSV(background, hsv)
        hsv[1] = 0f
        // With saturation 0 the hue has no visible effect, so the result is an opaque grey at
        // about half of 255 per channel.
        hsv[2] = .5f
        backgroundTint = Color.HSVToColor(hsv)
    }

    /** Behind the status bar, which continues the app bar. */
    @ColorInt
    @JvmField
    val statusBarColor: Int = appBar
    /** Text and tab labels on the app bar. */
    @ColorInt
    @JvmField
    val onPrimary: Int = appBarText
    /** Icons on accent-coloured surfaces such as the floating action button. */
    @ColorInt
    @JvmField
    val onAccent: Int = if (AppUtils.isDarkColor(accent)) Color.WHITE else Color.BLACK
    /**
     * Same value as drawerBackground.
     */
    @ColorInt
    @JvmField
    val navBackground: Int = drawer
    @ColorInt
    @JvmField
    val navTint: Int = drawerText
    /** Chart labels, drawn straight on the background like the list text. */
    @ColorInt
    @JvmField
    val chartText: Int = recyclerText
    /** The main chart series, drawn on the background like the chart labels. */
    @ColorInt
    @JvmField
    val chartLine: Int = recyclerText
    /**
     * Same value as chartText and chartLine.
     */
    @ColorInt
    @JvmField
    val textColor: Int = recyclerText
    @ColorInt
    @JvmField
    val cardBackground: Int = card
    /** Navigation drawer item icons. */
    @ColorInt
    @JvmField
    val iconColor: Int = drawerText
    /** The toolbar's drawer toggle, drawn over the app bar. */
    @ColorInt
    @JvmField
    val arrowColor: Int = appBarText
    @ColorInt
    @JvmField
    val drawerBackground: Int = drawer
    /** Text of the selected drawer item. */
    @ColorInt
    @JvmField
    val selectedTextColor: Int = accent

    /**
     * Renders as AppColors{isDark: true, primary: {r=.., g=.., b=..}, ...}, with alpha left out of
     * every color.
     */
    override fun toString(): String {
        val joiner = MoreObjects.toStringHelper("AppColors")

        // Add isDark property
        joiner.addValue("isDark: $isDark")

        // Add all other color properties
        for (property in ColorProperty.entries.subList(1, ColorProperty.entries.size)) {
            val key = property.toString().lowercase()
            val color = colorOf(property)

            // A helper with an empty class name prints only its braces, so 0xFF2196F3 becomes
            // {r=33, g=150, b=243}.
            val colorJoiner = MoreObjects.toStringHelper("")
                .addValue("r=${android.graphics.Color.red(color)}")
                .addValue("g=${android.graphics.Color.green(color)}")
                .addValue("b=${android.graphics.Color.blue(color)}")

            joiner.addValue("$key: $colorJoiner")
        }

        return joiner.toString()
    }

    /**
     * The when is used as a value over an enum and has no else branch, so adding an entry to
     * ColorProperty fails compilation until it is mapped here.
     */
    fun colorOf(property: ColorProperty) =
        when (property) {
            // The flag comes back as 1 or 0, so comparing it works the same way as comparing a
            // color.
            ColorProperty.IS_DARK -> if (isDark) 1 else 0
            ColorProperty.APP_BAR -> appBar
            ColorProperty.APP_BAR_TEXT -> appBarText
            ColorProperty.PRIMARY -> primary
            ColorProperty.CARD -> card
            ColorProperty.CARD_TEXT -> cardText
            ColorProperty.ACCENT -> accent
            ColorProperty.BACKGROUND -> background
            ColorProperty.DRAWER -> drawer
            ColorProperty.DRAWER_TXT -> drawerText
            ColorProperty.RECYCLER_TEXT -> recyclerText
            ColorProperty.CARD_TITLE -> cardTitle
            ColorProperty.CARD_TITLE_DARK -> cardTitleDark
            ColorProperty.CARD_DARK -> cardsDark
            // The only derived value in the mapping, so two sets with the same background always
            // match here.
            ColorProperty.BACKGROUND_TINT -> backgroundTint
        }

    /**
     * Derived values are left out because they follow from the fields compared here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppColors) return false

        if (primary != other.primary) return false
        if (appBar != other.appBar) return false
        if (appBarText != other.appBarText) return false
        if (card != other.card) return false
        if (background != other.background) return false
        if (cardText != other.cardText) return false
        if (drawer != other.drawer) return false
        if (accent != other.accent) return false
        if (drawerText != other.drawerText) return false
        if (recyclerText != other.recyclerText) return false
        if (cardTitle != other.cardTitle) return false
        if (cardTitleDark != other.cardTitleDark) return false
        if (cardsDark != other.cardsDark) return false
        if (isDark != other.isDark) return false

        return true
    }

    /**
     * Uses the usual 31 multiplier over the same fields as equals; isDark adds 1231 for true or
     * 1237 for false.
     */
    override fun hashCode(): Int {
        var result = primary
        result = 31 * result + appBar
        result = 31 * result + appBarText
        result = 31 * result + card
        result = 31 * result + background
        result = 31 * result + cardText
        result = 31 * result + drawer
        result = 31 * result + accent
        result = 31 * result + drawerText
        result = 31 * result + recyclerText
        result = 31 * result + cardTitle
        result = 31 * result + cardTitleDark
        result = 31 * result + cardsDark
        result = 31 * result + isDark.hashCode()
        return result
    }
}
