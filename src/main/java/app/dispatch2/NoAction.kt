package app.dispatch2

import app.dialog.VoidAction

/** A [VoidAction] that does nothing (a dialog callback with nothing to add). */
class NoAction : VoidAction {

    override fun execute2() {
        return
    }
}
