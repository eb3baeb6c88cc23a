/*
 * Handles the menu items of the phrases screen, where id picks the action. Id 0 builds a filter
 * dialog docked at the top of the screen. It recolours the status bar and the dialog's child views
 * from the theme colours, wires the close, apply and cancel buttons, and tints the scroll glow. It
 * then registers the dialog as primary in the activity's DialogQueue and logs an analytics event.
 * Any other id switches to the peer IdeasActivity, closing the current screen if that screen was
 * opened from the peer.
 */
package pl.bralavia.funnyweather.support

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.os.Build
import app.platform.isAndroid10OrLater
import app.dialog.DialogBuilder
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.R
import reporting.ErrorReporter
import app.core.DialogQueue
import analytics.AnalyticsEvents
import app.util2.AppUtils
import app.util4.SpinnerTintTask
import app.util4.ViewTreeIterator

class PhrasesMenuItemClickListener(
    private val activity: PhrasesActivity,
    private val id: Int
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val b = activity
        when (id) {
            0 -> {
                // Dialog for filtering the shown phrases
                val builder = DialogBuilder(b)
                builder.customView = LayoutInflater.from(b).inflate(R.layout.dialog_select_filters_phrases, null)
                builder.build()
                builder.ensureBuilt()

                val dialog: AlertDialog = builder.dialog!!
                val t = b.themeDelegate
                val col = t.colors
                val bgCol = col.statusBarColor
                // The activity status bar takes the dialog colour while it is open; the dismiss
                // listener below restores the theme colour.
                b.window.setStatusBarColor(bgCol)
                val dialogWindow: Window? = dialog.getWindow()
                if (dialogWindow != null) {
                    dialogWindow.setGravity(Gravity.TOP)
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, giving a
                    // full-width dialog as tall as its content.
                    dialogWindow.setLayout(-1, -2)
                    dialogWindow.setAttributes(dialogWindow.getAttributes())
                    dialogWindow.setBackgroundDrawable(ColorDrawable(bgCol))
                }

                val v = builder.customView
                val vg = v as ViewGroup
                // A transparent root lets the window's ColorDrawable background show through.
                vg.setBackgroundColor(0)

                // Walk the children of the dialog view, descending into nested groups
                var index = 0
                var nested: ViewTreeIterator? = null
                // Walks top-level children by index, and after each ViewGroup it drains a
                // ViewTreeIterator over that group before moving to the next index. For children
                // [TextView, LinearLayout], it visits the TextView, then the LinearLayout itself,
                // then the views its iterator yields.
                while (true) {
                    val current = nested
                    val hasNext: Boolean
                    if (current != null && current.hasNext()) {
                        hasNext = true
                    } else {
                        hasNext = index < vg.childCount
                        // Clearing the exhausted iterator makes the next pass read
                        // vg.getChildAt(index) instead.
                        nested = null
                    }
                    if (!hasNext) {
                        break
                    }

                    val child: View
                    val iterator = nested
                    if (iterator != null) {
                        child = iterator.next()
                    } else {
                        child = vg.getChildAt(index)
                        index++
                        if (child is ViewGroup) {
                            nested = ViewTreeIterator(child)
                        }
                    }

                    if (child is TextView) {
                        child.setTextColor(col.textColor)
                    } else if (child is Spinner) {
                        val fgColor2: Int = col.textColor
                        // Tinting is posted to the spinner's message queue rather than run at
                        // once.
                        child.post(SpinnerTintTask(bgCol, fgColor2, child))
                    }
                }

                // The status bar took the dialog colour above; it gets the screen's colour back.
                dialog.setOnDismissListener { b.window.setStatusBarColor(b.themeDelegate.colors.statusBarColor) }

                run {
                    val imgCloseButton = dialog.findViewById<ImageView>(R.id.id_icon_phrases_filt)
                    imgCloseButton.setOnClickListener { dialog.dismiss() }

                    val buttonPositive = dialog.findViewById<Button>(R.id.id_positive_button_phrases_filtering)
                    buttonPositive.setTextColor(col.recyclerText)
                    // Applies the filter the spinners wrote into filteringMode.
                    buttonPositive.setOnClickListener(FilterClickListener(b, dialog, 1))

                    val buttonNegative = dialog.findViewById<Button>(R.id.id_negative_button_phrases_filtering)
                    buttonNegative.setTextColor(col.recyclerText)
                    buttonNegative.setOnClickListener { dialog.dismiss() }

                    imgCloseButton.setColorFilter(col.recyclerText)
                }

                // Called after the buttons are wired, but before the dialog is shown.
                b.setupFilterDialog(dialog)

                val scrollInFilters: ScrollView = dialog.findViewById(R.id.scrollView2)

                // Tint the edge glow of the scroll view unless it already has the default color
                val glowColor = col.accent
                // Skipped when the accent equals the app_OLIVE colour; API 29 and later use the
                // public setter, and earlier versions use the reflective helper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && glowColor != ErrorReporter.appContext().getColor(R.color.app_OLIVE)) {
                    if (isAndroid10OrLater())
                        scrollInFilters.setEdgeEffectColor(glowColor)
                    else
                        AppUtils.setEdgeGlowColorReflective(glowColor, scrollInFilters)
                }

                dialog.show()

                val ms = b.dialogQueue
                // The previous dialog is dismissed only after this one is shown, and this dialog
                // then becomes the queue's only entry.
                DialogQueue.dismissDialog(ms)
                ms.primary = (dialog)
                ms.secondary = (null)

                // Log analytics
                AnalyticsEvents.log(AnalyticsLogger.instance, "Phrases Filtering", "opened")
                // Returning true marks the click as handled.
                return true
            }

            else -> {
                // Go back to the peer activity if started from it, otherwise open it
                if (b.intent.getBooleanExtra("pl.bralavia.funnyweather.extra.started_from_peer", false)) {
                    // Finishing returns to the peer activity that is still on the back stack.
                    b.finish()
                } else {
                    val i = Intent(b, IdeasActivity::class.java)
                    // Marks the opened IdeasActivity as started from this screen, using the same
                    // extra key this branch reads.
                    i.putExtra("pl.bralavia.funnyweather.extra.started_from_peer", true)
                    b.startActivity(i)
                }
                return true
            }
        }
    }
}
