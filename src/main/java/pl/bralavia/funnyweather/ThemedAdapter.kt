package pl.bralavia.funnyweather

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import app.theme.AppColors
import app.theme.ColorSetter

/**
 * RecyclerView adapter that binds its rows with the current app colors. New colors rebind every
 * row; equal colors are ignored.
 */
abstract class ThemedAdapter(initialColors: AppColors) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ColorSetter {

    private var currentColors: AppColors = initialColors

    val colors: AppColors get() = currentColors

    override fun setColors(colors: AppColors) {
        if (colors == currentColors) return
        currentColors = colors
        applyChanges()
    }

    /** Rebinds every row, so views already on screen take the current colors. */
    @SuppressLint("NotifyDataSetChanged")
    fun applyChanges() {
        notifyDataSetChanged()
    }
}
