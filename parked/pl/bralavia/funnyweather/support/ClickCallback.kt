package pl.bralavia.funnyweather.support

import app.util2.TtsHelper
import pl.bralavia.funnyweather.cards.TtsWrapper
import ui.attrs.DrawerBuilder

class ClickCallback(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Function0<Any?> {

    /**
     * How target is cast depends on kind, and a mismatched type throws ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val source = DayDetailsActivity.SOURCE_NOTIFICATION
            val activity = target as DayDetailsActivity
            var helper = activity.ttsHelper
            // The helper is created on first use and cached on the activity, so later calls reuse
            // it.
            if (helper == null) {
                helper = TtsHelper(activity)
                activity.ttsHelper = helper
            }
            TtsWrapper(helper, "DayDetailsActivity")
        }
        1 -> {
            val onClick = target as Function0<*>
            onClick.invoke()
            Unit
        }
        else -> {
            val controller = target as MainDrawerController
            val builder = controller.drawerHelper.builder as DrawerBuilder
            // The drawer listener is unregistered before the refresh event is registered.
            builder.registry().unregister(builder.listener)
            val activity = controller.activity
            val event = activity.model.refreshEvent
            val filter = MainActivity.cityDeletedFilter
            activity.registerInteractionEvent(event)
            Unit
        }
    }
}
