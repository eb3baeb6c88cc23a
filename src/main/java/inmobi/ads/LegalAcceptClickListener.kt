package inmobi.ads

import android.view.View
import android.widget.CheckBox
import app.analytics.logEvent
import pl.bralavia.funnyweather.AnalyticsLogger

/** The "accept everything" button of the legal intro page: ticks [checkbox]. */
class LegalAcceptClickListener(private val checkbox: CheckBox) : View.OnClickListener {

    override fun onClick(v: View?) {
        AnalyticsLogger.logEvent("exit_lfw_policies_accepted_butt", "legal_fragment_action")
        // The checkbox is only ever set to checked here, never cleared.
        checkbox.isChecked = true
    }
}
