/*
 * Acts as a no-argument callback whose behaviour depends on kind. Kind 1 runs the wrapped
 * function, and any other kind treats the target as the drawer controller. Both paths return Unit.
 */
package pl.bralavia.funnyweather.support

import ui.attrs.DrawerBuilder

class ClickCallback(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Function0<Any?> {

    override fun invoke(): Any? = when (kind) {
        1 -> {
            val onClick = target as Function0<*>
            onClick.invoke()
            Unit
        }
        else -> {
            val controller = target as MainDrawerController
            val builder = controller.drawerHelper.builder as DrawerBuilder
            // The builder's listener is unregistered before the refresh event is registered on the
            // activity.
            builder.registry().unregister(builder.listener)
            val activity = controller.activity
            val event = activity.model.refreshEvent
            val filter = MainActivity.cityDeletedFilter
            activity.registerInteractionEvent(event)
            Unit
        }
    }
}
