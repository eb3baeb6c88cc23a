/*
 * Runs when a waiter resumes. Case 0 completes the mutex with the waiter's owner; any other case
 * first stores that owner through ownerUpdater and then completes the mutex the same way.
 */
package sync

class ResumeHandler(
    val owner: Mutex,
    val state: Waiter,
    val caseId: Int
) : Function1<Throwable?, Unit> {

    override fun invoke(cause: Throwable?) {
        when (caseId) {
            0 -> {
                owner.complete(state.owner)
            }

            else -> {
                val mutex = owner
                val waiter = state
                Mutex.ownerUpdater.set(mutex, waiter.owner)
                mutex.complete(waiter.owner)
            }
        }
    }
}
