package app.theme

import android.content.Context
import androidx.annotation.StringRes
import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.shared.R

/**
 * The user-settable colours. [key] is the SharedPreferences key the colour is stored under (and
 * the key of its ColorPreference); [dark] marks the dark-mode variant of a colour.
 */
enum class ColorNamer(
    @JvmField val key: String,
    @StringRes private val titleRes: Int,
    @JvmField val dark: Boolean,
    /** True for text colours, which are checked for legibility against their surface. */
    @JvmField val isText: Boolean,
) {
    BACKGROUND("bkg_color_val", R.string.pref_title_background, false, false),
    BACKGROUND_DARK("bkg_dark_color_val", R.string.pref_title_background, true, false),
    ACCENT("accent_color", R.string.accent_color_pref_title, false, false),
    APP_BAR("appbar_color", R.string.pref_title_appbar_color, false, false),
    APP_BAR_TEXT("appbar_txt_color", R.string.pref_title_appbar_txt_color, false, true),
    DRAWER("drawer_color", R.string.pref_title_drawer_color, false, false),
    DRAWER_TEXT("drawer_txt_color", R.string.pref_title_drawer_txt_color, false, true),
    CARDS("cards_color", R.string.pref_title_cards_color, false, false),
    CARD_TITLE("card_title_color", R.string.pref_title_card_title_color, false, true),
    CARD_TEXT("card_text_color", R.string.pref_title_card_text_color, false, true),
    RECYCLER_TEXT("recycler_text_color", R.string.pref_title_recycler_text_color, false, true),
    APP_BAR_DARK("appbar_dark_color", R.string.pref_title_appbar_color, true, false),
    APP_BAR_TEXT_DARK("appbar_txt_dark_color", R.string.pref_title_appbar_txt_color, true, true),
    DRAWER_DARK("drawer_color_dark", R.string.pref_title_drawer_color, true, false),
    DRAWER_TEXT_DARK("drawer_txt_dark_color", R.string.pref_title_drawer_txt_color, true, true),
    CARDS_DARK("cards_dark_color", R.string.pref_title_cards_color, true, false),
    CARD_TITLE_DARK("card_title_dark_color", R.string.pref_title_card_title_color, true, true),
    CARD_TEXT_DARK("card_text_dark_color", R.string.pref_title_card_text_color, true, true),
    RECYCLER_TEXT_DARK("recycler_dark_text_color", R.string.pref_title_recycler_text_color, true, true);

    /** The user-facing name, the title of the colour's preference. */
    fun getName(context: Context): String = getString3(context, titleRes)

    /**
     * The surface a text colour is drawn on, or for a surface the text drawn on it. The list text
     * (recycler text) sits directly on the background.
     */
    val counterpart: ColorNamer?
        get() = when (this) {
            BACKGROUND -> RECYCLER_TEXT
            BACKGROUND_DARK -> RECYCLER_TEXT_DARK
            RECYCLER_TEXT -> BACKGROUND
            RECYCLER_TEXT_DARK -> BACKGROUND_DARK
            APP_BAR -> APP_BAR_TEXT
            APP_BAR_TEXT -> APP_BAR
            APP_BAR_DARK -> APP_BAR_TEXT_DARK
            APP_BAR_TEXT_DARK -> APP_BAR_DARK
            DRAWER -> DRAWER_TEXT
            DRAWER_TEXT -> DRAWER
            DRAWER_DARK -> DRAWER_TEXT_DARK
            DRAWER_TEXT_DARK -> DRAWER_DARK
            CARDS -> CARD_TEXT
            CARD_TEXT, CARD_TITLE -> CARDS
            CARDS_DARK -> CARD_TEXT_DARK
            CARD_TEXT_DARK, CARD_TITLE_DARK -> CARDS_DARK
            ACCENT -> null
        }

    /** The same colour for the given mode (itself when it already is of that mode). */
    fun forMode(darkMode: Boolean): ColorNamer = when {
        dark == darkMode || this == ACCENT -> this
        darkMode -> valueOf("${name}_DARK")
        else -> valueOf(name.removeSuffix("_DARK"))
    }
}
