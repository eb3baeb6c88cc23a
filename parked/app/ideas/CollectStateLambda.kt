/*
 * Collects the adapter's states, applying each value through StateCollector kind 0; the Nothing
 * return type means the function never completes normally.
 */
package app.ideas

suspend fun SubscriptionsAdapter.collectState(): Nothing {
   states.collect(StateCollector(this, 0))
}
