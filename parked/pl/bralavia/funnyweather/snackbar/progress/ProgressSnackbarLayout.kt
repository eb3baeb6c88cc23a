/*
 * Custom ConstraintLayout for a snackbar with a title, an action button and a linear progress bar,
 * all bound by id in onFinishInflate. Text and colors set before inflation are kept and applied
 * once the views exist, and setters check isInitialized so they can be called at any time.
 * Progress is clamped to 0..1 and fed into progressBuffer's signal, while a
 * ProgressBufferCollector is launched in viewScope with this layout. applyProgress drives the bar
 * and, at full progress, completes completionDeferred after a short delay.
 */
package pl.bralavia.funnyweather.snackbar.progress

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import app.snackbar.progress.ProgressBufferCollector
import app.snackbar.progress.SnackbarAction
import app.snackbar.progress.TextFormatter
import app.theme.AppColors
import app.theme.ColorSetter
import app.theme.PendingColorsApplier
import app.util.ProgressColors
import app.util4.SmoothScroller
import app.view.viewScope
import app.work.CoroutineLauncher
import app.work.Deferred
import app.work.DeferredJob
import app.work.Delay
import com.google.android.material.progressindicator.LinearProgressIndicator
import pl.bralavia.funnyweather.R

@Keep
class ProgressSnackbarLayout : ConstraintLayout, ColorSetter {
    private lateinit var textView: TextView
    private lateinit var button: Button
    private lateinit var progressBar: LinearProgressIndicator

    private val colorsApplier = PendingColorsApplier(this)
    val progressBuffer = SmoothScroller()
    /**
     * Completed only in applyProgress, 384 ms after a raw progress of at least 1 arrives, so
     * awaiting it waits until the bar has been shown full.
     */
    val completionDeferred: Deferred<Unit> = CoroutineLauncher.newDeferred()

    @Keep
    constructor(context: Context) : super(context)

    @Keep
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @Keep
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var progress: Float = 0f
        set(value) {
            // Clamped first, so 1.3 becomes 1 and -0.2 becomes 0; before the bar is bound the
            // value is only stored and nothing is signalled.
            field = value.coerceIn(0f, 1f)
            if (::progressBar.isInitialized) progressBuffer.signal.updateState(null, field)
        }

    var text: CharSequence? = null
        set(value) {
            // The field is kept so that onFinishInflate can copy a value set before inflation into
            // the view.
            field = value
            if (::textView.isInitialized) textView.text = value
        }

    var action: SnackbarAction?
        set(value) {
            if (!::button.isInitialized) return
            button.text = null
            button.setOnClickListener(null)
        }
        get() = null

    /**
     * The getter always returns null; a non-null formatter's output goes through the text setter,
     * while null leaves text unchanged.
     */
    var textFormatter: TextFormatter?
        get() = null
        set(value) { if (value != null) text = value.format() }

    private var lastFormattedProgress = -1f

    suspend fun applyProgress(rawProgress: Float) {
        // toInt truncates, so 0.537 gives 53 and 0.999 gives 99, and the bar reaches 100 only at
        // 1; progressBar is lateinit, so calling this before onFinishInflate throws.
        val percent = (rawProgress * 100).toInt()
        progressBar.setProgressCompat(percent, true)

        if (rawProgress >= 1f) {
            Delay.delay(DELAY_MILLIS_TO_COMPLETE)
            (completionDeferred as DeferredJob).complete(null)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        textView = findViewById(R.id.textViewTitle)
        button = findViewById(R.id.buttonAction)
        progressBar = findViewById(R.id.progressView)

        textView.text = text
        button.setOnClickListener(null)
        // Flushed only after all three views are bound, since setColors writes to button and
        // progressBar.
        colorsApplier.flush()

        CoroutineLauncher.launch(viewScope, null, ProgressBufferCollector(this, null), 3)
    }

    override fun setColors(colors: AppColors) {
        colorsApplier.pendingColors = colors
        // The colors are recorded before this check, so a call made before the applier is ready is
        // kept pending instead of being dropped.
        if (!colorsApplier.ready) return

        button.setTextColor(colors.recyclerText)

        ProgressColors.applyProgressColors(progressBar, colors)
    }

    companion object {
        private const val DELAY_MILLIS_TO_COMPLETE = 384L
    }
}
