package app.theme

class PendingColorsApplier(val colorsAware: ColorSetter) {
    var pendingColors: AppColors? = null

    var ready = false

    /**
     * ready is set even when nothing is pending. Stored colors are applied once and then cleared.
     */
    fun flush() {
        ready = true
        val colors = pendingColors ?: return
        colorsAware.setColors(colors)
        pendingColors = null
    }

    /**
     * Keeps [colors] pending until [flush]; once ready they are applied through [apply] at once.
     */
    inline fun applyColors(colors: AppColors, apply: (AppColors) -> Unit) {
        pendingColors = colors
        if (!ready) return
        apply(colors)
        pendingColors = null
    }
}
