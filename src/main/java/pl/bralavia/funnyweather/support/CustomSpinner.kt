/*
 * A spinner that tints the edge effect of its dropdown list with edgeGlowColor each time a click
 * opens it. It reaches the private popup through a reflected field that is looked up once and
 * skipped on Android 12 and later. Failures are logged, never thrown, and the click result is
 * returned unchanged.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.util.AttributeSet
import android.widget.ListPopupWindow
import android.widget.Spinner

import androidx.appcompat.widget.AppCompatSpinner

import reporting.ErrorReporter
import app.log.Logger2
import app.platform.isAndroid10OrLater
import app.platform.isAndroid12OrLater
import reflection.Reflect
import app.util2.AppUtils

import java.lang.reflect.Field

import pl.bralavia.funnyweather.b.LException

class CustomSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {

    companion object {
        /**
         * Resolved once per process; null on Android 12 or later, which turns off tinting.
         */
        val popupField: Field? = if (isAndroid12OrLater()) null else Reflect.findField(Spinner::class.java, "mPopup")
    }

    /**
     * 0 means no tint.
     */
    var edgeGlowColor = 0

    override fun performClick(): Boolean {
        // The popup is shown by the super call, so isShowing is checked only afterwards.
        val click = super.performClick()

        val color = edgeGlowColor
        if (color != 0 && popupField != null) {
            try {
                val popup = popupField.get(this) as ListPopupWindow
                if (popup.isShowing) {
                    val listView = popup.listView ?: error("Required value was null.")
                    if (!isAndroid12OrLater() &&
                        color != ErrorReporter.appContext().getColor(2131099727)) {
                        // The public edge-effect setter exists from Android 10; older versions use
                        // the reflective helper.
                        if (isAndroid10OrLater())
                            listView.setEdgeEffectColor(color)
                        else
                            AppUtils.setEdgeGlowColorReflective(color, listView)
                    }
                }
            } catch (e: Exception) {
                // Covers a wrong popup type or a missing list view as well as reflection errors.
                val message = "setColorImpl: "
                val exception = LException(Logger2.formatMessage("CustomSpinner", message), e, false)
                Logger2.logException(false, exception)
            }
        }
        return click
    }
}
