/*
 * Click handler for the dialog buttons, chosen by a type code: 0 is positive, 1 is negative and
 * any other value is neutral. Each path calls the builder's matching callback if one is set, then
 * dismisses when auto-dismiss is on. The positive path first reports the current list choice.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {public final int type;public final DialogBuilder dialog;public DialogButtonClickListener(DialogBuilder dialog, int type) {this.type = type;this.dialog = dialog;}@Override public final void onClick(View view) {switch (type) {default:DialogBuilder d = dialog;
	OnDialogButtonListener listener;
	listener = d.getNeutralCallback();
	if (listener != null) {
		listener.onButtonClick(d, DialogInterface.BUTTON_NEUTRAL);
	}
	;
	// The callback runs before dismiss, so the listener still acts on a dialog that is showing.
	if (d.getAutoDismiss()) {d.dismiss();
		return;
	}
	return;case 1:DialogBuilder d2 = dialog;
	OnDialogButtonListener listener2;
	listener2 = d2.getNegativeCallback();
	if (listener2 != null) {
		listener2.onButtonClick(d2, DialogInterface.BUTTON_NEGATIVE);
	}
	;
	if (d2.getAutoDismiss()) {d2.dismiss();
		return;}return;case 0:DialogBuilder d3 = dialog;
	;
	// A single-choice selection reports selectedIndex, a multi-choice selection reports a copy of
	// its checked flags, and any other selection reports nothing.
	ChoiceListState selection = d3.getSelection();
	if (selection instanceof ChoiceItems) {
		// The casts require ChoiceItems to carry a PreselectedIndexSpec and MultiChoiceSelection a
		// MultiChoiceSpec.
		OnSingleChoiceListener listener3 = ((PreselectedIndexSpec) ((ChoiceItems) selection).getConfig()).getListener();
		if (listener3 != null) {
			listener3.onSingleChoice(d3, ((ChoiceItems) selection).selectedIndex);
		}
	} else if (selection instanceof MultiChoiceSelection) {
		MultiChoiceSelection mSel = (MultiChoiceSelection) selection;
		OnMultiChoiceListener listener4 = ((MultiChoiceSpec) mSel.getConfig()).getListener();
		if (listener4 != null) {
			boolean[] checked = mSel.getCheckedCopy();
			listener4.onMultiChoice(d3, checked);
		}
	}
	;
	// The choice listener has already fired by this point, so the positive callback comes second.
	if (d3.getPositiveCallback() != null) {
		d3.getPositiveCallback().onButtonClick(d3, DialogInterface.BUTTON_POSITIVE);
	}
	if (d3.getAutoDismiss()) {
		d3.dismiss();

	}}}
}
