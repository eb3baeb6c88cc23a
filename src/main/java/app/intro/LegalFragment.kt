/*
 * Drives the intro page that asks the user to accept the legal terms. onCreateView binds the views
 * and hands the checkbox to its change listener and to the accept button's click listener.
 * legalChecked mirrors the checkbox and gates both isInteractive and the accepting branch of
 * onDismissed. loadSettings plays the tick animation and onDismissed stops and detaches it, while
 * onReady flags the unticked checkbox and writes the not-accepted preferences.
 */
package app.intro

import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.CheckBox
import androidx.core.content.edit
import app.analytics.logEvent
import app.compat.ContextServices
import app.log.Logger2
import app.theme.AppColors
import inmobi.ads.LegalAcceptClickListener
import app.util2.ToastLength
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.UiCensorship
import pl.bralavia.funnyweather.shared.R

class LegalFragment : IntroFragment() {
    private val pageType = IntroPage.LEGAL
    private lateinit var rootView: View
    private lateinit var titleTv: TextView
    private lateinit var lastDescriptionTv: TextView
    private lateinit var tickImageView: ImageView
    private lateinit var legalCheckbox: CheckBox
    private lateinit var acceptEverythingButton: Button
    private lateinit var prominentDisclosureTextView: TextView

    private lateinit var tickAnim: AnimatedVectorDrawable
    /**
     * Read by isInteractive and onDismissed and refreshed from the checkbox in onResume; being
     * internal, other code in the module can also write it.
     */
    internal var legalChecked = false

    override fun isInteractive(): Boolean {
        return legalChecked
    }

    override val rootFragment: IntroPage get() {
        return pageType
    }

    override fun onPrefsLoaded(censorship: UiCensorship) {
        val c = activity ?: return
        // onCreateView calls this itself once the views are bound, but a call arriving before that
        // finds the lateinit title unset and is skipped rather than throwing.
        if (!::titleTv.isInitialized) return
        titleTv.text = censorship.getCensoredString(c, R.string.intro_legal_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws if the fragment is not attached; the activity must also be a BaseActivity, since
        // its censorship is read at the end of this method.
        val c = activity!!
        rootView = inflater.inflate(R.layout.fragment_legal_layout, container, false)
        // This single drawable instance is attached and started by loadSettings and stopped and
        // reset by onDismissed.
        tickAnim = ContextServices.getDrawable(c, R.drawable.tick_in) as AnimatedVectorDrawable
        titleTv = rootView.findViewById(R.id.legal_title)
        tickImageView = rootView.findViewById(R.id.legal_image)
        lastDescriptionTv = rootView.findViewById(R.id.last_legal_description)
        legalCheckbox = rootView.findViewById(R.id.legal_checkbox)
        with(legalCheckbox) {
            // LinkMovementMethod makes links inside the checkbox label tappable.
            movementMethod = LinkMovementMethod.getInstance()
            setOnCheckedChangeListener(LegalCheckListener(this@LegalFragment))
        }
        acceptEverythingButton = rootView.findViewById(R.id.accept_everything)
        // The click listener is given the checkbox itself, not the fragment.
        acceptEverythingButton.setOnClickListener (LegalAcceptClickListener(legalCheckbox))
        prominentDisclosureTextView = rootView.findViewById(R.id.prominent_disclosure)
        prominentDisclosureTextView.movementMethod = ScrollingMovementMethod()
        onPrefsLoaded((c as BaseActivity).censorship)
        return rootView
    }

    override fun onResume() {
        // Resyncs the flag with what the checkbox actually shows before the base class resumes, so
        // isInteractive matches the visible state.
        legalChecked = legalCheckbox.isChecked
        super.onResume()
    }

    override fun setColors(colors: AppColors) {
        // Colors are always stored as pending first; while the helper is not ready the method
        // stops there and no view is recolored.
        val helper = accessibilityHelper.apply { pendingColors = colors }
        if (!helper.ready) return
        val accent = colors.appBar
        titleTv.setTextColor(accent)
        tickImageView.setColorFilter(accent)
        lastDescriptionTv.setTextColor(accent)
        legalCheckbox.setTextColor(accent)
        acceptEverythingButton.setBackgroundColor(colors.recyclerText)
        acceptEverythingButton.setTextColor(colors.cardTitle)
        prominentDisclosureTextView.setTextColor(accent)
    }

    override fun onDismissed(refresh: Boolean) {
        if (refresh) {
            // Accepting without the tick is reported as a non-fatal exception and returns before
            // any preference is written, which also skips the animation cleanup below.
            if (!legalChecked) {
                Logger2.reportException(false, IllegalStateException("Cannot proceed"))
                return
            }
            // The three flags are written in one edit, with values opposite to those onReady
            // writes.
            prefs.edit {
                putBoolean("legal_stuff_accepted", true)
                putBoolean("legal_disclosure_displayed", true)
                putBoolean("startIntro", false)
            }
            LApplication.instance.setCrashlyticsEnabled(true)
            AnalyticsLogger.logEvent("exit_lfw_policies_accepted", "legal_fragment_action")
        }
        // Stopping and resetting here lets the next loadSettings replay the tick from its first
        // frame.
        tickAnim.apply {
            stop()
            reset()
        }
        tickImageView.setImageDrawable(null)
        setMenuVisibility(false)
    }

    /**
     * Puts an error on the checkbox and focuses it, repeats the same message as a long toast, then
     * stores the not-accepted flags.
     */
    override fun onReady() {
        activity?.apply {
            legalCheckbox.apply {
                error = this@LegalFragment.getString(R.string.legal_checkbox_required)
                requestFocus()
            }
            ToastLength.showToastFromResource(this, R.string.legal_checkbox_required, ToastLength.LENGTH_LONG)
        }

        prefs.edit {
            putBoolean("legal_stuff_accepted", false)
            putBoolean("legal_disclosure_displayed", false)
            putBoolean("startIntro", true)
        }

        AnalyticsLogger.logEvent("exit_attempt_without_either", "legal_fragment_action")
    }

    override fun loadSettings() {
        tickImageView.setImageDrawable(tickAnim)
        // Resetting before starting makes a replay begin from the first frame even if an earlier
        // run was left midway.
        tickAnim.reset()
        tickAnim.start()
    }
}
