/*
 * Passes a dialog dismiss event on to the builder's dismissListener runnable, which is read each
 * time dismiss fires.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {public final DialogBuilder dialog;public DialogDismissListener(DialogBuilder dialog) {this.dialog = dialog;}@Override public final void onDismiss(DialogInterface dialogInterface) {dialog.dismissListener.run();}
}
