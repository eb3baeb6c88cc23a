/*
 * Routes a click to one of several actions picked by the integer kind fixed at construction,
 * casting the untyped owner and argument to the types that kind expects. Kinds 0 and 1 pass a
 * ManageAction or a PurchasableProduct to the matching callback on a SubscriptionsAdapter. Kind 2
 * runs the notifications intro step for an IntroActivity. Any other kind hands owner, argument and
 * view to a9.a. A wrong owner or argument for a kind fails with a ClassCastException only when the
 * click happens.
 */
package app.ideas

import android.view.View
import billing.ManageAction
import app.billing.PurchasableProduct
import com.inmobi.media.a9
import com.inmobi.media.o8
import app.intro.NotificationsIntroFragment
import app.log.Logger2 as Logger
import pl.bralavia.funnyweather.Analytics
import pl.bralavia.funnyweather.EventKind
import pl.bralavia.funnyweather.support.IntroActivity
import pl.bralavia.funnyweather.shared.R
import app.util2.ToastLength
import ui.WidgetPinner

/** Click listener shared by several views; [kind] selects the action taken. */
class ClickHandler(val kind: Int, val owner: Any, val argument: Any) : View.OnClickListener {

   public override fun onClick(view: View?) {
      when (kind) {
         0 -> {
            val adapter = owner as SubscriptionsAdapter
            val action = argument as ManageAction
            adapter.onActionClick.invoke(action)
         }
         1 -> {
            val adapter = owner as SubscriptionsAdapter
            val product = argument as PurchasableProduct
            adapter.onProductClick.invoke(product)
         }
         2 -> {
            val fragment = owner as NotificationsIntroFragment
            val activity = argument as IntroActivity
            // When requestPermission returns true, the fragment records that permission was
            // requested and then advances. Otherwise the code falls back to asking WidgetPinner to
            // pin a widget.
            if (fragment.requestPermission(activity, true)) {
               fragment.permissionRequested = true
               fragment.advance(activity)
            } else if (WidgetPinner.requestPin(activity)) {
               Analytics.logEvent(EventKind.INTRO, "intro_add_widget")
            } else {
               // This branch is reached only when both the permission request and the pin request
               // return false, and the user sees a short toast.
               Logger.error("IntroNotificationsFragm", "onCreateView: unable to add widget")
               ToastLength.show(activity, R.string.something_went_wrong, ToastLength.LENGTH_SHORT)
            }
         }
         else -> a9.a(owner as a9, argument as o8, view)
      }
   }
}
