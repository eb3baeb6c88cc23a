/*
 * Shows a dialog with a grid of twelve accent colour circles and reacts to a pick by possibly
 * storing it, recreating a SettingsActivity host and closing. onCreateDialog must run first: it
 * loads the default preferences, inflates and paints the circles, builds the DialogBuilder and
 * attaches one shared listener to every circle. The listener writes the preference only when
 * darkAllowed is set and then flips colorsApplied. dismiss() closes the builder's dialog, when
 * built, before the fragment's own dismissal.
 */
package app.dialog

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.compat.ContextServices
import checks.Checks
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.ColorCircleView
import pl.bralavia.funnyweather.support.SettingsActivity

class ColorPickerDialogFragment : DialogFragment()
{
    /**
     * Assigned in onCreateDialog, which is also where the circles get the listener that reads it.
     */
    lateinit var preferences: SharedPreferences
    /**
     * Wrapper whose own dialog property holds the Android Dialog this fragment returns.
     */
    lateinit var dialog: DialogBuilder

    /**
     * Set true only by the colour listener after dismissing; nothing here resets it.
     */
    var colorsApplied = false

    /** Set by the colours screen from the premium status; without it a pick is not saved. */
    var darkAllowed = false

    /**
     * The picked colour becomes the accent (only with darkAllowed). Only a SettingsActivity host
     * is recreated; any other host just sees the dialog dismissed, and colorsApplied is set after
     * dismissal.
     */
    val colorChosenListener = OnColorChosenListener {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // before the host recreation below.
        if (darkAllowed) preferences.edit().putInt("accent_color", it).apply()
        (activity as? SettingsActivity)?.recreate()
        dismiss()
        colorsApplied = true
    }

    override fun dismiss()
    {
        // The dialog is assigned only inside onCreateDialog, so dismiss() can run before it exists; this guard
        // avoids the uninitialized lateinit exception.
        if (::dialog.isInitialized) {
            dialog.dismiss()
        }
        // The fragment's own dismissal follows, whether or not the builder's dialog existed.
        super.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        val context = requireActivity()
        // The default (private) preferences are fetched again each time the dialog is built.
        preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // If no LayoutInflater is returned, Checks.missingService must supply one or not
        // return at all.
        val layoutInflater = ContextServices.getSystemService(context, LayoutInflater::class.java)
            ?: Checks.missingService(context, LayoutInflater::class.java)

        // Inflated with no parent, so the root has no layout params yet; the margin cast further
        // down needs build() to have placed it in a parent supplying MarginLayoutParams.
        val contentView = layoutInflater.inflate(R.layout.accent_color_picker, null)

        val blueColorCircle : ColorCircleView = contentView.findViewById(R.id.blueColorView)
        val grayColorCircle : ColorCircleView = contentView.findViewById(R.id.grayColorView)
        val redColorCircle  : ColorCircleView = contentView.findViewById(R.id.redColorView)
        val pinkColorCircle : ColorCircleView = contentView.findViewById(R.id.pinkColorView)

        val greenDarkColorCircle : ColorCircleView = contentView.findViewById(R.id.greenColorViewDark)
        val teal_700 : ColorCircleView = contentView.findViewById(R.id.teal_700)
        val deep_purple_A100 : ColorCircleView = contentView.findViewById(R.id.deep_purple_A100)
        val dark_blue  : ColorCircleView = contentView.findViewById(R.id.dark_blue)

        val pink_blue  : ColorCircleView = contentView.findViewById(R.id.pink_blue)
        val pink_pink_A700  : ColorCircleView = contentView.findViewById(R.id.pink_pink_A700)
        val pink_gray  : ColorCircleView = contentView.findViewById(R.id.pink_gray)
        val pink_deep_purple_A400  : ColorCircleView = contentView.findViewById(R.id.pink_deep_purple_A400)

        blueColorCircle.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_blue))
        grayColorCircle.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_gray))
        redColorCircle.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_red))
        pinkColorCircle.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_pink))

        greenDarkColorCircle.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_green))
        teal_700.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_teal_700))
        deep_purple_A100.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_deep_purple_A100))
        dark_blue.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_dark_blue))

        pink_blue.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_pink_blue))
        pink_pink_A700.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_pink_pink_A700))
        pink_gray.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_pink_gray))
        pink_deep_purple_A400.setBackgroundColor(ContextServices.getColor(context, R.color.colorPrimary_bright_pink_deep_purple_A400))

        // customView is set before build(), so the built dialog includes the colour grid; apply
        // returns the builder itself.
        dialog = DialogBuilder(context).apply {
            title(R.string.accent_color_pref_title)
            customView = contentView
            positiveTextRes(R.string.ok)
            build()
        }

        // The color grid fills the dialog without margins
        dialog.customView!!.apply {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = 0
            params.topMargin = 0
            params.leftMargin = 0
            params.rightMargin = 0
            // Setting the params back makes the view request a new layout, so the zeroed margins
            // take effect.
            layoutParams = params
        }

        // All twelve circles share one listener, so every pick takes the same save, recreate and
        // dismiss path.
        blueColorCircle.setOnColorChosenListener(colorChosenListener)
        grayColorCircle.setOnColorChosenListener(colorChosenListener)
        redColorCircle.setOnColorChosenListener(colorChosenListener)
        pinkColorCircle.setOnColorChosenListener(colorChosenListener)

        greenDarkColorCircle.setOnColorChosenListener(colorChosenListener)
        teal_700.setOnColorChosenListener(colorChosenListener)
        deep_purple_A100.setOnColorChosenListener(colorChosenListener)
        dark_blue.setOnColorChosenListener(colorChosenListener)

        pink_blue.setOnColorChosenListener(colorChosenListener)
        pink_pink_A700.setOnColorChosenListener(colorChosenListener)
        pink_gray.setOnColorChosenListener(colorChosenListener)
        pink_deep_purple_A400.setOnColorChosenListener(colorChosenListener)

        // create() forces the dialog to build now rather than on first show; both this and the
        // return assert that build() set dialog.
        dialog.dialog!!.create()

        return dialog.dialog!!
    }
}
