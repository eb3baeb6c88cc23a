/*
 * Forwards one generic callback to a handler picked by the `which` value given at construction.
 * The argument is cast to the type that branch expects. 0 passes a string to the application, 1
 * runs the target as a function, 2 starts adding a custom location, and 3 handles a subscription
 * button type. Any other value installs a widget preference listener. A `which` value paired with
 * the wrong target or argument type fails with ClassCastException at the first cast.
 */
package pl.bralavia.funnyweather.support

import androidx.lifecycle.viewModelScope
import androidx.preference.Preference
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.Analytics
import pl.bralavia.funnyweather.CustomLocation
import pl.bralavia.funnyweather.EventTracker
import reporting.ErrorReporter
import subscriptions.SUBS_SECTION_MANAGE
import subscriptions.SUBS_SECTION_MIGRATE
import subscriptions.SUBS_SECTION_RESTORE
import subscriptions.SUBS_SECTION_SHOW_BUTTON
import subscriptions.SubscriptionAdsClick
import subscriptions.SubscriptionButtonType

// The value of `which` selects the event handled for `target`
class ClickEventDispatcher(
    private val target: Any,
    private val which: Int,
) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (which) {
            0 -> (target as LApplication).handleEvent(arg as String)
            1 -> {
                // The cast only checks the argument's type and its value is not used, so a non-Int
                // argument throws before the target runs.
                arg as Int
                (target as () -> Unit).invoke()
            }
            2 -> {
                val index = arg as Int
                with(target as MainActivity) {
                    // The index is put into the parameter name, so index 2 logs "index_2" under
                    // the "add_cust_loc" event.
                    Analytics.tracker.logEvent(
                        EventTracker.paramsOf("index_$index"),
                        "add_cust_loc"
                    )
                    this.addLocationLauncher.launch(CustomLocation.fromIndex(index))
                }
            }
            3 -> {
                val event = arg as SubscriptionButtonType
                val activity = target as SubscriptionsActivity

                when (event) {
                    is SUBS_SECTION_MANAGE -> {
                        // Inside `with`, `viewModelScope` and `manageSubscriptions` belong to the
                        // activity's view model, so the work is tied to that view model's lifetime
                        // rather than the activity's.
                        with (activity.viewModel) {
                            Analytics.tracker.logEvent(
                                null,
                                "subs_manage",
                            )
                            viewModelScope.launch { manageSubscriptions(activity) }
                        }
                    }
                    is SUBS_SECTION_RESTORE -> {
                        with (activity.viewModel) {
                            Analytics.tracker.logEvent(
                                null,
                                "purchase_restore_click",
                            )
                            viewModelScope.launch { restorePurchases() }
                        }
                    }
                    is SubscriptionAdsClick -> {
                        // Ads clicks use the shared view model and log no analytics event here,
                        // unlike the manage and restore buttons.
                        with (activity.sharedViewModel) {
                            viewModelScope.launch { handleAdsClick() }
                        }
                    }

                    is SUBS_SECTION_MIGRATE,
                    is SUBS_SECTION_SHOW_BUTTON,
                        -> {
                        // These button types are only reported as an IllegalStateException naming
                        // the event, not thrown, so the click does nothing else.
                        ErrorReporter.report(
                            false,
                            IllegalStateException(
                                "For $event the button shall be hidden",
                            )
                        )
                    }
                }
            }
            // Every other which value: the widget settings role, WidgetPrefListenerInstaller.
            else -> WidgetPrefListenerInstaller(target as WidgetSettingsActivity.WidgetPreferencesFragment)
                .invoke(arg as Preference)
        }
    }
}
