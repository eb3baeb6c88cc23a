package app.core

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.dialog.DialogBuilder as DialogHolder
import app.dialog.PhraseEditorDialog
import app.dialog.WaitDialog
import app.log.Logger2

/**
 * Tracks the one dialog an activity (or fragment) shows: [primary] is the open dialog, [secondary]
 * a dialog waiting until its activity is started.
 */
class DialogQueue {
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null

    companion object {
        @JvmStatic
        fun dismissDialog(handler: DialogQueue) {
            // The target is cleared before dismissal, so the handler is left cleared even if the
            // dismissal throws.
            handler.secondary = null
            // Dismissing a dialog whose window is already detached throws
            // IllegalArgumentException, which is ignored. An unknown target type is reported
            // instead of thrown.
            try {
                val target = handler.primary
                if (target != null) {
                    if (target is Dialog) {
                        if (target.isShowing()) {
                            target.dismiss()
                        }
                    } else if (target is DialogFragment) {
                        // Allowing state loss: dismissal may come after onSaveInstanceState.
                        target.dismissAllowingStateLoss()
                    } else if (target is PhraseEditorDialog) {
                        val holder = target.dialog
                        if (holder != null) {
                            val dialog = holder.dialog
                            if (dialog != null && dialog.isShowing) {
                                holder.dismiss()
                            }
                        }
                    } else if (target is WaitDialog) {
                        target.dismiss()
                    } else {
                        Logger2.reportException(false, IllegalStateException("Unsupported dialog: $target"))
                    }
                }
            } catch (illegalArgumentException: IllegalArgumentException) {
            }
        }

        @JvmStatic
        fun setDialogTarget(handler: DialogQueue, dialog: PhraseEditorDialog) {
            handler.javaClass
            // The previous target is dismissed before being replaced, so the handler tracks at
            // most one open dialog.
            dismissDialog(handler)
            handler.primary = dialog
            handler.secondary = null
        }

        @JvmStatic
        fun setAlertTarget(handler: DialogQueue, dialog: WaitDialog) {
            handler.javaClass
            dismissDialog(handler)
            handler.primary = dialog
            handler.secondary = null
        }

        @JvmStatic
        fun setDialogFromFragment(handler: DialogQueue, holder: DialogHolder) {
            handler.javaClass
            dismissDialog(handler)
            holder.show()
            holder.ensureBuilt()
            val alertDialog = holder.dialog
            handler.primary = alertDialog
            handler.secondary = null
        }

        /** Registers a dialog fragment about to be shown, dismissing the previous dialog. */
        @JvmStatic
        fun setDialogFragment(handler: DialogQueue, dialog: DialogFragment) {
            dismissDialog(handler)
            handler.primary = dialog
            handler.secondary = null
        }

        /**
         * Keeps one pending dialog in secondary. The dialog is shown at once while its activity is
         * at least started; otherwise it replaces the pending one until flush.
         */
        @JvmStatic
        fun enqueue(handler: DialogQueue, holder: DialogHolder) {
            if (lifecycleState(holder.context)?.isAtLeast(Lifecycle.State.STARTED) != false) {
                setDialogFromFragment(handler, holder)
            } else {
                handler.secondary = holder
            }
        }

        /**
         * Shows the pending dialog once its activity is started; a destroyed activity's pending
         * dialog is dropped instead.
         */
        @JvmStatic
        fun flush(handler: DialogQueue) {
            val pending = handler.secondary as DialogHolder? ?: return
            val state = lifecycleState(pending.context)
            if (state == null || state.isAtLeast(Lifecycle.State.STARTED)) {
                setDialogFromFragment(handler, pending)
            } else if (state == Lifecycle.State.DESTROYED) {
                handler.secondary = null
            }
        }

        /** Null when the context has no lifecycle, which is then treated as able to show. */
        private fun lifecycleState(context: Context): Lifecycle.State? =
            (context as? LifecycleOwner)?.lifecycle?.currentState
    }
}
