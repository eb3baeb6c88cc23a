/*
 * A TimePicker that can be inflated from XML layouts. When the framework's right-to-left property
 * handling throws an Exception, it is reported as a framework error instead of propagating.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.util.AttributeSet
import android.widget.TimePicker
import androidx.annotation.Keep
import logging.LogLevel
import reporting.ErrorReporter

class LTimePicker @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.timePickerStyle,
    defStyleRes: Int = 0
) : TimePicker(context, attrs, defStyleAttr, defStyleRes)
{
    override fun onRtlPropertiesChanged(i: Int) {
        try {
            super.onRtlPropertiesChanged(i)
        }
        catch (e: Exception) {
            // The picker keeps whatever state the superclass reached before throwing, and nothing
            // is retried.
            ErrorReporter.report2(LogLevel.FRAMEWORK_ERROR, "LTimePicker", "onRtlPropertiesChanged: ", e)
        }
    }
}
