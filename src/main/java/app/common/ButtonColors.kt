package app.common

import android.content.res.ColorStateList
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import app.theme.AppColors

/** Paints the button in the accent color with the text color meant for it. */
fun AppCompatButton.applyColors(colors: AppColors) {
    // A background tint keeps the button's own shape, unlike a plain background color.
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(colors.accent))
    setTextColor(colors.onAccent)
}
