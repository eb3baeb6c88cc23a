/*
 * When invoked, sends a StateCollector, built from the held repository and 1, into that
 * repository's dataFlow.
 */
package firebase.sessions.data

import app.ideas.StateCollector
import app.work.TaskScope

public class FlowCollectLambda {
    private val repository: SessionRepository
    public constructor(repository: SessionRepository){
        this.repository = repository
    }
    public suspend operator fun invoke(scope: TaskScope) {
        repository.dataFlow.send( StateCollector(repository, 1) )
    }
}
