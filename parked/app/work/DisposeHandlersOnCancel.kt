/*
 * Cancel handler that, when invoked with any cause or none, disposes the handle of every AwaitNode
 * it holds.
 */
package app.work

class DisposeHandlersOnCancel(@JvmField val handlers: Array<AwaitNode>) : CancelHandler {

    fun disposeAll() {
        for (handler in handlers) {
            handler.handle.dispose()
        }
    }

    override fun invoke(cause: Throwable?) {
        disposeAll()
    }

    override fun toString() : String {
        return "DisposeHandlersOnCancel[$handlers]"
    }

}
