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
}
