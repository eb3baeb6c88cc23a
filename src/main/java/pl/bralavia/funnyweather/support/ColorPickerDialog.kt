/*
 * Edits one RGB colour, held in the red, green and blue fields, through three seek bars and a
 * six-character hex field, and shows it in a preview view. onCreate binds the views and seeds them
 * from those fields. After that, moving a bar goes through onProgressChanged, which rebuilds the
 * preview and the hex text. setColorFromHex goes the other way: it parses typed hex and moves the
 * bars. OK passes the colour to listener.
 */
package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.getString3
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.dialog.HexCodeWatcher
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.shared.R
import app.theme.ThemeManager
import app.util2.AppUtils.setErrorWithColor

class ColorPickerDialog(
    private val activity: Activity,
    initialRed: Int,
    initialGreen: Int,
    initialBlue: Int,
) : Dialog(activity), OnSeekBarChangeListener {
    private var titleView: TextView? = null
    lateinit var colorView: View
    lateinit var hexCode: EditText
    lateinit var alphaSeekBar: SeekBar
        private set
    lateinit var redSeekBar: SeekBar
        private set
    lateinit var greenSeekBar: SeekBar
        private set
    lateinit var blueSeekBar: SeekBar
        private set
    private var title: String? = null

    /**
     * Alpha starts opaque and its bar is hidden, so only setColorFromHex can change it. Color.rgb
     * ignores it, both for the preview and for the OK result.
     */
    private var alpha = 255
    /**
     * A component outside 0..255 falls back to 0, so an initialRed of 300 starts red at 0.
     */
    private var red   = if (initialRed   in 0..255) initialRed   else 0
    private var green = if (initialGreen in 0..255) initialGreen else 0
    private var blue  = if (initialBlue  in 0..255) initialBlue  else 0

    @JvmField var listener: ColorPickListener? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.colorpickerdialog)
        // Dark themes get a modal_blue panel with white text, and light themes get the reverse: l
        // is the panel colour and d the text colour.
        val theme = ThemeManager.getInstance().getSnapshot(context, false)
        var l = ContextCompat.getColor(context, if (theme.isDark) R.color.modal_blue else R.color.white)
        var d = ContextCompat.getColor(context, if (theme.isDark) R.color.white else R.color.modal_blue)

        findViewById<View>(R.id.tlo).setBackgroundColor(l)
        titleView = findViewById(R.id.title)
        titleView!!.text = title
        titleView!!.setTextColor(d)
        colorView = findViewById(R.id.preview_selected_color)
        colorView.setBackgroundColor(Color.rgb(red, green, blue))
        hexCode = findViewById(R.id.hex_code)
        hexCode.setTextColor(d)
        alphaSeekBar = findViewById(R.id.alpha_seek_bar)
        redSeekBar   = findViewById(R.id.red_seek_bar)
        greenSeekBar = findViewById(R.id.green_seek_bar)
        blueSeekBar  = findViewById(R.id.blue_seek_bar)
        // The listeners are attached before the progress is set, so each setProgress below that
        // changes a bar's value already calls onProgressChanged and refreshes the preview and the
        // hex text.
        alphaSeekBar.setOnSeekBarChangeListener(this)
        redSeekBar  .setOnSeekBarChangeListener(this)
        greenSeekBar.setOnSeekBarChangeListener(this)
        blueSeekBar .setOnSeekBarChangeListener(this)
        alphaSeekBar.setProgress(alpha)
        redSeekBar  .setProgress(red)
        greenSeekBar.setProgress(green)
        blueSeekBar .setProgress(blue)
        alphaSeekBar.visibility = View.GONE
        // Typed input is capped at six characters, RRGGBB with no alpha digits.
        hexCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        // For red 255, green 128 and blue 0 the field reads FF8000.
        hexCode.setText(String.format("%02X%02X%02X",
            if (red in 0..255) red else 0,
            if (green in 0..255) green else 0,
            if (blue in 0..255) blue else 0))
        hexCode.setHintTextColor(ContextCompat.getColor(context, R.color.mtrl_textinput_disabled_color))
        hexCode.setOnEditorActionListener(HexCodeActionListener(this))
        hexCode.addTextChangedListener(HexCodeWatcher(this))
        val okBtn = findViewById<Button>(R.id.okBtn)
        // OK hands the opaque colour to the listener, which decides whether to dismiss.
        okBtn.setOnClickListener { listener?.onColorSelected(Color.rgb(red, green, blue)) }
        okBtn.setTextColor(theme.accent)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // A nested call made while this one is still writing the views returns at once, so each
        // change writes the views only once.
        if (updating) return

        this.updating = true
        try {
            val seekBarId = seekBar.id
            // Only the moved bar's component changes; the others keep their last values.
            when (seekBarId) {
                R.id.alpha_seek_bar -> alpha = progress
                R.id.red_seek_bar   -> red = progress
                R.id.green_seek_bar -> green = progress
                R.id.blue_seek_bar  -> blue = progress
            }

            val color = Color.rgb(red, green, blue)
            colorView.setBackgroundColor(color)
            hexCode.setText(String.format("%02X%02X%02X",
                if (red in 0..255) red else 0,
                if (green in 0..255) green else 0,
                if (blue in 0..255) blue else 0))
            // Text rebuilt from the components is always six valid hex digits, so any earlier
            // parse error is cleared.
            hexCode.setError(null)
        } finally {
            updating = false
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch (seekBar: SeekBar) {}

    /**
     * titleView stays null until onCreate, so the title is also kept in the field, and onCreate
     * applies it from there.
     */
    override fun setTitle(title: CharSequence?) {
        this.title = title?.toString() ?: this.title
        this.titleView?.text = title
    }

    /**
     * The text must be six or eight hex digits without '#'. Color.parseColor throws
     * IllegalArgumentException for anything else, such as FF80 or GG8000, and the field then shows
     * the error text. FF8000 gives alpha 255, red 255, green 128 and blue 0. This needs onCreate
     * to have run, because it writes the lateinit views.
     */
    fun setColorFromHex(hexCode: String) {
        try {
            val color = Color.parseColor("#$hexCode")
            alpha = Color.alpha(color)
            red   = Color.red(color)
            green = Color.green(color)
            blue  = Color.blue(color)
            colorView.setBackgroundColor(color)
            // Each bar whose value changes calls onProgressChanged, which rewrites the hex field
            // from the new components.
            alphaSeekBar.progress = alpha
            redSeekBar  .progress = red
            greenSeekBar.progress = green
            blueSeekBar .progress = blue
        } catch (e: IllegalArgumentException) {
            setErrorWithColor(this.hexCode, getString3(activity, R.string.materialcolorpicker__errHex))
        }
    }

    /**
     * Only onProgressChanged sets and clears this, and it clears it in a finally block so an
     * exception cannot leave it stuck at true.
     */
    private var updating = false
}
