/*
 * Predicate for Flow.first that matches the first status whose updating flag is false.
 */
package app.consent

class NotUpdatingCheck() : suspend (ConsentStatus) -> Boolean {
    override suspend fun invoke(state: ConsentStatus): Boolean {
        return !state.updating
    }
}
