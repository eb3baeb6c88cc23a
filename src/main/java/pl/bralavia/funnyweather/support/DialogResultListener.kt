/*
 * Kind 1 only logs a declined premium promo and leaves the dialog open; kind 0 and every other
 * kind just dismiss it.
 */
package pl.bralavia.funnyweather.support

import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import pl.bralavia.funnyweather.AnalyticsLogger

class DialogResultListener(private val kind: Int) : OnDialogButtonListener {


    override fun onButtonClick(dialog: DialogBuilder, i: Int) {
        when (kind) {
            0 -> {
                dialog.dismiss()
            }

            1 -> {
                AnalyticsLogger.instance.logPremiumPromo("declined")
            }
            else -> dialog.dismiss()
        }
    }
}
