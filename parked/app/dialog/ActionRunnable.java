/*
 * Runnable that calls notifyCancelled on its PhraseEditorDialog owner. Every branch, the default
 * included, does the same thing, so the type code has no effect.
 */
package app.dialog;

public final class ActionRunnable implements Runnable {public final int type;public final PhraseEditorDialog owner;
	public ActionRunnable(PhraseEditorDialog owner, int type) {
		this.type = type;
		this.owner = owner;
	}@Override public final void run() {
		switch (type) {
			default:
				owner.notifyCancelled();
				break;
			case 1:owner.notifyCancelled();
				;
		break;case 2:owner.notifyCancelled();

	break;case 3:owner.notifyCancelled();



break;case 4:
	owner.notifyCancelled();
	break;}}
}
