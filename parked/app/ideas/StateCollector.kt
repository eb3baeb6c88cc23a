// AbortFlowException is internal to kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ideas

import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import async.Deferred
import app.billing.BillingError
import billing.NoAction
import app.billing.SubscriptionsUiState
import com.google.android.play.core.appupdate.B_2
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.internal.AbortFlowException
import pl.bralavia.funnyweather.support.CityNames
import pl.bralavia.funnyweather.support.ClickDispatcher
import pl.bralavia.funnyweather.support.SubscriptionsActivity
import pl.bralavia.funnyweather.shared.R
import state.Snapshot
import state.SnapshotHolder
import store.ClosedState
import store.FailedState
import store.LoadedState
import store.PendingState
import store.StoreState
import app.util2.ToastLength

/** Collector shared by several flows; [kind] selects what an emitted value updates on [target]. */
class StateCollector(val target: Any, val kind: Int) : FlowCollector<Any?> {

   /**
    * The target and value are cast inside each branch, so a target or value that does not match
    * the kind fails with a ClassCastException on the first emission.
    */
   public override suspend fun emit(value: Any?) {
      when (kind) {
         0 -> applyState(value as SubscriptionsUiState)
         1 -> {
            // Kind 1 writes each new snapshot into the holder's latest reference, overwriting
            // whatever was stored before.
            val snapshot = value as Snapshot
            (target as SnapshotHolder).latest.set(snapshot)
         }
         // Kind 2 stores the first emitted value in the ObjectRef and throws AbortFlowException
         // with this collector as its owner, which ends collection after one element.
         2 -> {
            (target as Ref.ObjectRef<Any?>).element = value
            throw AbortFlowException(this)
         }
         // Kind 3 unwraps a StoreState. A failed or closed state rethrows its stored error, a
         // loaded state forwards its value to the target collector, and a pending state is treated
         // as impossible.
         3 -> when (val storeState = value as StoreState) {
            is FailedState -> throw storeState.error
            is ClosedState -> throw storeState.error
            is LoadedState -> (target as FlowCollector<Any?>).emit(storeState.value)
            is PendingState -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            else -> throw NoWhenBranchMatchedException()
         }
         // Kind 4 (feedback sender state) is app.ideas.FeedbackActivityCollector.
         // Kind 5 (the feedback dialog answer for RatingView) is app.ideas.DialogChoiceCollector.
         else -> {
            // Any kind not handled above renders a SubscriptionsUiState onto a
            // SubscriptionsActivity.
            val uiState = value as SubscriptionsUiState
            val activity = target as SubscriptionsActivity
            activity.swipeRefreshLayout.isRefreshing = uiState.isRefreshing
            val transientMessage = uiState.transientMessage
            // The pending flag is cleared before the snackbar is built, so the same message is
            // shown only once even if the state is emitted again.
            if (transientMessage != null && transientMessage.pending) {
               transientMessage.pending = false
               // The duration comes from the message kind's ordinal: 0 gives 4000, 1 gives 8000
               // and 2 gives 16000, and any other ordinal throws.
               val duration: Int = when (transientMessage.kind.ordinal) {
                  0 -> 4000
                  1 -> 8000
                  2 -> 16000
                  else -> throw NoWhenBranchMatchedException()
               }

               val snackbar = activity.showSnackbar(duration, CityNames.getText(activity, (transientMessage.arg as Number).toInt()))
               val license = transientMessage.license
               if (license != null) {
                  // A license that is a BillingError also triggers a view model reload before the
                  // snackbar action is attached.
                  if (license is BillingError) {
                     activity.viewModel.reload()
                  }

                  // The action's text comes from the license's textRes, and tapping it runs
                  // ClickDispatcher kind 1 with the license and the activity.
                  val dispatcher = ClickDispatcher(1, license, activity)
                  snackbar.setAction(activity.getActionText(license.textRes), true, dispatcher)
               }

               snackbar.show()
            }

            val purchaseFlow = uiState.purchaseFlowHandler
            // The purchase flow runs only while its Deferred is still active, so a completed or
            // cancelled one is skipped.
            if (purchaseFlow != null && (purchaseFlow.b as Deferred).isActive()) {
               purchaseFlow.k(activity)
            }

            val feedback = uiState.prepareFeedback
            // Clearing the flag first means a re-emitted state with the same feedback object does
            // not reload a second time.
            if (feedback != null && feedback.a) {
               feedback.a = false
               activity.viewModel.reload()
            }
         }
      }
   }

   suspend fun applyState(newState: SubscriptionsUiState) {
      val adapter = target as SubscriptionsAdapter
      val oldState = adapter.currentState
      // Example: the action is unchanged, both lists are empty and isRefreshing goes from false to
      // true. The early-return condition is false, so a diff still runs.
      if (oldState.action == newState.action) {
         val newItems = newState.items
         val oldItems = oldState.items
         // An unchanged empty list still redraws when the refresh flag or details change
         if (oldItems == newItems && (!oldItems.isEmpty() || oldState.isRefreshing == newState.isRefreshing && oldState.details == newState.details)) {
            return
         }
      }

      val diff = B_2.D { DiffUtil.calculateDiff(SubscriptionsDiffCallback(oldState, newState)) } as DiffUtil.DiffResult
      adapter.currentState = newState
      // actionCleared is set only on a change from some action to NoAction, not when the old
      // action was already NoAction.
      val wasNoAction = oldState.action == NoAction
      if (!wasNoAction && newState.action == NoAction) {
         adapter.actionCleared = true
      }

      diff.dispatchUpdatesTo(AdapterListUpdateCallback(adapter))
      // This runs only when the new state carries an action and the adapter's recyclerView is
      // non-null.
      if (newState.action != NoAction) {
         adapter.recyclerView?.j0(0)
      }
   }
}
