/*
 * Passes a dialog cancel event on to the builder's cancelListener runnable, which is read each
 * time cancel fires.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {public final DialogBuilder dialog;public DialogCancelListener(DialogBuilder dialog) {this.dialog = dialog;}@Override public final void onCancel(DialogInterface dialogInterface) {dialog.cancelListener.run();}
}
