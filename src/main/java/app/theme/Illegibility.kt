package app.theme

import android.content.Context

/**
 * Why a chosen colour would be hard to read; the colour settings show [message] in a warning
 * dialog.
 */
abstract class Illegibility {

    /** The warning text. */
    abstract fun message(context: Context): String

    /** True when the user may still apply the colour whatever the IGNORE_ILLEGIBILITY setting. */
    open fun allowsApplyAnyway(): Boolean = false
}
