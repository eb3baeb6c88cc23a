package app.theme

/**
 * The values an [AppColors] holds, for comparing two sets property by property
 * ([AppColors.colorOf]). IS_DARK comes first: a changed dark flag found first means the activity
 * has to be recreated rather than recolored.
 */
enum class ColorProperty {
    IS_DARK,
    PRIMARY,
    APP_BAR,
    APP_BAR_TEXT,
    CARD,
    CARD_TEXT,
    ACCENT,
    BACKGROUND,
    DRAWER,
    DRAWER_TXT,
    RECYCLER_TEXT,
    CARD_TITLE,
    CARD_TITLE_DARK,
    CARD_DARK,
    BACKGROUND_TINT,
}
