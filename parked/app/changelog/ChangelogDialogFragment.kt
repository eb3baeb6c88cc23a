package app.changelog

import app.dialog.DialogBuilder
import app.theme.ThemeManager
import app.work.CoroutineLauncher
import app.work.MainDispatcherHolder
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.bralavia.funnyweather.shared.R
import lifecycle.LifecycleScopes
import app.core2.ErrorReporter
import app.errors.LogLevel

class ChangelogDialogFragment : DialogFragment() {

    /**
     * Completed with the attaching context in onAttach, so anything waiting on it gets that
     * context.
     */
    val job = CoroutineLauncher.create<Context>()
    var adapter: ChangelogAdapter? = null
    val loader = CoroutineLauncher.async(
        scope = LifecycleScopes.getScope(this),
        context = MainDispatcherHolder.main,
        block = ChangelogParseTask(this, null),
    )

    /** Builds the dialog that shows the changelog list. */
    override fun m(): Dialog {
        // Throws if the fragment is not attached to an activity.
        val ctx = requireActivity()
        val colors = ThemeManager.get().getSnapshot(ctx, false)
        val recyclerView = RecyclerView(ctx, null)
        recyclerView.layoutManager = LinearLayoutManager(1)
        adapter = ChangelogAdapter(colors)
        recyclerView.adapter = adapter
        // Fills the list asynchronously. The task is tied to this fragment's lifecycle scope and
        // gets the same colors as the adapter.
        CoroutineLauncher.launch(
            scope = LifecycleScopes.getScope(this),
            block = ChangelogDisplayTask(recyclerView, colors, this, null),
        )
        val builder = DialogBuilder(ctx, colors)
        builder.setMessage(R.string.changelog)
        builder.customView = recyclerView
        builder.setNeutralButton(R.string.ok)
        builder.create()
        builder.show()
        // Read only after create and show, which build and display the dialog.
        val dialog: AlertDialog = builder.dialog
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Called after super so the fragment is attached before the context is handed on.
        job.complete(context)
    }

    override fun onStart() {
        // A RuntimeException from the framework's onStart is reported rather than propagated.
        try {
            super.onStart()
        } catch (e: RuntimeException) {
            ErrorReporter.report(LogLevel.FRAMEWORK_ERROR, "ChangelogDialogFragment", "onStart: ", e)
        }
    }

}
