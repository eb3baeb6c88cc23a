/*
 * Fills the changelog list once the fragment's loader finishes, after first tinting the list's
 * overscroll edge with the accent color. If loading fails with an I/O or changelog error, it
 * reports the error and closes the dialog instead.
 */
package app.changelog

import androidx.recyclerview.widget.RecyclerView
import reporting.ErrorReporter
import logging.LogLevel
import app.log.Logger2
import app.theme.AppColors
import app.util2.AppUtils
import pl.bralavia.funnyweather.dialog.changelog.ChangelogException
import java.io.IOException

internal class ChangelogDisplayTask(
    private val recyclerView: RecyclerView,
    private val colors: AppColors,
    private val fragment: ChangelogDialogFragment,
) {
    suspend fun run() {
        // edge effect
        val accent = colors.accent
        AppUtils.setEdgeEffectColor(recyclerView, accent)

        val adapter = fragment.adapter

        try {
            val entries = fragment.loader.await()
            // The adapter must be non-null here, because a null adapter throws outside both catch
            // blocks.
            adapter!!.setItems(entries)
        } catch (e: IOException) {
            ErrorReporter.report(LogLevel.FAIL, "ChangelogDialogFragment", "parse", e)
            // Dismiss only while the fragment is still added and not detached.
            if (fragment.isAdded && !fragment.isDetached) {
                fragment.dismiss()
            }
        } catch (e: ChangelogException) {
            Logger2.reportException(true, e)
            if (fragment.isAdded && !fragment.isDetached) {
                fragment.dismiss()
            }
        }
    }
}
