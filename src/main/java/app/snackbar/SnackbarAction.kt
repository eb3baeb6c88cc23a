package app.snackbar

import android.content.Context
import androidx.annotation.StringRes

/** The button of a snackbar: its label and what a click does. */
interface SnackbarAction {
    @get:StringRes
    val labelRes: Int

    fun onClick(context: Context)
}
