package pl.bralavia.funnyweather.cards

import androidx.lifecycle.Lifecycle
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

// Helper class to manage the 'lifecycle' property and its automatic listener management
internal class LifecycleProperty(private val card: WindCard) : ObservableProperty<Lifecycle?>(null) {
    /**
     * Moves the card's observer on every assignment. Assigning the same lifecycle again skips the
     * removal and only calls addObserver again.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Lifecycle?,
        newValue: Lifecycle?
    ) {
        // Lifecycle cleared: stop observing the previous one
        if (newValue == null) {
            if (oldValue != null) {
                oldValue.removeObserver(card.lifecycleCallback)
            }
        } else {
            // Handle adding logic
            if (oldValue != newValue && oldValue != null) {
                oldValue.removeObserver(card.lifecycleCallback)
            }
            newValue.addObserver(card.lifecycleCallback)
        }
    }
}
