/*
 * Maps each controller to the simple name of its runtime class.
 */
package filter

import controllers.Controller

object SimpleNameMapper : Function1<Controller, String> {
    override fun invoke(controller: Controller): String = controller.javaClass.simpleName
}
