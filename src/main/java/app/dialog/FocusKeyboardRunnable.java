/*
 * Two-step runnable. Type 0 focuses the builder's input field and posts a follow-up 64 ms later.
 * The follow-up shows the soft keyboard for that field.
 */
package app.dialog;

import android.view.inputmethod.InputMethodManager;

import java.util.Objects;

public final class FocusKeyboardRunnable implements Runnable {public final int type;public final DialogBuilder dialog;public FocusKeyboardRunnable(DialogBuilder dialog, int type) {this.type = type;this.dialog = dialog;}@Override public final void run() {switch (type) {case 0:DialogBuilder d = dialog;
	d.getInputField().requestFocus();
	// Type 1 falls to the default branch, as any non-zero type does.
	d.getInputField().postDelayed(new FocusKeyboardRunnable( d, 1 ), 64L);

	;
	break;default:DialogBuilder d3 = dialog;final InputMethodManager imm = d3.getContext().getSystemService(InputMethodManager.class);
	// requireNonNull throws if the context returns no InputMethodManager.
	Objects.requireNonNull(imm).showSoftInput(d3.getInputField(), InputMethodManager.SHOW_IMPLICIT);}}}
