/*
 * Builds a shareable image of one weather snapshot passed in the launching intent. initContent
 * reads the ImmutableLFWeather extra, binds the views and makes each of the three checkboxes call
 * updatePreview. updatePreview copies or clears the matching fields on one LibraryCardRenderer,
 * then renders it into the preview image. The share button renders that same renderer with the
 * current theme colors and hands the bitmap to a background ActionRunnable. setColors reads the
 * lateinit views, so it must not run before initContent has assigned them.
 */
package pl.bralavia.funnyweather.support

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import app.dialog.ShareTitleWatcher
import app.licenses.LibraryCardRenderer
import app.theme.AppColors
import app.platform.throwMissingKey
import app.compat.getParcelableExtraCompat
import app.util4.AppUtils.lightenColor
import app.util2.AppUtils
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeather
import pl.bralavia.funnyweather.shared.R

class ShareWeatherActivity : BaseActivity() {

    private val tag = "ShareWeatherActivity"

    /**
     * The screen title is the fixed tag string, not a localized resource.
     */
    override fun getScreenTitle(): String = tag
    override lateinit var toolbar: Toolbar


    private lateinit var scrollView: NestedScrollView
    internal lateinit var previewImageView: ImageView
    private lateinit var editText: EditText
    private lateinit var checkBoxCurrCond: CheckBox
    private lateinit var checkBoxCurrTemp: CheckBox
    private lateinit var checkBoxCurrWind: CheckBox
    private lateinit var shareButton: Button
    /**
     * A single renderer serves both the preview and the shared bitmap, so the shared image
     * reflects whatever updatePreview last wrote into it.
     */
    internal lateinit var shareableFunnyWeather: LibraryCardRenderer

    val hasToolbar = true

    override fun usesEdgeToEdge(): Boolean = false

    /**
     * Assigned once in initContent; updatePreview reads it, so updatePreview cannot run before
     * that assignment.
     */
    private lateinit var lfWeather: ImmutableLFWeather

    override fun initContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_share_weather)

        // If the extra is absent, the same key string is passed to throwMissingKey instead of
        // producing a value.
        val lfw = intent.getParcelableExtraCompat(
            "pl.example.funnyweather.extra.WEATHER_FOR_SHARE", ImmutableLFWeather::class.java)
            ?: throwMissingKey("pl.example.funnyweather.extra.WEATHER_FOR_SHARE")

        this.lfWeather = lfw

        scrollView = findViewById(R.id.scroll_view)
        toolbar = findViewById(R.id.base_toolbar)
        previewImageView = findViewById(R.id.preview_image)
        editText = findViewById(R.id.edittext)
        checkBoxCurrCond = findViewById(R.id.check_box_current_cond)
        checkBoxCurrTemp = findViewById(R.id.check_box_current_temp)
        checkBoxCurrWind = findViewById(R.id.check_box_current_wind)
        shareButton = findViewById(R.id.share_button)
        shareableFunnyWeather = LibraryCardRenderer(this).apply {
            // The card starts with the share hint string as its title.
            title = getTextRes(R.string.share_text_hint)

        }


        // textWatcher is a property initializer, so it is already set during construction even
        // though it is declared further down.
        editText.addTextChangedListener(textWatcher)

        shareButton.setOnClickListener {
            // The click renders the renderer's current state, so sharing matches the last preview.
            startShareForResult(shareableFunnyWeather)
        }

        // Each listener ignores which box changed and rebuilds the whole preview from all three
        // boxes.
        checkBoxCurrCond.setOnCheckedChangeListener { _, _ -> updatePreview() }
        checkBoxCurrTemp.setOnCheckedChangeListener { _, _ -> updatePreview() }
        checkBoxCurrWind.setOnCheckedChangeListener { _, _ -> updatePreview() }

        // An initial render makes the preview match the checkbox states from the layout before any
        // toggle.
        updatePreview()
    }

    override fun setupActionBar(supportActionBar: ActionBar) {
        supportActionBar.setTitle(R.string.share)
        supportActionBar.setDisplayHomeAsUpEnabled(true)
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        val accent = colors.accent
        AppUtils.applyEdgeGlowColor(scrollView, accent)
        AppUtils.applyPrimaryColorDefault(this, accent)

        // The tint is posted to the main handler rather than applied now; if the toolbar has no
        // navigation icon by then, nothing is tinted.
        LApplication.mainHandler.post { toolbar.navigationIcon?.setTint(colors.drawerText) }

        val appbar = colors.appBar
        checkBoxCurrCond.setTextColor(appbar)
        checkBoxCurrTemp.setTextColor(appbar)
        checkBoxCurrWind.setTextColor(appbar)
        shareButton.setTextColor(colors.cardTitle)
        shareButton.setBackgroundColor(colors.recyclerText)


        editText.setTextColor(appbar)

        val isDark = colors.isDark

        // The hint color is the app bar color passed through lightenColor with factor 1.6 on dark
        // themes and 0.7 otherwise.
        editText.setHintTextColor(lightenColor(if (isDark) 1.6f else .7f, appbar))
    }

    /**
     * The watcher is given the activity itself.
     */
    private val textWatcher = ShareTitleWatcher(this)

    /**
     * Renders the card in the background and shares it from there (ActionRunnable actions 11 and
     * 12).
     */
    private fun startShareForResult(renderer: LibraryCardRenderer) {
        // Rendering happens on the calling thread; only the bitmap is handed to the background
        // task.
        val bitmap = renderer.renderToBitmap(themeDelegate.colors)
        // The bitmap goes to ActionRunnable with code 11 under the "ShareWeatherActivity_share"
        // label.
        LocaleHelper.runUrgent("ShareWeatherActivity_share", ActionRunnable(11, this, bitmap))
    }

    /**
     * Each checkbox controls one pair of renderer fields, and an unchecked box sets both to null:
     * condition drives author and iconRes, temperature drives line1 and line2, wind drives line3
     * and line4. With only temperature checked, line1 is tempFunny, line2 is tempFormatted, and
     * the other four fields are null.
     */
    fun updatePreview() {
        val colors = themeDelegate.colors
        val sf = shareableFunnyWeather
        val lfw = this.lfWeather
        if (checkBoxCurrCond.isChecked) {
            sf.author = lfw.condFunny
            sf.iconRes = lfw.icon
        }
        else {
            sf.author = null
            sf.iconRes = null
        }

        if (checkBoxCurrTemp.isChecked) {
            sf.line1 = lfw.tempFunny
            sf.line2 = lfw.tempFormatted
        }
        else {
            sf.line1 = null
            sf.line2 = null
        }

        if (checkBoxCurrWind.isChecked) {
            sf.line3 = lfw.windFunny
            sf.line4 = lfw.windFormatted
        }
        else {
            sf.line3 = null
            sf.line4 = null
        }
        // A new bitmap is rendered on every call.
        previewImageView.setImageBitmap(sf.renderToBitmap(colors))
    }

    companion object {
        /**
         * %3D and %26 are percent-encoded "=" and "&", so utm_source and utm_medium both travel
         * inside the single referrer parameter.
         */
        const val SHARE_URL =
            "https://play.google.com/store/apps/details?id=pl.example.funnyweather.release&referrer=" +
                    "utm_source%3Dfunnyweather_app%26utm_medium%3Dshare_weather"
    }

}
