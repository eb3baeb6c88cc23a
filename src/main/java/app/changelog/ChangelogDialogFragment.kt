/*
 * Dialog fragment that shows the changelog in a themed list. The parse task is started at
 * construction as a main-dispatcher coroutine in the lifecycle scope. onCreateDialog builds a
 * RecyclerView with a ChangelogAdapter and launches a display task that receives the view, the
 * theme colors and the fragment. job is completed with the Context once the fragment attaches.
 */
package app.changelog

import app.dialog.DialogBuilder
import app.theme.ThemeManager
import app.work.CoroutineLauncher
import app.work.MainDispatcherHolder
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter
import logging.LogLevel

class ChangelogDialogFragment : DialogFragment() {

    val job = CoroutineLauncher.create<Context>()
    internal var adapter: ChangelogAdapter? = null
    val loader = CoroutineLauncher.async(
        scope = lifecycleScope,
        context = MainDispatcherHolder.main,
        block = { ChangelogParseTask(this@ChangelogDialogFragment).run() },
    )

    /** Builds the dialog that shows the changelog list. */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireActivity()
        val colors = ThemeManager.getInstance().getSnapshot(ctx, false)
        val recyclerView = RecyclerView(ctx, null)
        recyclerView.layoutManager = LinearLayoutManager(ctx)
        adapter = ChangelogAdapter(colors)
        recyclerView.adapter = adapter
        CoroutineLauncher.launch(
            scope = lifecycleScope,
            block = { ChangelogDisplayTask(recyclerView, colors, this@ChangelogDialogFragment).run() },
        )
        val builder = DialogBuilder(ctx, colors)
        builder.message(R.string.changelog)
        builder.customView = recyclerView
        builder.neutralTextRes(R.string.ok)
        builder.build()
        builder.show()
        // The dialog is already shown before it is returned, and the !! throws if build left it
        // unset.
        val dialog: AlertDialog = builder.dialog!!
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        job.complete(context)
    }

    override fun onStart() {
        // A RuntimeException from the framework's onStart is reported and swallowed rather than
        // propagated.
        try {
            super.onStart()
        } catch (e: RuntimeException) {
            ErrorReporter.report(LogLevel.FRAMEWORK_ERROR, "ChangelogDialogFragment", "onStart: ", e)
        }
    }

}
