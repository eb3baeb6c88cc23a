/*
 * Shows a non-cancelable wait dialog whose message depends on a waiting level, and closes it by
 * itself after a delay. show builds a new DialogBuilder each time and posts a dismiss task on a
 * main-looper handler. dismiss clears every pending handler message, drops the dialog and resets
 * the level to 0. The cancel button runs the callback.
 */
package app.dialog

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.core.ToStringBuilder
import app.log.Logger2
import app.util4.AppUtils2
import com.google.android.material.progressindicator.BaseProgressIndicator
import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.shared.R

class WaitDialog @JvmOverloads
constructor( val activity: Activity,
             val autoDismiss: Boolean = false,
             val callback: VoidAction)
{
    private val indeterminate: Boolean = true
    // Uses the main looper so that the delayed dismiss runs on the UI thread.
    private val handler = Handler(Looper.getMainLooper())

    private var dialog: DialogBuilder? = null
    internal var currentWaitingLevel = 0

    // Kept as one instance so that removeCallbacks can cancel an earlier post of it.
    private val dismissTask = Runnable { dismiss() }

    private fun getWaitingLevelText(level: Int): String {
        // Levels 0 to 5 map to string resources, and the level 5 text depends on indeterminate;
        // any other level throws IndexOutOfBoundsException.
        return when (level) {
            0 -> getString3(activity, R.string.waiting_level_0)
            1 -> getString3(activity, R.string.waiting_level_1)
            2 -> getString3(activity, R.string.waiting_level_2)
            3 -> getString3(activity, R.string.waiting_level_3)
            4 -> getString3(activity, R.string.waiting_level_4)
            5 -> getString3(activity, if (indeterminate)
                    R.string.waiting_level_5_indeterminate
                else
                    R.string.waiting_level_5_determinate
            )
            else -> throw IndexOutOfBoundsException("Invalid index: $level")
        }
    }

    var tag: String? = null
    // False both before show and after dismiss, because dialog is null in those states.
    val isDisplaying: Boolean get() = dialog?.dialog?.isShowing ?: false

    fun show() {
        // A second show while the dialog is visible is reported without throwing and then ignored.
        if (isDisplaying) {
            Logger2.reportException(false, IllegalStateException("Dialog already shown"))
            return
        }
        val dialog = DialogBuilder(activity).apply {
            progress = ButtonState(indeterminate, 1000)
            // A titleRes of 0 falls back to the default wait title.
            title(this@WaitDialog.titleRes.takeIf { it != 0 } ?: R.string.wait)
            autoDismiss = this@WaitDialog.autoDismiss
            cancelable = false

            message = getWaitingLevelText(currentWaitingLevel)
            negativeTextRes(R.string.cancel)
            negativeCallback = OnDialogButtonListener { _, _ ->
                callback.execute2()
            }
            build()
        }.also { this.dialog = it }

        dialog.show()

        if (!indeterminate) {
            dialog.ensureBuilt()
            val progress = dialog.progress ?: throw IllegalStateException("Not in progress mode")
            if (progress.enabled) {
                throw IllegalStateException("The progress is indeterminate!")
            }

            val progressToWork = dialog.contentView!!
                .contentView as BaseProgressIndicator<*>
            progressToWork.setProgressCompat(0, true)
        }
        // Removes any earlier pending dismiss before posting, so only one is ever queued; the
        // first delay is DELAY_STEPS[0] = 2048 * 4 = 8192 ms.
        handler.removeCallbacks(dismissTask)
        handler.postDelayed(dismissTask, DELAY_STEPS[0])
    }

    // Read on each show; 0 selects the default title.
    var titleRes: Int = 0

    override fun toString(): String {
        val builder = ToStringBuilder("FunnyProgressDialog", 26)

        tag?.let { builder.add(it, "tag") }

        val progressStr = if (indeterminate)
            "indeterminate"
        else
            AppUtils2.formatFixed(2, 0.0)

        builder.add(progressStr, "progress")
        builder.add(isDisplaying, "isDisplaying")
        builder.add(currentWaitingLevel, "currentWaitingLevel")
        builder.add(autoDismiss, "autoDismiss")
        builder.add(activity, "activity")

        return builder.toString()
    }

    fun dismiss() {
        if (!isDisplaying) return

        // Clears every callback and message on the handler, including the pending dismiss task.
        handler.removeCallbacksAndMessages(null)
        // An IllegalArgumentException from dismissing is ignored, so the state below is still
        // reset.
        try {
            dialog?.dismiss()
        } catch (e: IllegalArgumentException) {
        }
        dialog = null
        // Resetting the level means the next show starts with the level 0 text.
        currentWaitingLevel = 0
    }

    companion object {
        // Delay in ms for each waiting level
        @JvmField
        val DELAY_STEPS = 2048L.let {
            // The values in ms are 8192, 16384, 21504, 16384, 14336 and 10240; this class reads
            // only index 0.
            longArrayOf(
                it * 4,
                it * 8,
                it * 21 / 2,
                it * 8,
                it * 7,
                it * 5,
        ) }
    }

}
