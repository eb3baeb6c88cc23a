/*
 * Base for dialog preferences that reads the dialog icon and message from styled attributes during
 * init. Each value is read from a primary index, with a second index used as the fallback.
 * Subclasses such as LListPreference then use these values when they build their dialog.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import app.util2.AppUtils
import pl.bralavia.funnyweather.StyleableIds

/**
 * Base class for preferences that show a dialog.
 */
abstract class LDialogPreference(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : LPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Filled by init and used by LListPreference as the dialog icon.
     */
    var dialogIcon: Drawable? = null
    /**
     * LListPreference shows this text on the negative button.
     */
    var dialogMessage: String? = null

    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)
        val ta = context.obtainStyledAttributes(
            attrs, StyleableIds.toolbarAttrs, defStyleAttr, defStyleRes
        )
        if ((ta.getString(9) ?: ta.getString(0)) == null) {
            title
        }
        AppUtils.getStringOrFallback(ta, 8, 1)
        // Index 6 is preferred over index 2, and the icon stays null when neither is set.
        dialogIcon = ta.getDrawable(6) ?: ta.getDrawable(2)
        AppUtils.getStringOrFallback(ta, 11, 3)
        // Index 10 is preferred over index 4, and the message is null if both are missing.
        dialogMessage = ta.getString(10) ?: ta.getString(4)
        ta.getResourceId(7, ta.getResourceId(5, 0))
        // The TypedArray must not be read after recycle, so this call comes after the last read.
        ta.recycle()
    }
}
